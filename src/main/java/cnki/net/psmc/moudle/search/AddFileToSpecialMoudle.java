/*
 * Result of adding a file, where data holds the boolean outcome and reads as false when unset.
 */
package cnki.net.psmc.moudle.search;

import cnki.net.psmc.moudle.BaseModel;

public class AddFileToSpecialMoudle extends BaseModel {

    public boolean data;
    public int errorCode;
    public String errorMessage;
}
