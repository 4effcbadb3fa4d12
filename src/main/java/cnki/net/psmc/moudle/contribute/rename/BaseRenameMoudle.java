/*
 * Response wrapper whose data is a single boolean, false by default.
 */
package cnki.net.psmc.moudle.contribute.rename;

import cnki.net.psmc.moudle.BaseModel;

public class BaseRenameMoudle extends BaseModel {
    public int errorCode;
    public String errorMessage;
    public boolean data;
}
