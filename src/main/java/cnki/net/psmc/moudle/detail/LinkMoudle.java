/*
 * Pairs a url string with a content string; both start null.
 */
package cnki.net.psmc.moudle.detail;

import cnki.net.psmc.moudle.BaseModel;

/**
 * 英文转换时url的moudle
 */
public class LinkMoudle extends BaseModel {
    public String url;
    public String content;
}
