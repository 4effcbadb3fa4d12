/*
 * File record; fileSize, fileFormat, language and mediaType are ints, so a missing value reads as
 * 0, not null.
 */
package cnki.net.psmc.moudle.folder;

import cnki.net.psmc.moudle.BaseModel;

public class FileItemModel extends BaseModel {
    public String postDate;
    /**
     * fileSize is an int, so it cannot exceed Integer.MAX_VALUE.
     */
    public int fileSize;
    public String taskId;
    public int fileFormat;
    public String updateDate;
    public String localUpdateDate;
    public String readUrl;
    public int type;
    public String id;
    public String serverUpdateDate;
    public int language;
    public String fileName;
    public int mediaType;
    public String title;
}
