/*
 * Token grant payload; Expires_in is kept as a string, so any arithmetic on it needs parsing
 * first.
 */
package cnki.net.psmc.moudle.login;

import cnki.net.psmc.moudle.BaseModel;

public class OAuthCnkiLoginMoudle extends BaseModel {

    public String Access_token;
    public String Token_type;
    public String Expires_in;
    public String Refresh_token;
}
