/*
 * Wraps a single list of catalog entries, null until assigned.
 */
package cnki.net.psmc.moudle.detail;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

public class BaseCatlogMoudle extends BaseModel {
    public ArrayList<DetailCatlogMoudle> catlogInfos;
}
