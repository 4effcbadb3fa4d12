/*
 * Result envelope whose data is a list of document entries; the list is null until it is assigned.
 */
package cnki.net.psmc.moudle.main;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

public class BaseMainDataMoudle extends BaseModel {
    public int errorCode;
    public String errorMessage;
    public ArrayList<MainDataMoudle> data;
}
