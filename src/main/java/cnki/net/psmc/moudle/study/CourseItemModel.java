/*
 * Public-field record for one group entry in AllCourseModel's data list, with no methods of its
 * own.
 */
package cnki.net.psmc.moudle.study;

import cnki.net.psmc.moudle.BaseModel;

public class CourseItemModel extends BaseModel {

    public String cTime 		;
    public int assemblyNum 		;
    public int fileNum 			;
    public String groupDescribe ;
    public String groupId 		;
    public String groupName 	;
    public String groupPath 	;
    public int isModify 		;
    public int isRecycled 		;
    public int isRemoved 		;
    public int noteNum 			;
    /**
     * parentId and groupPath are plain strings, and no field here links one entry object to
     * another.
     */
    public String parentId 		;
    public int recycleID 		;
    public String serverModifyTime ;
    public int state 			;
    public int type 			;
    public String uTime 		;
    public String userId 		;
}
