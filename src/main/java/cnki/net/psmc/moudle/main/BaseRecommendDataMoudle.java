/*
 * Same shape as BaseMainDataMoudle: an error code, a message and a list of MainDataMoudle entries.
 */
package cnki.net.psmc.moudle.main;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

public class BaseRecommendDataMoudle extends BaseModel {
    public int errorCode;
    public String errorMessage;
    public ArrayList<MainDataMoudle> data;
}
