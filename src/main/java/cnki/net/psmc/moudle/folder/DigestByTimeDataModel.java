/*
 * Holds count and result list separately; result is null until assigned.
 */
package cnki.net.psmc.moudle.folder;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

public class DigestByTimeDataModel extends BaseModel {
    public int count;
    public ArrayList<DigestByTimeItemModel> result;
}
