/*
 * Robolectric tests of the login screen. The first test simulates a GPS fix, grants the location
 * permission the screen asks for, and logs in two users: one with no institution returns to the
 * "from" screen, and one bound to an institution goes to MainActivity. It then checks the stored
 * user id, institution and token against the server. The other tests make single server requests
 * fail and check the empty-field and wrong-password messages.
 */
package cnki.net.psmc.activity.login;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.MainActivity;
import cnki.net.psmc.activity.information.AcademicInformationActivity;
import cnki.net.psmc.service.LBS;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.util.SharedPreferencedManager;

import static cnki.net.psmc.TestSupport.click;
import static cnki.net.psmc.TestSupport.nextScreen;
import static cnki.net.psmc.TestSupport.server;
import static cnki.net.psmc.TestSupport.start;
import static cnki.net.psmc.TestSupport.toastAfter;
import static cnki.net.psmc.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The shared application, used for system services, permission grants and building intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Types the account and password, taps login, and returns the class name of the screen that
     * follows.
     */
    private String logIn(LoginActivity login, String account, String password) {
        type(login, R.id.account_et, account);
        type(login, R.id.password_et, password);
        click(login, R.id.login_text);
        return nextScreen().getComponent().getClassName();
    }

    @Test
    public void logInWithLocationThenBackToFromOrMain() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.31);
        here.setLatitude(39.99);
        here.setTime(System.currentTimeMillis());
        // The location is fed in before the screen starts, so the fix is ready when the app reads
        // it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        String from = AcademicInformationActivity.class.getName();
        // The "from" extra names the screen login should return to; with it set, lisi goes back
        // there instead of to MainActivity.
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("from", from));
        PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        // The screen asks for location with request code 123.
        assertEquals(123, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Robolectric does not call back after a grant, so the result is delivered by hand; a new
        // int array is all zeros, which equals PERMISSION_GRANTED.
        login.onRequestPermissionsResult(123, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertTrue(ShadowToast.showedToast("已授权"));
        // what oauth/password is sent as longitude/latitude
        assertEquals(116.31, LBS.LONGITUDE, 1e-9);
        assertEquals(39.99, LBS.LATITUDE, 1e-9);

        // lisi has no institution: bounduser answers Success false and the login still completes
        assertEquals(from, logIn(login, "lisi", "654321"));
        // Finishing the login screen after the hand-off is part of the expected flow.
        assertTrue(login.isFinishing());
        assertEquals("10002", CommonUtil.getSSOUserID());
        // An empty institution account is stored when binding fails.
        assertEquals("", CommonUtil.getOrgAccount());

        // logged out again (token gone): the form keeps the account; zhangsan (bound to pkulib) goes home
        SharedPreferencedManager.getInstance().remove("oauth_access_token");
        login = start(LoginActivity.class);
        // The account field is filled in from the last login.
        assertEquals("lisi", ((EditText) login.findViewById(R.id.account_et)).getText().toString());
        assertEquals(MainActivity.class.getName(), logIn(login, "zhangsan", "123456"));
        assertEquals("10001", CommonUtil.getSSOUserID());
        assertEquals("pkulib", CommonUtil.getOrgAccount());
        // The token stored for zhangsan is valid, not expired.
        assertFalse(CommonUtil.isOAuthExpired());
        // the stored token is the one the server issued to zhangsan
        assertEquals("10001", server("Accounts", "userIdForToken", CommonUtil.getOAuthAccessToken()));
    }

    @Test
    public void failedUserInfoOrInstitutionRequestIsShown() throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        type(login, R.id.account_et, "zhangsan");
        type(login, R.id.password_et, "123456");
        // failNext makes the next request matching the path pattern answer 404; the access-token
        // step fails first, then the account step on a second try.
        server("StubServer", "failNext", "/api/user/accessToken/*");
        assertTrue(toastAfter(login, R.id.login_text).startsWith("请求失败(404)"));
        server("StubServer", "failNext", "/api/account/*");
        assertTrue(toastAfter(login, R.id.login_text).startsWith("请求失败(404)"));
        // Neither failure completes the login, so the screen stays open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginChecksEmptyFieldsAndWrongPassword() {
        LoginActivity login = start(LoginActivity.class);
        // Checks run in order: empty account, then empty password, then the server's verdict.
        assertEquals("用户名不能为空", toastAfter(login, R.id.login_text));
        type(login, R.id.account_et, "lisi");
        assertEquals("密码不能为空", toastAfter(login, R.id.login_text));
        type(login, R.id.password_et, "not-his");
        assertEquals("用户名或密码错误", toastAfter(login, R.id.login_text));
        assertFalse(login.isFinishing());
        // A refused password leaves no valid token behind.
        assertTrue(CommonUtil.isOAuthExpired());
    }
}
