package cnki.net.psmc.util;

import cnki.net.psmc.moudle.folder.NotesByTimeItemModel;

import java.util.ArrayList;

/**
 * One date group: the date string and, in arrival order,
 * the notes created on that date (FolderNoteTimeFragment).
 */
public class NoteTimeItem {

    private String time;
    private ArrayList<NotesByTimeItemModel> list = new ArrayList<>();

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void addItem(NotesByTimeItemModel item) {
        list.add(item);
    }

    public ArrayList<NotesByTimeItemModel> getList() {
        return list;
    }
}
