/*
 * Adds the token grant as Content to the common fields inherited from OAuthRspMoudle.
 */
package cnki.net.psmc.moudle.login;

public class OAuthRspCnkiLoginMoudle extends OAuthRspMoudle {
    public OAuthCnkiLoginMoudle Content;
}
