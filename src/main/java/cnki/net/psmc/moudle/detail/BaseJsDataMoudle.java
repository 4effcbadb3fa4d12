/*
 * Same envelope shape as the abstract wrapper, but its Data carries one refreshed note.
 */
package cnki.net.psmc.moudle.detail;

import cnki.net.psmc.moudle.BaseModel;

public class BaseJsDataMoudle extends BaseModel {
    public int Code;
    public Object Error;
    public Object Ext;
    public boolean IsMult;
    public Object Other;
    public RefreshNoteMoudle Data;
}
