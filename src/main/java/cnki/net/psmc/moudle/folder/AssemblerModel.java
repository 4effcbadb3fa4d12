/*
 * Wrapper with an int errorCode, an errorMessage and one data object holding a count and list.
 */
package cnki.net.psmc.moudle.folder;

import cnki.net.psmc.moudle.BaseModel;

public class AssemblerModel extends BaseModel {
    public int errorCode;
    public String errorMessage;
    public AssemblerDataModel data;
}
