/*
 * Response wrapper with Code, untyped Error, Ext and Other slots, and one entry-list holder in
 * Data.
 */
package cnki.net.psmc.moudle.detail;

import cnki.net.psmc.moudle.BaseModel;

public class BaseAbstractMoudle extends BaseModel {
    public int Code;
    public Object Error;
    public Object Ext;
    public boolean IsMult;
    public Object Other;
    public AbstractMoudle Data;
}
