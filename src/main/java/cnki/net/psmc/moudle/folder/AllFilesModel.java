/*
 * Response wrapper with an int errorCode, a message and a list of file items.
 */
package cnki.net.psmc.moudle.folder;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

public class AllFilesModel extends BaseModel {
    public int errorCode;
    public String errorMessage;
    public ArrayList<FileItemModel> data;
}
