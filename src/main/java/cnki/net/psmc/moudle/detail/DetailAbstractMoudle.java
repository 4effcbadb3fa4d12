/*
 * One excerpt record with capitalised public fields; positions, counts and ids like TaskId are
 * ints, while Downloads and CitationTimes are strings.
 */
package cnki.net.psmc.moudle.detail;

import cnki.net.psmc.moudle.BaseModel;

public class DetailAbstractMoudle extends BaseModel {
    public String DbCode;
    /**
     * Fields typed Object can hold any value, so check the runtime type before casting.
     */
    public Object CentoSourceId;
    public String ChapterId;
    public String FileName;
    /**
     * StartPostion and EndPostion are plain ints with no ordering check between them.
     */
    public int StartPostion;
    public String Author;
    public String TableName;
    public Object CentoGroupId;
    public Object FileCode;
    public String Downloads;
    public int FileBusinessSource;
    public String Abstract;
    public int FileReadType;
    public String Year;
    public int Type;
    public String Source;
    public String CitationTimes;
    public String FileQuoteId;
    public int EndPostion;
    public String Title;
    public String UserId;
    public String SectionId;
    public int TaskId;
    public String Content;
    public String Issue;
    public String PostTime;
    public String StudyId;
    public int UseCount;
    public String CentoId;
    public int CentoSourceType;
}
