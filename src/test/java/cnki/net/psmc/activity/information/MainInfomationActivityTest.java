/*
 * Robolectric tests of the profile hub: reading the account and avatar, logging out, opening the
 * academic group page, and replacing the avatar through the camera and album flows. openHub logs
 * in and reaches the hub the way a user does, by tapping the drawer avatar on MainActivity. The
 * avatar test drives each external app by hand: it writes a picture to the output uri the app
 * offers, then feeds the matching result back to the hub. It then checks the upload three ways:
 * the success toast, the centre pixel of the shown avatar, and the picture the server returns.
 */
package cnki.net.psmc.activity.information;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.MainActivity;
import cnki.net.psmc.activity.login.LoginActivity;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.util.SharedPreferencedManager;

import static cnki.net.psmc.TestSupport.click;
import static cnki.net.psmc.TestSupport.login;
import static cnki.net.psmc.TestSupport.nextStarted;
import static cnki.net.psmc.TestSupport.start;
import static cnki.net.psmc.TestSupport.waitFor;
import static cnki.net.psmc.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // avatars are checked by their pixels
public class MainInfomationActivityTest {

    /** Logs in and opens the profile hub from MainActivity's drawer avatar. */
    private MainInfomationActivity openHub(String account, String password) {
        login(account, password);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.head_image);
        // Under Robolectric the avatar click only records the intent; the hub is then built from
        // that same intent, so any extras MainActivity put on it reach the hub.
        Intent hub = nextStarted();
        assertEquals(MainInfomationActivity.class.getName(), hub.getComponent().getClassName());
        return start(MainInfomationActivity.class, hub);
    }

    @Test
    public void hubShowsAccountAndAvatarAndExitLogsOut() {
        final MainInfomationActivity hub = openHub("zhangsan", "123456");
        assertEquals("zhangsan", ((TextView) hub.findViewById(R.id.sso_name)).getText().toString());
        // The avatar arrives asynchronously, so this polls until the ImageView holds the rounded
        // drawable instead of reading it at once.
        waitFor(() -> ((ImageView) hub.findViewById(R.id.head_image)).getDrawable() instanceof RoundedBitmapDrawable);

        click(hub, R.id.exit_account_tv);
        assertTrue(hub.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After the exit tap, the token counts as expired and the stored login flag is cleared,
        // not just the screen closed.
        assertTrue(CommonUtil.isOAuthExpired());
        assertFalse(SharedPreferencedManager.getInstance().getBoolean("sso_user_is_login", false));
        // logged out for real: the hub now asks for a login instead of showing a profile
        start(MainInfomationActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Drains every intent still queued; any left must have no component, which proves
        // LoginActivity was queued only once and not again when the hub resumed.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertTrue(next.getComponent() == null); // the login screen once, not again on resume
        }
    }

    @Test
    public void academicGroupPageOpensFromHubAndGoesBack() {
        MainInfomationActivity hub = openHub("lisi", "654321");
        click(hub, R.id.learning_layout);
        Intent page = nextStarted();
        assertEquals(AcademicInformationActivity.class.getName(), page.getComponent().getClassName());
        AcademicInformationActivity academic = start(AcademicInformationActivity.class, page);
        click(academic, R.id.head_back_iv);
        assertTrue(academic.isFinishing());
    }

    @Test
    public void newAvatarFromCameraAndFromAlbumIsUploadedAndShown() throws Exception {
        // Mounted external storage lets the app create the camera's output file and lets the test
        // write picked.png.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainInfomationActivity hub = openHub("lisi", "654321");
        // a first-time user is asked for storage access (not sent to Settings); then tries again
        click(hub, R.id.head_image);
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_tv).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(hub).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started intent with this action;
        // consuming it here keeps the next nextStarted call pointed at the camera intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        // The grant is given at application level, so the second camera tap inside choose goes
        // straight on to the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // camera: the camera app writes its photo to the offered output, the cropper crops that photo
        Intent camera = choose(hub, R.id.camera_tv);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The hub itself chooses where the photo goes; the test writes a red picture there, as a
        // camera app would.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(photo, Color.RED);
        // Result data is null because the camera answers only through the EXTRA_OUTPUT file.
        shadowOf(hub).receiveResult(camera, Activity.RESULT_OK, null);
        // The crop writes blue over a red photo, so a blue centre proves the cropped output, not
        // the raw photo, was uploaded and shown.
        String first = cropAndUpload(hub, photo, Color.BLUE);

        // album: the gallery answers with the picked picture's file
        Intent album = choose(hub, R.id.album_tv);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
        writePicture(Uri.fromFile(picked), Color.GREEN);
        shadowOf(hub).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The cropper is expected to get the uri CommonUtil.file2Uri makes for the picked file,
        // not the file uri the gallery returned.
        String second = cropAndUpload(hub, CommonUtil.file2Uri(hub, picked), Color.YELLOW);
        // Each upload stores a different head file path, so a stale path from the first upload
        // would fail here.
        assertNotEquals(first, second);
    }

    /**
     * Reopens the picker dialog from the avatar, taps one entry, checks the dialog closed, and
     * returns the intent that entry queued.
     */
    private Intent choose(MainInfomationActivity hub, int item) {
        click(hub, R.id.head_image);
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return nextStarted();
    }

    /** The cropper writes its square into the output it was given; the app uploads it and shows it. */
    private String cropAndUpload(final MainInfomationActivity hub, Uri input, final int color) throws Exception {
        // The crop intent must be the next one queued after the camera or album result.
        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(input, crop.getData());
        writePicture((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), color);
        // The toast history is cleared so the wait below cannot match the toast left over from an
        // earlier upload.
        ShadowToast.reset();
        shadowOf(hub).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitForToast("头像更新成功");
        // Polls until the shown avatar is rounded and its centre is within tolerance of the
        // cropped colour.
        waitFor(() -> {
            Drawable d = ((ImageView) hub.findViewById(R.id.head_image)).getDrawable();
            return d instanceof RoundedBitmapDrawable && near(centre(((RoundedBitmapDrawable) d).getBitmap()), color);
        });
        // Downloads the avatar for user 10002 (lisi) straight from the server to confirm the
        // upload was stored there.
        try (InputStream in = new URL("http://sso.example/sso/pic/10002").openStream()) {
            assertTrue(near(centre(BitmapFactory.decodeStream(in)), color)); // the server keeps it
        }
        // Returns the stored path so the caller can compare the two uploads.
        return SharedPreferencedManager.getInstance().getString("sso_user_head_file_path", "");
    }

    /**
     * Integer division picks the middle pixel; a 200x200 bitmap gives (100, 100).
     */
    private static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Each of red, green and blue must differ by at most 15 and alpha is ignored; a red of 241
     * against 255 passes (14), 240 fails (15 is not below 16).
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 16 && Math.abs(Color.green(a) - Color.green(b)) < 16
                && Math.abs(Color.blue(a) - Color.blue(b)) < 16;
    }

    /** Writes a picture where the uri points, as the camera, gallery or cropper app does. */
    private static void writePicture(Uri uri, int color) throws Exception {
        // A 200x200 ARGB_8888 bitmap filled with one colour, so any pixel, including the centre,
        // carries that colour.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            // PNG is lossless and ignores the quality argument, so the written colour survives
            // until scaling or rounding in the app.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
