/*
 * User record nested in the login body; dates such as LastLoginTime, CreateTime and ExpireDate are
 * held as text, not as parsed times.
 */
package cnki.net.psmc.moudle.login;

import cnki.net.psmc.moudle.BaseModel;

/**
 * 知网登录返回数据第三层
 */
public class LoginUserInfoMoudle extends BaseModel {

    public String UserName;
    public String RealName;
    public boolean IsAdmin;
    public String Logo;
    public String Extended;
    public String LastLoginTime;
    public String UserId;
    public String Id;
    public String FromCode;
    public String FromId;
    public String CreateTime;
    public String Tel;
    public String Mobile;
    public String Email;
    public String QQ;
    public boolean Enabled;
    /**
     * Activation and Authority are plain ints that read as zero when unset, so a zero cannot be
     * told apart from a missing value.
     */
    public int Activation;
    public String IdType;
    public String IdNo;
    public String ExpireDate;
    public int Authority;
    public String WeChat;
    public String NickName;
    public String Password;
    public String Position;
    public String ResearchArea;
}
