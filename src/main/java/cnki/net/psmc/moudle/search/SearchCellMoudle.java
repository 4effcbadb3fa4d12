/*
 * Name and value pair, held in SearchMoudle.Cells.
 */
package cnki.net.psmc.moudle.search;

import cnki.net.psmc.moudle.BaseModel;

public class SearchCellMoudle extends BaseModel {

    public String Name;
    public String Value;
}
