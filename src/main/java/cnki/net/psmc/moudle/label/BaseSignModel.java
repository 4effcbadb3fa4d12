/*
 * Label-list envelope; unlike the add and delete envelopes it does not extend BaseModel, and its
 * Error, Ext and Other are strings.
 */
package cnki.net.psmc.moudle.label;

public class BaseSignModel {

    public int Code;
    public SignDataModel Data;
    public String Error;
    public String Ext;
    public boolean IsMult;
    public String Other;
}
