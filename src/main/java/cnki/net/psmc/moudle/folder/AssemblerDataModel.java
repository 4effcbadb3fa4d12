/*
 * A count plus a result list; nothing keeps the two equal.
 */
package cnki.net.psmc.moudle.folder;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

public class AssemblerDataModel extends BaseModel {
    public int count;
    public ArrayList<AssemblerItemModel> result;
}
