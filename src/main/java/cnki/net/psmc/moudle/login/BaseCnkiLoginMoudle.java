/*
 * Top of the login response, with status in Head and payload in Body; either one is null until it
 * is assigned.
 */
package cnki.net.psmc.moudle.login;

import cnki.net.psmc.moudle.BaseModel;

/**
 * 知网登录返回数据第一层
 */
public class BaseCnkiLoginMoudle extends BaseModel {

    public BaseCnkiLoginHeadMoudle Head;
    public BaseCnkiLoginBodyMoudle Body;
}
