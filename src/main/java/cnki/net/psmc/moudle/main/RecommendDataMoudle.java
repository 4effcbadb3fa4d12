/*
 * A page of recommended entries: totalCount plus the entries held in knsInfos.
 */
package cnki.net.psmc.moudle.main;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

public class RecommendDataMoudle extends BaseModel {
    public int totalCount;
    public ArrayList<MainDataMoudle> knsInfos;
}
