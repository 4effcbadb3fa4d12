/*
 * Shows a system toast with the text for one of Toast's duration constants.
 */
package cnki.net.psmc.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtil {

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
