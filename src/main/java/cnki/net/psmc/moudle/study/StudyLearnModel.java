/*
 * Record for one learned item, nested in each StudyDetailItemModel as its learn field, with public
 * fields and no methods of its own.
 */
package cnki.net.psmc.moudle.study;

import cnki.net.psmc.moudle.BaseModel;

public class StudyLearnModel extends BaseModel{
    public String author ;
    public String cTime ;
    public String dbCode ;
    public String fileCode ;
    /**
     * fileSourceType, score and state are ints and default to 0 when not assigned; the String
     * fields default to null.
     */
    public int fileSourceType ;
    public String fileType ;
    public String learnId ;
    public String resourceType ;
    public int score ;
    public String source ;
    public int state ;
    public String tableCode ;
    public String title ;
    public String uTime ;
    public String userId ;
}
