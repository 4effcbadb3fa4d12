/*
 * Wrapper holding error fields and one note-list data object.
 */
package cnki.net.psmc.moudle.folder;

import cnki.net.psmc.moudle.BaseModel;

public class AllNotesByTimeModel extends BaseModel {
    public int errorCode;
    public String errorMessage;
    public NotesByTimeDataModel data;
}
