/*
 * Robolectric tests of the main screen. Logged out, the protected tabs and the activity banner
 * send the user to LoginActivity, and back must be pressed twice to exit. Logged in, the tests
 * cover switching tabs, the drawer's name and study streak, the screens the drawer opens, and
 * logging out. A recreate test checks that, after a configuration change, each tab has exactly one
 * fragment. Started activities are checked through the intents recorded by
 * TestSupport.nextStarted, not by running them.
 */
package cnki.net.psmc.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cnki.net.psmc.R;
import cnki.net.psmc.TestSupport;
import cnki.net.psmc.activity.information.MainInfomationActivity;
import cnki.net.psmc.activity.information.SetInformationActivity;
import cnki.net.psmc.activity.login.LoginActivity;
import cnki.net.psmc.fragment.main.MainFragment;
import cnki.net.psmc.fragment.researchStudy.ResearchStudyFragment;
import cnki.net.psmc.util.CommonUtil;

import static cnki.net.psmc.TestSupport.click;
import static cnki.net.psmc.TestSupport.login;
import static cnki.net.psmc.TestSupport.nextStarted;
import static cnki.net.psmc.TestSupport.start;
import static cnki.net.psmc.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This takes the next recorded start, so each call checks one launch in order; a launch that
     * is skipped shifts every later check.
     */
    private static void assertStarted(Class<?> cls) {
        assertEquals(cls.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loggedOutProtectedTabsAskForLoginAndBackTwiceExits() {
        MainActivity main = start(MainActivity.class);
        // Each of the three tabs, while logged out, starts LoginActivity with a "from" extra
        // naming MainActivity, which lets login return to this screen.
        for (int id : new int[]{R.id.research_study_rb, R.id.contribute_rb, R.id.folder_rb}) {
            click(main, id);
            Intent next = nextStarted();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(MainActivity.class.getName(), next.getStringExtra("from"));
        }
        // The same ACTION_DOWN back event is sent twice. The first only shows the exit hint and
        // leaves the activity running; the second finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(ShadowToast.showedToast("再按一次退出程序"));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void loggedInTabsAndDrawer() {
        login("zhangsan", "123456");
        final MainActivity main = start(MainActivity.class);
        click(main, R.id.research_study_rb);
        // The research fragment is attached asynchronously. The lambda reports the visibility of
        // the first ResearchStudyFragment it finds, and false while none is attached yet.
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof ResearchStudyFragment) return f.isVisible();
            }
            return false;
        });
        // The main tab's fragment, found by its "main" tag, is hidden rather than removed.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("main").isVisible());

        // drawer: name, streak, and the screens it opens
        assertEquals(CommonUtil.getUserRealName(), ((TextView) main.findViewById(R.id.sso_name)).getText().toString());
        // If this check were missing, an empty name would make the equality above pass trivially.
        assertFalse(CommonUtil.getUserRealName().isEmpty());
        final TextView check = (TextView) main.findViewById(R.id.lbl_check);
        // The streak text is filled in from a server reply. The regex that follows allows 3 or 4
        // days and 95 to 199 minutes; for example "坚持学习4天 累计获得100分钟学时" matches.
        waitFor(() -> check.getText().length() > 0);
        // seeded: 3 days in a row, 95 minutes (a reader test may add today)
        assertTrue(check.getText().toString(), check.getText().toString().matches("坚持学习[34]天 累计获得(9[5-9]|1\\d\\d)分钟学时"));
        click(main, R.id.head_image);
        assertStarted(MainInfomationActivity.class);
        click(main, R.id.personal_info_layout);
        assertStarted(SetInformationActivity.class);
        click(main, R.id.download_account_layout);
        assertStarted(BindingActivity.class);
        // The token is valid before logout. The exit item then marks it expired, which is what the
        // other screens check.
        assertFalse(CommonUtil.isOAuthExpired());
        click(main, R.id.exit_account_tv);
        assertTrue(CommonUtil.isOAuthExpired());
    }

    @Test
    public void recreatedActivityKeepsOneFragmentPerTab() {
        login("zhangsan", "123456");
        // setup() runs the activity through create, start and resume, so the controller can
        // recreate it later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.research_study_rb);
        controller.recreate(); // a rotation: the manager brings back both tabs
        MainActivity main = controller.get();
        // The tab is clicked again after the restore. Exactly one fragment per type must remain,
        // so the tab has to reuse the restored fragment instead of adding a second one.
        click(main, R.id.research_study_rb);
        int mains = 0, researches = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) mains++;
            if (f instanceof ResearchStudyFragment) researches++;
        }
        assertEquals(1, mains);
        assertEquals(1, researches);
    }

    @Test
    public void activityBannerOpensItsPage() {
        login("zhangsan", "123456");
        final MainActivity main = start(MainActivity.class);
        final View panel = main.findViewById(R.id.pnl_activity);
        // The banner panel shows only after its data has loaded.
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        click(main, R.id.img_act);
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://sso.example/sso/activity/index.html", web.getStringExtra("url"));
        // Opening the banner's page hides the panel.
        assertEquals(View.GONE, panel.getVisibility());

        // logged out: the banner asks for login and comes back here
        click(main, R.id.exit_account_tv);
        // After logout the banner image is still there, but a click now goes to login with this
        // screen as "from".
        click(main, R.id.img_act);
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), next.getStringExtra("from"));
    }
}
