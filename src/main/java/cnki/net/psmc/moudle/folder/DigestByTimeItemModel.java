/*
 * Flat excerpt record in lower camel case, close to the capitalised abstract record but typed
 * differently.
 */
package cnki.net.psmc.moudle.folder;

import cnki.net.psmc.moudle.BaseModel;

public class DigestByTimeItemModel extends BaseModel {
    public String url;
    public String centoId;
    public int fileBusinessSource;
    public String tableName;
    public String fileCode;
    public String chapterId;
    public int fileReadType;
    /**
     * endPosition is a String while startPostion is an int, so comparing them needs a parse first.
     */
    public String endPosition;
    public int taskId;
    public String content;
    public String dbCode;
    public String source;
    public String postTime;
    public String studyId;
    public int useCount;
    public String title;
    public String fileQuoteId;
    public String createDate;
    public int type;
    public int startPostion;
    public String fileName;
    public String author;
    public String sectionId;
    public String userId;
}
