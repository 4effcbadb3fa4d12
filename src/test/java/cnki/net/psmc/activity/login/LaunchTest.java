package cnki.net.psmc.activity.login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cnki.net.psmc.R;

import static cnki.net.psmc.TestSupport.start;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void loggedOutLaunchShowsTheLoginForm() {
        LoginActivity login = start(LoginActivity.class);
        assertTrue(login.findViewById(R.id.account_et).isShown());
        assertTrue(login.findViewById(R.id.password_et).isShown());
        assertTrue(login.findViewById(R.id.login_text).isShown());
    }
}
