/*
 * Subclasses each declare a Content field of their own type, while this base keeps only the
 * counts, a message and a success flag.
 */
package cnki.net.psmc.moudle.login;

import cnki.net.psmc.moudle.BaseModel;

/**
 * @desc :OAuth2 基类
 */
public class OAuthRspMoudle extends BaseModel {
    public int Total;
    public int Count;
    public String Message;
    public boolean Success;

}
