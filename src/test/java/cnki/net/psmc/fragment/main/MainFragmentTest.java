/*
 * Robolectric tests of the home tab: a TabLayout over a ViewPager whose pages each hold a
 * RecyclerView inside a pull layout, plus the home shortcuts, the drawer and the QR web login.
 * tabList() selects a page and waits for laid-out rows, title() reads a row, and drag() pulls a
 * list and waits for the loading dialog to close, so each pull in a test finishes before the next
 * step. Other tests check pull refresh and load-more, recovery after a failed request, opening a
 * card with and without login, and the scan activity's path from camera frame to a confirmed login
 * on the stub server.
 */
package cnki.net.psmc.fragment.main;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.MainActivity;
import cnki.net.psmc.activity.ScanCodeActivity;
import cnki.net.psmc.activity.detail.DetailActivity;
import cnki.net.psmc.activity.login.LoginActivity;
import cnki.net.psmc.activity.search.SearchActivity;
import cnki.net.psmc.adapter.main.MyVpFragmentAdapter;
import cnki.net.psmc.moudle.login.OAuthRspMoudle;
import cnki.net.psmc.moudle.main.MainDataMoudle;
import cnki.net.psmc.network.http.RequestCenter;

import static cnki.net.psmc.TestSupport.click;
import static cnki.net.psmc.TestSupport.login;
import static cnki.net.psmc.TestSupport.nextScreen;
import static cnki.net.psmc.TestSupport.nextStarted;
import static cnki.net.psmc.TestSupport.server;
import static cnki.net.psmc.TestSupport.start;
import static cnki.net.psmc.TestSupport.waitFor;
import static cnki.net.psmc.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /** The list of tab i, once it shows documents. */
    private static RecyclerView tabList(MainActivity main, int i) {
        final ViewPager vp = (ViewPager) main.findViewById(R.id.fragment_main_vp);
        // Pages come from data loaded at startup, so the wait is for the adapter to hold more than
        // i pages.
        waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() > i);
        vp.setCurrentItem(i);
        // The list is taken from the fragment that the adapter's getItem returns for page i, cast
        // to FragmentFactory.
        final RecyclerView list = (RecyclerView) ((FragmentFactory) ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(i)).getScrollableView();
        // Laid-out children are required because title() and the card taps read view holders,
        // which exist only for laid-out rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    private static String title(RecyclerView list, int pos) {
        // findViewHolderForAdapterPosition returns null for a position not laid out, so pos must
        // be on screen.
        return ((TextView) list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.main_adapter_title_tv)).getText().toString();
    }

    /** A finger drag on the list's pull layout (dy > 0 pulls down to refresh), then waits for the reload. */
    private static void drag(RecyclerView list, float dy) {
        View pull = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        // All events share one time; the first move goes 30 px in dy's direction, then the finger
        // jumps to 200 + dy. For dy 300 the y values are 200, 230, 500, 500; for dy -300 they are
        // 200, 170, -100, -100.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 200 + Math.signum(dy) * 30, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 200 + dy, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 200 + dy, 0));
        // A dialog must be showing at release, which proves the pull started a load; its closing
        // marks the load's end.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void hotWordTabsListDocuments() {
        MainActivity main = start(MainActivity.class);
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.fragment_main_tablayout);
        // More than one tab means the hot-word tabs have arrived beside the first, fixed tab.
        waitFor(() -> tabs.getTabCount() > 1);
        assertEquals("推荐", tabs.getTabAt(0).getText().toString());

        RecyclerView recommended = tabList(main, 0);
        String first = title(recommended, 0);
        drag(recommended, 300);
        // A refresh of the recommended list must change its first document.
        assertNotEquals(first, title(recommended, 0));

        final RecyclerView word = tabList(main, 1);
        int count = word.getAdapter().getItemCount();
        // A hot-word list's first page holds at most ten documents.
        assertTrue(count <= 10);
        drag(word, 300);
        assertEquals(count, word.getAdapter().getItemCount());
        word.scrollToPosition(count - 1);
        waitFor(() -> !word.canScrollVertically(1));
        drag(word, -300);
        // The count after this load-more must equal the count before it.
        assertEquals(count, word.getAdapter().getItemCount());
    }

    @Test
    public void failedPullLeavesTheListReady() throws Exception {
        MainActivity main = start(MainActivity.class);
        final RecyclerView recommended = tabList(main, 0);
        server("StubServer", "failNext", "/psmcapi/api/v1.0/SmartData/NewGetRecommendFile");
        // drag() asserts that a dialog opens and closes on every pull, so this second pull proves
        // the list took a new pull after the failure.
        drag(recommended, 300);
        drag(recommended, 300); // the next pull loads again

        final RecyclerView word = tabList(main, 1);
        int count = word.getAdapter().getItemCount();
        server("StubServer", "failNext", "/psmcapi/api/v1.0/KnsSearch/GetFileByHotword");
        drag(word, 300);
        word.scrollToPosition(count - 1);
        waitFor(() -> !word.canScrollVertically(1));
        drag(word, -300); // asks for the page after the list shown, not page 1 again
        assertEquals(count, word.getAdapter().getItemCount());
    }

    @Test
    public void openCard() {
        MainActivity main = start(MainActivity.class);
        RecyclerView list = tabList(main, 0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Without a login, tapping a card starts LoginActivity instead of the detail screen.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login("zhangsan", "123456");
        main = start(MainActivity.class);
        list = tabList(main, 0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent first = nextStarted();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent second = nextStarted();
        assertEquals(DetailActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getStringExtra("readUrl").startsWith("http://x.reader.example/read/readonline.ashx?filename="));
        // Two cards must open two different reading URLs.
        assertNotEquals(first.getStringExtra("readUrl"), second.getStringExtra("readUrl"));

        // a card without readUrl
        ArrayList<MainDataMoudle> data = new ArrayList<>();
        data.add(new MainDataMoudle());
        data.get(0).title = "无链接";
        data.get(0).readUrl = "";
        MyVpFragmentAdapter adapter = new MyVpFragmentAdapter(main, data);
        // The adapter is built directly on hand-made data with view type 0, so no network is
        // involved.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.performClick();
        assertTrue(ShadowToast.showedToast("当前文献错误"));
        // The toast replaces navigation: no activity is started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void shortcuts() {
        login("zhangsan", "123456");
        final MainActivity main = start(MainActivity.class);
        click(main, R.id.search_layout);
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());

        click(main, R.id.special_layout);
        waitFor(() -> main.findViewById(R.id.radio_study_title_all_course) != null);
        assertTrue(((RadioButton) main.findViewById(R.id.radio_study_title_all_course)).isChecked());
        // Each pair is a home shortcut and the folder sub-tab radio button it must leave checked.
        int[][] folder = {{R.id.abstart_layout, R.id.radio_button_digest}, {R.id.wriring_layout, R.id.radio_button_produce},
                {R.id.note_layout, R.id.radio_button_note}, {R.id.assemble_layout, R.id.radio_button_assembler}};
        for (final int[] f : folder) {
            // Each shortcut lives on the home tab, so the home tab is shown again before every
            // click.
            click(main, R.id.main_rb);
            click(main, f[0]);
            waitFor(() -> main.findViewById(f[1]) != null && ((RadioButton) main.findViewById(f[1])).isChecked());
        }

        click(main, R.id.main_rb);
        click(main, R.id.head_image_iv);
        final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_activity_drawer_layout);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        // the phone's frames: time passes and the window draws, so the drawer slides in
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void qrWebLogin() throws Exception {
        login("zhangsan", "123456");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.add_iv);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.scan_layout).performClick();
        // Tapping the scan entry must first request the camera permission.
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered to the activity by hand, as the system would after the user
        // allows it.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scanIntent = nextScreen();
        assertEquals(ScanCodeActivity.class.getName(), scanIntent.getComponent().getClassName());

        // the camera's frame: a web page's QR code as NV21 (its Y plane is the luminance)
        String code = "qr-login-" + System.nanoTime();
        // The stub server is told of the new code before it is scanned, so the bind below can
        // succeed.
        server("SsoRoutes", "newQrLogin", code);
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        // An NV21 frame of 240 by 240 is 86400 bytes: 57600 of luminance followed by 28800 of
        // chroma, which stays zero.
        byte[] nv21 = new byte[240 * 240 * 3 / 2];
        for (int y = 0; y < 240; y++) {
            // Dark modules become luminance 0 and light ones 255, so the QR pattern sits in the Y
            // plane.
            for (int x = 0; x < 240; x++) nv21[y * 240 + x] = (byte) (m.get(x, y) ? 0 : 255);
        }
        ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class, scanIntent).setup().get();
        // A frame of all zero bytes contains no code, so decodeFrame must return false and leave
        // the activity open.
        assertFalse(scan.decodeFrame(new byte[240 * 240 * 3 / 2], 240, 240));
        assertTrue(scan.decodeFrame(nv21, 240, 240));
        assertTrue(scan.isFinishing());
        assertEquals(1111, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals(code, result.getStringExtra("scan_result"));
        // The scan result is handed back to main, which is what sends the code to the server.
        shadowOf(main).receiveResult(scanIntent, 1111, result);
        waitForToast("成功");
        assertEquals("confirmed:10001", server("SsoRoutes", "qrLoginState", code));

        // the code is used up: a second scan is refused
        ShadowToast.reset();
        // The used code is delivered a second time, and the bind is then called directly so its
        // reply can be read.
        shadowOf(main).receiveResult(scanIntent, 1111, result);
        final OAuthRspMoudle[] again = new OAuthRspMoudle[1];
        RequestCenter.bindUserToCode("https://sso.example/sso/home/LinkQRCode", code, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                again[0] = (OAuthRspMoudle) responseObj;
            }

            @Override
            public void onFailure(Object reasonObj) {
            }
        });
        waitFor(() -> again[0] != null);
        assertFalse(again[0].Success);
        // The refused bind must not end in a success toast.
        assertFalse(ShadowToast.showedToast("成功"));
    }
}
