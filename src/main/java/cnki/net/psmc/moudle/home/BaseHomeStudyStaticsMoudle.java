/*
 * Wraps the personal-space counts in a result that also carries an error code and an error
 * message.
 */
package cnki.net.psmc.moudle.home;

import cnki.net.psmc.moudle.BaseModel;

public class BaseHomeStudyStaticsMoudle extends BaseModel {
    public int errorCode;
    public String errorMessage;
    public HomeStudyStaticsMoudle data;
}
