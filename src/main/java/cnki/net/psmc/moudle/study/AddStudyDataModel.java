/*
 * Payload of the add-study-group reply, nested as the data field of AddStudyResponseModel.
 */
package cnki.net.psmc.moudle.study;

import cnki.net.psmc.moudle.BaseModel;

public class AddStudyDataModel extends BaseModel {
    public int result	;
    public String studyGroupId	;
}
