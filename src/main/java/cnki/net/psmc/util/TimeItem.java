package cnki.net.psmc.util;

import java.util.ArrayList;

/**
 * One date group: the date string and, in arrival order, the items of that date.
 */
public class TimeItem<T> {

    private String time;
    private ArrayList<T> list = new ArrayList<>();

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void addItem(T item) {
        list.add(item);
    }

    public ArrayList<T> getList() {
        return list;
    }
}
