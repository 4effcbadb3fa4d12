/*
 * Collects static helpers used across the app. They cover a single shared progress dialog, toasts
 * and main-thread dispatch; login values read from SharedPreferencedManager; request headers with
 * MD5 signatures; and text, date, size, bitmap, URI and window helpers. The dialog and toast
 * methods post to the main thread through runOnMain, so network callbacks may call them from any
 * thread. The only shared state is progressDialog. ShowColleagueProgressDialog and
 * MissProgressDialog both go through dismissDialog to replace or close it.
 */
package cnki.net.psmc.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cnki.net.psmc.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import okhttp3.Headers;

/**
 * 公共工具方法
 */
public class CommonUtil {

    /**
     * Holds at most one progress dialog at a time, tied to its owner activity. It is touched only
     * on the main thread because every access goes through runOnMain.
     */
    private static Dialog progressDialog;

    /**
     * 显示加载框。可在任意线程调用；已经显示时不再重复显示
     */
    public static void ShowColleagueProgressDialog(final Context context) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The context is unwrapped to its activity. An application context gives null, and
                // then no dialog is shown.
                Activity activity = findActivity(context);
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // A dialog already showing for the same activity is kept, so repeated calls do not
                // stack dialogs. A dialog left over from another activity is closed and replaced.
                if (progressDialog != null && progressDialog.isShowing()
                        && progressDialog.getOwnerActivity() == activity) {
                    return;
                }
                dismissDialog();
                FrameLayout layout = new FrameLayout(activity);
                int padding = dp2px(activity, 20);
                layout.setPadding(padding, padding, padding, padding);
                layout.addView(new ProgressBar(activity));
                Dialog dialog = new Dialog(activity, R.style.Dialog);
                dialog.setOwnerActivity(activity);
                dialog.setContentView(layout);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                progressDialog = dialog;
            }
        });
    }

    /**
     * 关闭加载框。可在任意线程调用；没有显示时什么也不做
     */
    public static void MissProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        });
    }

    private static void dismissDialog() {
        if (progressDialog != null) {
            Activity owner = progressDialog.getOwnerActivity();
            // Dismissing is skipped when the owner is already destroyed, because its window is
            // gone. The reference is cleared in every case, so the next show starts fresh.
            if (progressDialog.isShowing() && owner != null && !owner.isDestroyed()) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // the window is already gone together with its activity
                }
            }
            progressDialog = null;
        }
    }

    /**
     * 提示失败原因。可在任意线程调用
     */
    public static void toastWrongMsg(Object reason, final Context context) {
        String text = reason == null ? "" : reason.toString();
        // A null reason, or one whose toString is empty, falls back to the generic network
        // message.
        final String msg = TextUtils.isEmpty(text) ? "网络异常，请稍后重试" : text;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs inline, keeping the order of calls made there. From
        // other threads it is posted to the main looper and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static Activity findActivity(Context context) {
        // Walks the chain of base contexts until it finds an Activity or the context is no longer
        // a ContextWrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // ---------------- 登录信息 ----------------

    public static String getOAuthAccessToken() {
        return SharedPreferencedManager.getInstance().getString("oauth_access_token", "");
    }

    public static long getOAuthExpiredTime() {
        return SharedPreferencedManager.getInstance().getLong("oauth_access_token_expired", 0);
    }

    /**
     * 没有token或已过期
     */
    public static boolean isOAuthExpired() {
        // Both values are in seconds. A token expiring at 1000 counts as expired once the current
        // time reaches 1000. An empty token is expired whatever the time.
        return getOAuthAccessToken().isEmpty() || getOAuthExpiredTime() <= getTimestampL();
    }

    public static String getSSOUserID() {
        return SharedPreferencedManager.getInstance().getString("sso_user_id", "");
    }

    public static String getSSOUserName() {
        return SharedPreferencedManager.getInstance().getString("sso_user_name", "");
    }

    public static String getUserRealName() {
        return SharedPreferencedManager.getInstance().getString("sso_user_realname", "");
    }

    public static String getOrgAccount() {
        return SharedPreferencedManager.getInstance().getString("org_user_name", "");
    }

    public static String getSSOUserToken() {
        return SharedPreferencedManager.getInstance().getString("sso_user_token", "");
    }

    /**
     * 时间戳（秒）
     */
    public static long getTimestampL() {
        // Uses seconds, matching the stored expiry and the timestamps sent in headers.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 时间戳（秒）
     */
    public static String getTimestap() {
        return String.valueOf(getTimestampL());
    }

    /**
     * 登录用的密码：MD5(password + timestamp)
     */
    public static String OAuth_Password(String password, String timestamp) {
        // The timestamp string is appended directly: password "abc" with timestamp "123" hashes
        // "abc123".
        return md5(password + timestamp);
    }

    public static Headers getOAuthHeaders() {
        return Headers.of("accesstoken", getOAuthAccessToken());
    }

    public static Headers getSSOHeaders() {
        String token = getOAuthAccessToken();
        // The same access token is sent both as the token header and as the LID cookie value.
        return Headers.of("token", token, "cookie", "LID=" + token);
    }

    /**
     * 检索接口的签名头：sign = MD5(参数值依次拼接 + timestamp)
     */
    public static Headers getSearchHeaders(Map<String, String> map) {
        String timestamp = getTimestap();
        StringBuilder sb = new StringBuilder();
        // Values are joined in the map's own iteration order, with no separator and with null
        // values skipped. Values "x" and "y" at timestamp "123" give md5("xy123"). A LinkedHashMap
        // keeps insertion order; a HashMap does not promise any order.
        for (String value : map.values()) {
            if (value != null) {
                sb.append(value);
            }
        }
        // The timestamp sent in the header is the same one that was signed.
        sb.append(timestamp);
        return Headers.of("appid", "YOUR_APP_ID", "timestamp", timestamp, "sign", md5(sb.toString()));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte is masked to 0..255 and printed as two lowercase hex digits, giving a
                // 32-character string.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    // ---------------- 文本 ----------------

    /**
     * 文献来源
     */
    public static String getCnkiFileSource(String dbcode) {
        if (dbcode == null) {
            return "文献";
        }
        // Matching is by case-insensitive prefix: "cjfdx" gives 期刊. Unknown codes and null give
        // the generic 文献.
        String code = dbcode.toUpperCase();
        if (code.startsWith("CJFD") || code.startsWith("CJFQ")) {
            return "期刊";
        } else if (code.startsWith("CDFD") || code.startsWith("CMFD")) {
            return "学位论文";
        } else if (code.startsWith("CPFD")) {
            return "会议";
        } else if (code.startsWith("CCND")) {
            return "报纸";
        }
        return "文献";
    }

    public static boolean isMobile(String mobile) {
        // Requires eleven digits, starting with 1 and then a digit from 3 to 9. For example, 13
        // followed by nine digits passes, while 12 followed by nine digits fails.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /**
     * null、空串和 JavaScript 返回的 "null" 都算空
     */
    public static boolean isNullOrEmpty(String value) {
        // The text "null" is matched exactly, so " null " with spaces is not treated as empty.
        return value == null || value.trim().isEmpty() || "null".equals(value);
    }

    /**
     * 相差的自然日数 a - b
     */
    public static int dayDiff(Date a, Date b) {
        // Both dates are first moved to local midnight, so only calendar days count, and rounding
        // absorbs 23- and 25-hour days around daylight-saving changes. A 10:00 time two days after
        // a 23:00 time gives 2. A negative result means a is earlier.
        return (int) Math.round((startOfDay(a) - startOfDay(b)) / 86400000.0);
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // ---------------- 尺寸 ----------------

    public static int dp2px(Context context, int dp) {
        // Adds 0.5 to round to the nearest pixel: 7 dp at density 1.5 is 10.5, which becomes 11.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Uses scaledDensity, which also reflects the user's font size setting.
     */
    public static int sp2px(Context context, int sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no status_bar_height resource.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // ---------------- 图片 ----------------

    /**
     * 按比例缩小到长边不超过1280
     */
    public static Bitmap compressScale(Bitmap bitmap) {
        // The longer side decides the scale: 2560x1440 gives a scale of 0.5 and a size of
        // 1280x720. A bitmap already within 1280 is returned as is, not copied.
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (max <= 1280) {
            return bitmap;
        }
        float scale = 1280f / max;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * 以JPEG质量 quality 重新编码
     */
    public static Bitmap compressImage(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes to JPEG in memory and decodes again. The result keeps its size but carries the
        // JPEG quality loss, and loses transparency because JPEG has none.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static void saveBitmapToFile(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Always writes JPEG at quality 100, whatever the file's name. The stream is closed
            // even when compress or flush throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    public static Bitmap stringtoBitmap(String base64) {
        // BitmapFactory returns null when the decoded bytes are not an image.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Uri file2Uri(Context context, File file) {
        // The authority must match the app's FileProvider. getUriForFile throws
        // IllegalArgumentException for a file outside the paths that provider shares.
        return FileProvider.getUriForFile(context, "cnki.net.psmc.fileprovider", file);
    }

    /**
     * 由相册返回的Uri取得文件路径
     */
    public static String getPathByUri4kitkat(Context context, Uri uri) {
        // Document URIs carry an id of the form type:value. For example, "primary:DCIM/a.jpg" from
        // external storage becomes the storage root plus /DCIM/a.jpg.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A Downloads id is read as a number and looked up in the public downloads table.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority)) {
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // The prefix picks the media table: "image:42" queries the images table for _id
                // 42. Any prefix other than video or audio falls back to images.
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other authority or scheme gives null.
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Requests only the _data column, which holds the stored file path.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null, and the cursor is closed on every path.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
        } finally {
            cursor.close();
        }
    }

    // ---------------- 界面 ----------------

    /**
     * 透明状态栏，内容延伸到状态栏下面
     */
    public static void setStateBarTranslucent(Activity activity) {
        Window window = activity.getWindow();
        // From Lollipop onward, the app draws the status bar with a transparent colour and the
        // layout extends under it. Older versions get the translucent flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 软键盘弹出时上移 root，使 content 的底部（登录按钮）不被遮住；fixed 中的视图（标题栏）保持在原位
     */
    public static void keepLoginBtnNotOver(final View root, final View content, final View... fixed) {
        // Runs on every layout pass, so it also undoes the shift when the keyboard closes.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                int rootHeight = root.getRootView().getHeight();
                int scrollY = 0;
                // The keyboard counts as open when more than a quarter of the root view is
                // covered. With a root 2000 tall and a visible bottom at 1200, the covered 800
                // exceeds 500.
                if (rootHeight - rect.bottom > rootHeight / 4) {
                    int[] location = new int[2];
                    content.getLocationInWindow(location);
                    // Adding the current scroll gives the content's unshifted bottom. If that
                    // bottom is 1400 and the visible bottom is 1200, the root scrolls by 200.
                    int contentBottom = location[1] + content.getHeight() + root.getScrollY();
                    scrollY = Math.max(0, contentBottom - rect.bottom);
                }
                // Only a changed offset triggers scrollTo, so the next layout pass does not scroll
                // again. The fixed views are moved down by the same amount so they stay in place
                // on screen.
                if (root.getScrollY() != scrollY) {
                    root.scrollTo(0, scrollY);
                    for (View view : fixed) {
                        view.setTranslationY(scrollY);
                    }
                }
            }
        });
    }
}
