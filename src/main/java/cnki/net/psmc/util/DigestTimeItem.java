package cnki.net.psmc.util;

import cnki.net.psmc.moudle.folder.DigestByTimeItemModel;

import java.util.ArrayList;

/**
 * One date group: the date string and, in arrival order,
 * the digests created on that date (FolderDigestTimeFragment).
 */
public class DigestTimeItem {

    private String time;
    private ArrayList<DigestByTimeItemModel> list = new ArrayList<>();

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void addItem(DigestByTimeItemModel item) {
        list.add(item);
    }

    public ArrayList<DigestByTimeItemModel> getList() {
        return list;
    }
}
