/*
 * Wrapper like the files one, but errorCode is a String here, so compare it as text.
 */
package cnki.net.psmc.moudle.folder;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

public class AllFoldersModel extends BaseModel {
    public String errorCode;
    public String errorMessage;
    public ArrayList<DropBoxModel> data;
}
