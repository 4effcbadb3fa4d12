/*
 * Count and result list of note items, each left unset until assigned.
 */
package cnki.net.psmc.moudle.folder;

import cnki.net.psmc.moudle.BaseModel;

import java.util.ArrayList;

public class NotesByTimeDataModel extends BaseModel {
    public int count;
    public ArrayList<NotesByTimeItemModel> result;
}
