/*
 * Folder record with ids, parentId, title and date strings; isRecycled, isModify and isRemoved are
 * ints, not booleans.
 */
package cnki.net.psmc.moudle.folder;

import cnki.net.psmc.moudle.BaseModel;

public class DropBoxModel extends BaseModel {
    public String userId;
    public String serverUpdateDate;
    public int isRecycled;
    public String id;
    public String postTime;
    public int type;
    public String updateTime;
    public int isModify;
    public int isRemoved;
    public String localUpdateDate;
    public String title;
    /**
     * parentId is a plain string; no link to another record is resolved here.
     */
    public String parentId;
    public String appId;
}
