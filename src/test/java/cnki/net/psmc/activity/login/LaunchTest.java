/*
 * Robolectric tests of what the login screen does at launch. Without a token it shows the form. A
 * stored token that has not expired sends it straight to MainActivity and closes it. A newer app
 * version, once MyApplication's check has filled VERSION, is offered in a dialog five seconds
 * after the screen opens, and that prompt still works after the activity is recreated. The version
 * tests drive time with the main looper's idleFor, so the delay is measured exactly.
 */
package cnki.net.psmc.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cnki.net.psmc.MyApplication;
import cnki.net.psmc.R;
import cnki.net.psmc.activity.MainActivity;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.util.SharedPreferencedManager;

import static cnki.net.psmc.TestSupport.nextScreen;
import static cnki.net.psmc.TestSupport.nextStarted;
import static cnki.net.psmc.TestSupport.start;
import static cnki.net.psmc.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void loggedOutLaunchShowsTheLoginForm() {
        LoginActivity login = start(LoginActivity.class);
        assertTrue(login.findViewById(R.id.account_et).isShown());
        assertTrue(login.findViewById(R.id.password_et).isShown());
        assertTrue(login.findViewById(R.id.login_text).isShown());
    }

    @Test
    public void storedTokenStillValidGoesStraightToMain() {
        // With the expiry one unit in the past, the token counts as expired and the login screen
        // stays open.
        SharedPreferencedManager.getInstance().putString("oauth_access_token", "stored-token");
        SharedPreferencedManager.getInstance().putLong("oauth_access_token_expired", CommonUtil.getTimestampL() - 1);
        assertFalse(start(LoginActivity.class).isFinishing());

        // Moving the expiry 60 units ahead makes the same token valid, so a new launch forwards to
        // MainActivity and finishes itself.
        SharedPreferencedManager.getInstance().putLong("oauth_access_token_expired", CommonUtil.getTimestampL() + 60);
        LoginActivity login = start(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // the closing screen asks for no location permission
        assertNull(shadowOf(login).getLastRequestedPermission());
    }

    @Test
    public void newerVersionIsOfferedFiveSecondsAfterTheLoginScreenOpens() {
        // the check MyApplication started: the stand-in answers ver_int 2, the manifest says 1
        waitFor(() -> MyApplication.VERSION != null);
        start(LoginActivity.class);
        // At 4900 ms no dialog exists yet; 100 ms more brings it, which pins the delay at 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("1. 新增每日打卡"));
        // The positive button starts an ACTION_VIEW intent for the download url.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://updates.example/app/psmc.apk", download.getDataString());
    }

    @Test
    public void updatePromptCancelledAfterTheScreenTurns() {
        waitFor(() -> MyApplication.VERSION != null);
        // setup runs create, start and resume, and idling 5000 ms lets the prompt appear before
        // recreate imitates a screen rotation.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        controller.recreate();
        // The prompt is a DialogFragment tagged "update", so the fragment manager brings it back
        // on the recreated activity.
        DialogFragment prompt = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("update");
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the pending fragment removal that the negative button queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("update"));
    }
}
