/*
 * One entry in StudyDetailDataModel's result list, pairing a StudyLearnModel with its
 * StudyLearnGroupModel.
 */
package cnki.net.psmc.moudle.study;

import cnki.net.psmc.moudle.BaseModel;

public class StudyDetailItemModel extends BaseModel {
    public String id;
    public StudyLearnModel learn;
    public StudyLearnGroupModel learnGroup;
    /**
     * The labels here are a single String, not a list.
     */
    public String learnLabels ;
    public int noteNum ;
    public String readUrl ;
}
