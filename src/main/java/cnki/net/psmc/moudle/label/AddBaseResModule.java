/*
 * Status envelope whose Data carries the returned ids; Error, Ext and Other are typed Object, so
 * any shape can be stored in them.
 */
package cnki.net.psmc.moudle.label;

import cnki.net.psmc.moudle.BaseModel;

/**
 * @desc :添加、删除标签返回数据
 */
public class AddBaseResModule extends BaseModel {

    public int Code;
    public AddResModule Data;
    public Object Error;
    public Object Ext;
    public boolean IsMult;
    public Object Other;
}
