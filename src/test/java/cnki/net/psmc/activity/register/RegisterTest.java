/*
 * Robolectric tests of the register screen reached from the login screen. A full registration with
 * a fresh phone number, the picture captcha and the SMS code ends logged in at MainActivity with a
 * token the server ties to the new user. The checks test walks the send-button messages and the
 * register-time captcha and SMS checks. It then advances the main looper past each 120 s countdown
 * to read the SMS service's replies to later sends on the same day.
 */
package cnki.net.psmc.activity.register;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.MainActivity;
import cnki.net.psmc.activity.login.LoginActivity;
import cnki.net.psmc.util.CommonUtil;

import static cnki.net.psmc.TestSupport.click;
import static cnki.net.psmc.TestSupport.nextScreen;
import static cnki.net.psmc.TestSupport.server;
import static cnki.net.psmc.TestSupport.start;
import static cnki.net.psmc.TestSupport.toastAfter;
import static cnki.net.psmc.TestSupport.type;
import static cnki.net.psmc.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * The toast shown when an SMS code has been sent.
     */
    private static final String SENT = "验证码已发送，请查收短信";

    /** The register screen, opened from the login screen's 注册, once its captcha picture has come. */
    private static RegisterActivity open() {
        click(start(LoginActivity.class), R.id.login_register_tv);
        Intent intent = nextScreen();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        final RegisterActivity reg = start(RegisterActivity.class, intent);
        // The captcha arrives asynchronously; the screen is usable only once that ImageView has a
        // drawable.
        waitFor(() -> ((ImageView) reg.findViewById(R.id.send_identify_tv)).getDrawable() != null);
        return reg;
    }

    /** The code the captcha picture shows, read from the stand-in's session. */
    private static String captcha(RegisterActivity reg) throws Exception {
        // The first cookie in the activity's jar identifies its session, which the server uses to
        // find the captcha answer.
        return (String) server("SsoRoutes", "captchaOf", reg.cookieJar.loadForRequest().get(0).value());
    }

    private static String freshPhone() {
        // "15" plus nine zero-padded digits, so eleven digits; a remainder of 42 gives
        // "15000000042".
        return String.format("15%09d", System.nanoTime() % 1000000000L);
    }

    @Test
    public void registerByPhoneThenLoggedInAtHome() throws Exception {
        RegisterActivity reg = open();
        String phone = freshPhone();
        type(reg, R.id.phone_number_et, phone);
        // substring(6) keeps the last five digits, so "15000000042" gives the password "pw00042".
        type(reg, R.id.password_et, "pw" + phone.substring(6));
        type(reg, R.id.identify_et, captcha(reg));
        assertEquals(SENT, toastAfter(reg, R.id.send_message_identify_tv));
        type(reg, R.id.message_identify_et, reg.smsCode);
        click(reg, R.id.register_tv);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("注册成功"));
        assertEquals(phone, CommonUtil.getSSOUserName());
        // The token stored after registering belongs to the newly created user id.
        assertEquals(CommonUtil.getSSOUserID(), server("Accounts", "userIdForToken", CommonUtil.getOAuthAccessToken()));
    }

    @Test
    public void registerChecksAndServerErrors() throws Exception {
        RegisterActivity reg = open();
        int send = R.id.send_message_identify_tv;
        assertEquals("手机号不能为空", toastAfter(reg, send));
        type(reg, R.id.phone_number_et, "1380013");
        assertEquals("手机号不合法", toastAfter(reg, send));
        type(reg, R.id.phone_number_et, "13800138000"); // zhangsan's
        assertEquals("图形验证码不能为空", toastAfter(reg, send));
        type(reg, R.id.identify_et, "0000"); // never a code: the pictures leave out 0
        // With zhangsan's number, the already-registered message comes back even though the
        // captcha is wrong, so that check runs first on send.
        assertEquals("该手机号码已注册或绑定，可直接登录或更换手机号码注册", toastAfter(reg, send));

        type(reg, R.id.phone_number_et, freshPhone());
        type(reg, R.id.password_et, "secret1");
        // Sending succeeds with the captcha still wrong; on this screen the captcha is verified
        // when the register button is tapped.
        assertEquals(SENT, toastAfter(reg, send));
        type(reg, R.id.message_identify_et, reg.smsCode);
        assertEquals("图形验证码错误", toastAfter(reg, R.id.register_tv));
        type(reg, R.id.identify_et, captcha(reg));
        // The right captcha with a wrong SMS code fails on the SMS check.
        type(reg, R.id.message_identify_et, "000000");
        assertEquals("短信验证码错误", toastAfter(reg, R.id.register_tv));

        // the SMS service's replies to the 2nd, 3rd and 4th send of the day, each after the 120 s countdown
        // (its ticks take a little over 1 s)
        for (String reply : new String[]{SENT, "该手机号码当日还可获取1次验证码，请尽快完成验证", "该手机号码获取验证码已达上限，请24小时后重试"}) {
            // Idling 125 s lets the countdown finish, after which the send button must be enabled
            // again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
            assertTrue(reg.findViewById(send).isEnabled());
            assertEquals(reply, toastAfter(reg, send));
        }
        // After the last reply, the one saying the daily limit is reached, the register button is
        // not enabled.
        assertFalse(reg.findViewById(R.id.register_tv).isEnabled());
    }
}
