/*
 * Same envelope shape as the add result, except that Data is a plain string rather than a pair of
 * ids.
 */
package cnki.net.psmc.moudle.label;

import cnki.net.psmc.moudle.BaseModel;

/**
 * @desc :删除标签、收藏
 */
public class DelResModule extends BaseModel {

    public int Code;
    public String Data;
    public Object Error;
    public Object Ext;
    public boolean IsMult;
    public Object Other;
}
