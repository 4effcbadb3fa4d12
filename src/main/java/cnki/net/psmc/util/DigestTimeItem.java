package cnki.net.psmc.util;

import cnki.net.psmc.moudle.folder.DigestByTimeItemModel;

/**
 * One date group: the date string and, in arrival order,
 * the digests created on that date (FolderDigestTimeFragment).
 */
public class DigestTimeItem extends TimeItem<DigestByTimeItemModel> {
}
