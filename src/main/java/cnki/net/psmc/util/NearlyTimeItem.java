package cnki.net.psmc.util;

import cnki.net.psmc.moudle.study.StudyDetailItemModel;

import java.util.ArrayList;

/**
 * One date group: the date string and, in arrival order,
 * the recent study items of that day (StudyNearlyFragment).
 */
public class NearlyTimeItem {

    private String time;
    private ArrayList<StudyDetailItemModel> list = new ArrayList<>();

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void addItem(StudyDetailItemModel item) {
        list.add(item);
    }

    public ArrayList<StudyDetailItemModel> getList() {
        return list;
    }
}
