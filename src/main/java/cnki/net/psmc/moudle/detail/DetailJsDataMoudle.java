/*
 * Flat, mutable holder of offsets, ids and status fields plus one nested note; nothing validates
 * or links the values.
 */
package cnki.net.psmc.moudle.detail;

import cnki.net.psmc.moudle.BaseModel;

/**
 * 向js传递的数据
 */
public class DetailJsDataMoudle extends BaseModel {
    /**
     * endoffset and startoffset are independent ints; no check keeps start at or below end.
     */
    public int endoffset;
    public String from;
    public String fsType;
    public String id;
    public String lid;
    public String menuType;
    public String nid;
    public int startoffset;
    public String type;
    public String dbCode;
    public String topic;
    public String fileCode;
    public int noteStatus;
    /**
     * isSuccess defaults to false and failMsg to null until set.
     */
    public boolean isSuccess;
    public String failMsg;
    public String sectionId;
    public String signStr;
    public String tableName;
    public String quote;
    public String paperTitle;
    public String paraid;
    public String Content;
    public DetailJsNoteMoudle note;

}
