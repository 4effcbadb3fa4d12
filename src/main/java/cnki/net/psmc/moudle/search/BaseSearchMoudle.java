/*
 * Search result rows plus an error code and a message; Rows stays null until it is assigned.
 */
package cnki.net.psmc.moudle.search;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

/**
 * @desc : 自定义资源检索model-最外层
 */
public class BaseSearchMoudle extends BaseModel {

    public ArrayList<SearchMoudle> Rows;
    public int ErrorCode;
    public String ErrorMessage;
}
