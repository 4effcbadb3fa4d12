/*
 * Adds a full user record as Content to the common response fields.
 */
package cnki.net.psmc.moudle.login;

public class OAuthRspUserInfoMoudle extends OAuthRspMoudle {
    public OAuthUserInfoMoudle Content;
}
