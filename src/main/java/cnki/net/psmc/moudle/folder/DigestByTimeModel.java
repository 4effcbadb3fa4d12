/*
 * Wrapper holding an error code, a message and one digest data object.
 */
package cnki.net.psmc.moudle.folder;

import cnki.net.psmc.moudle.BaseModel;

public class DigestByTimeModel extends BaseModel {

    public int errorCode;
    public String errorMessage;
    public DigestByTimeDataModel data;
}
