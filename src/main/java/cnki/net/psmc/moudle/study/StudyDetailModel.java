/*
 * Reply envelope wrapping a StudyDetailDataModel payload with error code and message.
 */
package cnki.net.psmc.moudle.study;

import cnki.net.psmc.moudle.BaseModel;

public class StudyDetailModel extends BaseModel {
    public StudyDetailDataModel data;
    public int errorCode;
    public String errorMessage;
}
