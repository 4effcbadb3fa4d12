package cnki.net.psmc.moudle.study;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

/**
 * Reply envelope holding the label list of a study group's files.
 */
public class StudyDetailLabelModel extends BaseModel {
    public ArrayList<StudyDetailLabelItemModel> data;
    public int errorCode;
    public String errorMessage;
}
