/*
 * One search result row: metadata strings, extra name-value cells and keywords.
 */
package cnki.net.psmc.moudle.search;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

public class SearchMoudle extends BaseModel {

    public String Id;
    public String Title;
    public String Date;
    public String Creator;
    public String DbCode;
    public String DownloadedTimes;
    public String FileName;
    public String Summary;
    public String TableName;
    public String Type;
    public ArrayList<SearchCellMoudle> Cells;
    public ArrayList<String> KeyWords;


    /**
     * Primitive flag that starts as false, unlike the boxed isSelected in ConditionMoudle, which
     * can be null.
     */
    public boolean isSelected;

}
