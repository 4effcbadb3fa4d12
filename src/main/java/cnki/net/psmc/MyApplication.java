/*
 * Sets up process-wide state when the app starts: a static reference to the application, the
 * installed version code and name, and a shared pair of text input filters. onCreate reads the
 * package info and then starts a background request to a version endpoint. The request stores the
 * returned JSON in VERSION only when its ver_int is higher than the installed code. Activities can
 * be registered so that all of them can be finished together.
 */
package cnki.net.psmc;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import cnki.net.psmc.service.LBS;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null until the platform has created the
     * application.
     */
    private static MyApplication application;

    /**
     * Stays -1 if getPackageInfo throws; in that case the version check is also skipped, because
     * execute comes after these assignments.
     */
    public static int VERSION_CODE = -1;
    public static String VERSION_NAME ;

    /**
     * Stays null unless the server reports a higher ver_int, so null means no newer version is
     * known.
     */
    public static JSONObject VERSION;
    /**
     * Created lazily by putActivity; this class only adds entries and finishActivities does not
     * clear them.
     */
    private ArrayList<Activity> activities;
    /**
     * getFilters returns this same array, so every caller shares the same two filter instances.
     */
    private InputFilter[] filters = new InputFilter[2];

    public MyApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initFilter and the LBS init, so code they run can already reach
        // getInstance.
        application = this;
        initFilter();
        LBS.getInstance().init(this);

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            VERSION_CODE = info.versionCode;
            VERSION_NAME = info.versionName;
            // Must run after VERSION_CODE is set, since doInBackground compares the server value
            // against it.
            new CheckVersion().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static MyApplication getInstance() {
        return application;
    }

    public void putActivity(Activity activity) {
        if (activities == null) {
            activities = new ArrayList<>();
        }
        // contains uses equals, so registering the same activity twice keeps a single entry.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void finishActivities() {
        if (activities != null) {
            for (Activity activity : activities) {
                activity.finish();
            }
        }
    }

    public InputFilter[] getFilters() {
        return filters;
    }

    /**
     * 输入过滤器
     */
    private void initFilter() {

        filters[0] = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                //在此处编写过滤规则：空不算，数字算，字母算，下划线算，短横线也算
                for (int i = start; i < end; i++) {
                    // Returning "" discards the whole inserted range, not just the bad character:
                    // pasting "a b" inserts nothing, while "a_b-1" passes; returning null keeps
                    // the input unchanged.
                    if (!Character.isLetterOrDigit(source.charAt(i))
                            && !Character.toString(source.charAt(i))
                            .equals("_")
                            && !Character.toString(source.charAt(i))
                            .equals("-")) {
                        Toast.makeText(MyApplication.this, "非法字符", Toast.LENGTH_SHORT).show();
                        return "";
                    }
                }
                return null;
            }
        };

        // Caps the field at 50 characters in total, counting existing text plus the insertion.
        filters[1] = new InputFilter.LengthFilter(50);
    }

    /**
     * Static, so it keeps no reference to the application and reads only the static fields.
     */
    static class CheckVersion extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Request request = new Request.Builder().url("http://updates.example/app/version.ashx?app=psmc").build();
                OkHttpClient client = new OkHttpClient.Builder().build();
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    Log.e("MyApplication", "版本检查失败:" + response.message());
                    response.close();
                } else {
                    JSONObject resp = new JSONObject(response.body().string());
                    // optInt yields 0 for a missing or non-numeric value, so that case never beats
                    // an installed code of 0 or more; with installed 12, a reply of 13 sets
                    // VERSION and 12 leaves it null.
                    if (resp.optInt("ver_int") > VERSION_CODE) {
                        VERSION = resp;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
