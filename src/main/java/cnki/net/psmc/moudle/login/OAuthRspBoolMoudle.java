package cnki.net.psmc.moudle.login;

/**
 * @desc :OAuth2 验证接口返回Model
 */
public class OAuthRspBoolMoudle extends OAuthRspMoudle {
    /**
     * Boolean result of an OAuth check; it is only meaningful together with Success.
     */
    public boolean Content;
}
