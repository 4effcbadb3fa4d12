/*
 * Tests the renewal of a stored access token when an inner screen opens. The test logs in, sets
 * the stored expiry to now plus a number of seconds, and opens AcademicInformationActivity. With
 * 31 minutes left the token must stay the same. With 29 minutes left it must be replaced by one
 * the server ties to the stored account, and the new expiry must lie well past the threshold.
 */
package cnki.net.psmc.activity.base;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cnki.net.psmc.activity.information.AcademicInformationActivity;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.util.SharedPreferencedManager;

import static cnki.net.psmc.TestSupport.login;
import static cnki.net.psmc.TestSupport.server;
import static cnki.net.psmc.TestSupport.start;
import static cnki.net.psmc.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TokenRenewalTest {

    private static void expiresIn(long seconds) {
        // The expiry is stored as an absolute timestamp, so "seconds left" is written as now plus
        // the given offset.
        SharedPreferencedManager.getInstance().putLong("oauth_access_token_expired", CommonUtil.getTimestampL() + seconds);
    }

    @Test
    public void innerScreenRenewsATokenWithLessThanHalfAnHourLeft() throws Exception {
        login("lisi", "654321");
        final String first = CommonUtil.getOAuthAccessToken();

        // 31 minutes left: kept
        expiresIn(31 * 60);
        start(AcademicInformationActivity.class);
        // There is no condition to wait for when nothing should change. About twenty rounds of
        // waitFor plus 50 ms sleeps give a renewal roughly a second to happen before the token is
        // compared.
        for (int i = 0; i < 20; i++) {
            waitFor(() -> true);
            Thread.sleep(50);
        }
        assertEquals(first, CommonUtil.getOAuthAccessToken());

        // 29 minutes left: logs in again with the stored account and replaces the token
        expiresIn(29 * 60);
        start(AcademicInformationActivity.class);
        waitFor(() -> !CommonUtil.getOAuthAccessToken().equals(first));
        // The server's Accounts lookup ties the new token to user 10002, which shows it was issued
        // by logging in again.
        assertEquals("10002", server("Accounts", "userIdForToken", CommonUtil.getOAuthAccessToken()));
        // The new expiry is at least 7000 s away, far above the 1800 s (30-minute) renewal
        // threshold.
        assertTrue(CommonUtil.getOAuthExpiredTime() >= CommonUtil.getTimestampL() + 7000);
    }
}
