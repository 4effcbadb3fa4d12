/*
 * Full user record carried by the user-info response, covering account state, contact data and
 * audit fields.
 */
package cnki.net.psmc.moudle.login;

import cnki.net.psmc.moudle.BaseModel;

public class OAuthUserInfoMoudle extends BaseModel {

    public String UserName;
    public String RealName;
    public String NickName;
    public boolean Enabled;
    public boolean IsAdmin;
    public boolean IsOrgAccount;
    public String Question;
    public String AnswerQuestion;
    /**
     * The allow and lock periods, and the other dates below, are strings, so comparing them needs
     * parsing into times first.
     */
    public String AllowStartTime;
    public String AllowEndTime;
    public String LockStartDate;
    public String LockEndDate;
    public String Description;
    public String Logo;
    public String LastLoginTime;
    public String ExpireDate;
    /**
     * Password and SecretKey are kept as received and are saved with the rest of the object, so
     * it should not be logged.
     */
    public String Password;
    public String SecretKey;
    public String UserId;
    public int Id;
    public String FromId;
    public String FromCode;
    public String IdNo;
    public String IdType;
    /**
     * Authority and Activation are ints that read as zero when unset, so an absent value and a
     * real zero look the same.
     */
    public int Authority;
    public int Activation;

    public String QQ;
    public String MSN;
    public String Email;
    public String Mobile;
    public String Tel;
    public int Gender;
    public String Birthday;
    public String SimpleSpelling;
    public String QuickQuery;
    public String SortCode;
    public String Extended;
    public int SecurityLevel;
    /**
     * Gender, SecurityLevel, Passwords, CheckOnline and Openid are all ints, so any of them left
     * unset reads as zero.
     */
    public int Passwords;
    public int CheckOnline;
    public int Openid;
    /**
     * DeleteMark is text, not a boolean, so callers must compare its string value.
     */
    public String DeleteMark;
    public String CreateUserId;
    public String CreateTime;
    public String ModifyUserId;
    public String ModifyDate;

    public String WeChat;
    public String Encode;
    public String Position;
    public String ResearchArea;
}
