/*
 * Response wrapper with an int error code and message beside one data object.
 */
package cnki.net.psmc.moudle.contribute;

import cnki.net.psmc.moudle.BaseModel;

public class BaseContributeMoudle extends BaseModel {
    public int errorCode;
    public String errorMessage;
    public ContirbuteMoudleData data;
}
