package cnki.net.psmc.moudle.study;

import cnki.net.psmc.moudle.BaseModel;

/**
 * Reply envelope for adding a study group, with the payload plus error code and message.
 */
public class AddStudyResponseModel extends BaseModel {
    public AddStudyDataModel data    	;
    public int errorCode 				;
    public String errorMessage 			;
}
