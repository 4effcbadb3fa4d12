package cnki.net.psmc.moudle.study;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

/**
 * Reply envelope holding the label list for a study item.
 */
public class StudyDetailLabelModel extends BaseModel {
    public ArrayList<StudyDetailLabelItemModel> data;
    public int errorCode;
    public String errorMessage;
}
