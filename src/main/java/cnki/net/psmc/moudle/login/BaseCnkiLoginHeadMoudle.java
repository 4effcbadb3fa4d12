/*
 * Status part of the login response; ErrorCode is held as a string, not a number.
 */
package cnki.net.psmc.moudle.login;

import cnki.net.psmc.moudle.BaseModel;

/**
 * 知网登录返回数据第二层
 */
public class BaseCnkiLoginHeadMoudle extends BaseModel {

    public String ErrorCode;
    public String ErrorMessage;
}
