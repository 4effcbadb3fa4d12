/*
 * Stores app settings and Gson-serialized objects in the private preferences file psmc through one
 * shared instance bound to the current application object. Plain values go straight to
 * SharedPreferences; objects are written as their class name, a colon and their JSON, and are read
 * back by splitting at the first colon.
 */
package cnki.net.psmc.util;

import android.content.Context;
import android.content.SharedPreferences;

import cnki.net.psmc.MyApplication;

import com.google.gson.Gson;

/**
 * 应用的SharedPreferences（文件名 psmc）
 */
public class SharedPreferencedManager {

    private static final String NAME = "psmc";
    private static SharedPreferencedManager instance;
    private final Context context;
    private final SharedPreferences sp;
    private final Gson gson = new Gson();

    private SharedPreferencedManager(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 跟随当前的 MyApplication 实例（它变了就重新取）
     */
    public static synchronized SharedPreferencedManager getInstance() {
        MyApplication application = MyApplication.getInstance();
        // Compared by identity, so a new application object gets a manager on its own context
        // instead of one still holding the old one.
        if (instance == null || instance.context != application) {
            instance = new SharedPreferencedManager(application);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    /**
     * 保存对象：类名 + ":" + Gson JSON
     */
    public void saveToShared(String key, Object object) {
        // For example, an object of class a.B with JSON {"n":1} is stored as "a.B:{"n":1}".
        putString(key, object.getClass().getName() + ":" + gson.toJson(object));
    }

    /**
     * 读取 saveToShared 保存的对象，没有时返回 null
     */
    @SuppressWarnings("unchecked")
    public <T> T getForSharedToObject(String key) {
        String value = sp.getString(key, null);
        if (value == null) {
            return null;
        }
        // Class names hold no colon, so the first colon ends the name and colons inside the JSON
        // stay in the part handed to Gson.
        int split = value.indexOf(':');
        try {
            Class<?> clazz = Class.forName(value.substring(0, split));
            // The cast is unchecked: if T differs from the saved class, the ClassCastException
            // appears at the caller's assignment.
            return (T) gson.fromJson(value.substring(split + 1), clazz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
