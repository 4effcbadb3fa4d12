/*
 * Group record nested in each StudyDetailItemModel; its fields are a subset of CourseItemModel's
 * and leave out the counters and flags.
 */
package cnki.net.psmc.moudle.study;

import cnki.net.psmc.moudle.BaseModel;

public class StudyLearnGroupModel extends BaseModel {
    public String cTime;
    public String groupDescribe;
    public String groupId;
    public String groupName;
    public String groupPath;
    public String parentId;
    public int type ;
    public String uTime ;
    public String userId ;
}
