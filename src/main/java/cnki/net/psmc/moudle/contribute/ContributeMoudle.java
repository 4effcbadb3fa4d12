/*
 * Flat record of one item's public, mutable fields; times stay as strings, so no date parsing
 * happens here.
 */
package cnki.net.psmc.moudle.contribute;

import cnki.net.psmc.moudle.BaseModel;

public class ContributeMoudle extends BaseModel {
    public String id;
    public String creater;
    public String name;
    public String createTime;
    public String updateTime;
    /**
     * isComplete, available and sourceType are ints that read as 0 when never set.
     */
    public int isComplete;
    public String endTime;
    public String status;
    public String description;
    public String startTime;
    public String departmentCode;
    public int available;
    public String contentTempletId;
    public int sourceType;
    public String organzationId;
    public String sourceId;
    public String sourceTitle;
}
