/*
 * One label record held in the data list of StudyDetailLabelModel; every field, postTime included,
 * is a String.
 */
package cnki.net.psmc.moudle.study;

import cnki.net.psmc.moudle.BaseModel;

public class StudyDetailLabelItemModel extends BaseModel {
    public String id;
    public String label;
    public String parentId;
    public String postTime;
    public String studyId;
    public String userId;
}
