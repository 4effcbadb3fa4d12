/*
 * Login response body that combines a token string, the user record, content text and the
 * organization record.
 */
package cnki.net.psmc.moudle.login;

import cnki.net.psmc.moudle.BaseModel;

public class BaseCnkiLoginBodyMoudle extends BaseModel {

    public String token;
    public LoginUserInfoMoudle User;
    public String Content;
    public LoginOrganizationMoudle Organization;
}
