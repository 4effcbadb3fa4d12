/*
 * Organization record nested in the login body: mostly descriptive strings, plus flags and
 * ordering values.
 */
package cnki.net.psmc.moudle.login;

import cnki.net.psmc.moudle.BaseModel;

/**
 * 知网登录返回数据第三层
 */
public class LoginOrganizationMoudle extends BaseModel {

    public String OrgId;
    public String OrgCode;
    public String FullName;
    public String ShortName;
    public String PublicName;
    public String ProvinceCity;
    public String Address;
    public String Logo;
    public String Tel;
    public String Fax;
    public String Email;
    public String Website;
    public String Copyright;
    public String Description;
    public String Keywords;
    public String FromId;
    public String FromCode;
    /**
     * Enabled and IsDefault read as false, and Id and Sort as zero, when they are never set.
     */
    public boolean Enabled;
    public int Id;
    /**
     * CreateTime is kept as text, so any date parsing is left to the code that reads it.
     */
    public String CreateTime;
    public int Sort;
    public boolean IsDefault;
}
