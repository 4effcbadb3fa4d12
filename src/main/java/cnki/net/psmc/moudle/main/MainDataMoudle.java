/*
 * One document entry; every field is a string, including the counts and the year.
 */
package cnki.net.psmc.moudle.main;

import cnki.net.psmc.moudle.BaseModel;

public class MainDataMoudle extends BaseModel {
    public String author;
    public String dbcode;
    /**
     * citationTimes and downloads are text, so sorting or summing them needs parsing to numbers
     * first.
     */
    public String citationTimes;
    public String downloads;
    public String filecode;
    public String tableName;
    public String summary;
    public String issue;
    public String postTime;
    public String relatedLiterature;
    public String title;
    public String year;
    public String fileType;
    public String readUrl;
    public String source;
    public String info;
    public String resourceType;
}
