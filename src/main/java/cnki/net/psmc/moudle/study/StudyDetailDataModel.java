/*
 * Payload of StudyDetailModel: a count plus the list of StudyDetailItemModel entries.
 */
package cnki.net.psmc.moudle.study;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

public class StudyDetailDataModel extends BaseModel {
    public int count;
    public ArrayList<StudyDetailItemModel> result;
}
