package cnki.net.psmc.util;

import cnki.net.psmc.moudle.folder.NotesByTimeItemModel;

/**
 * One date group: the date string and, in arrival order,
 * the notes created on that date (FolderNoteTimeFragment).
 */
public class NoteTimeItem extends TimeItem<NotesByTimeItemModel> {
}
