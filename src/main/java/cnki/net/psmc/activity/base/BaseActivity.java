/*
 * Provides the shared base for the app's screens. Its onCreate records the class's simple name as
 * the log tag and the application singleton, which subclasses can use after calling super. It also
 * supplies toast helpers and a login gate that sends the user to LoginActivity once the OAuth
 * session has expired. A prompt offers the update described by the JSON held in
 * MyApplication.VERSION.
 */
package cnki.net.psmc.activity.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import cnki.net.psmc.MyApplication;
import cnki.net.psmc.activity.login.LoginActivity;
import cnki.net.psmc.util.CommonUtil;

import org.json.JSONException;

public class BaseActivity extends AppCompatActivity {
    protected String logTag;
    protected MyApplication app;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag = getClass().getSimpleName();
        app = MyApplication.getInstance();
    }

    protected void toastLong(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    protected void toastShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 验证用户是否登录.
     */
    public boolean checkSinged(Class<?> activityClz) {
        // On expiry the caller's class name goes in the "from" extra, and false tells the caller
        // to stop its own work.
        if (CommonUtil.isOAuthExpired()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("from", activityClz.getName());
            startActivity(intent);

            return false;
        }

        return true;
    }

    /**
     * 检查新版本.
     */
    public void checkNewVersion() {
        // No prompt appears while no version info is held.
        if (MyApplication.VERSION == null) return;
        try {
            // The cancel listener passed is null, so BaseDialogFragment gives the dialog one that
            // only dismisses; OK opens the "url" value with ACTION_VIEW.
            BaseDialogFragment dialog = BaseDialogFragment.newInstance("发现新版本", MyApplication.VERSION.getString("description") + "\n是否进行下载?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Uri uri = Uri.parse(MyApplication.VERSION.getString("url"));
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                dialog.dismiss();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, null);
            dialog.show(getSupportFragmentManager(), "update");
        } catch (Exception e) {
            // A missing "description" key throws JSONException and lands here, so it is only
            // logged.
            Log.e("InnerActivity", e.getMessage());
        }
    }


}
