/*
 * Robolectric tests of the two-step password reset reached from the login screen. Step one needs a
 * phone number bound to an account, the picture captcha and the SMS code; step two sets the new
 * password twice and returns to login. The full-path test creates a fresh account, resets its
 * password, then shows that the old password is refused and the new one logs in. The checks test
 * walks the step-one messages in order and then starts step two directly to test the mismatch
 * message.
 */
package cnki.net.psmc.activity.login;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.MainActivity;
import cnki.net.psmc.util.CommonUtil;

import static cnki.net.psmc.TestSupport.click;
import static cnki.net.psmc.TestSupport.nextScreen;
import static cnki.net.psmc.TestSupport.server;
import static cnki.net.psmc.TestSupport.start;
import static cnki.net.psmc.TestSupport.toastAfter;
import static cnki.net.psmc.TestSupport.type;
import static cnki.net.psmc.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    private static String startedClass() {
        // Reads the class name of the next queued screen intent.
        return nextScreen().getComponent().getClassName();
    }

    /** Step one, opened from the login screen's 忘记密码, once its captcha picture has come. */
    private static ForgetPasswordOneActivity open() {
        click(start(LoginActivity.class), R.id.forget_passwrod_tv);
        Intent intent = nextScreen();
        assertEquals(ForgetPasswordOneActivity.class.getName(), intent.getComponent().getClassName());
        final ForgetPasswordOneActivity one = start(ForgetPasswordOneActivity.class, intent);
        // The captcha arrives asynchronously; the step is usable only once that ImageView has a
        // drawable.
        waitFor(() -> ((ImageView) one.findViewById(R.id.send_identify_tv)).getDrawable() != null);
        return one;
    }

    @Test
    public void resetPasswordByPhoneThenLogInWithIt() throws Exception {
        // An eleven-digit number: "15" plus nine zero-padded digits; a remainder of 42 gives
        // "15000000042".
        String phone = String.format("15%09d", System.nanoTime() % 1000000000L);
        // The account is created on the server first, so step one finds the phone bound to it.
        server("Accounts", "register", phone, "old123");
        ForgetPasswordOneActivity one = open();
        type(one, R.id.phone_number_et, phone);
        // The captcha answer is looked up on the server by the value of the first cookie in the
        // activity's jar, which ties it to this screen's session.
        type(one, R.id.identify_et, (String) server("SsoRoutes", "captchaOf", one.cookieJar.loadForRequest().get(0).value()));
        assertEquals("验证码已发送，请查收短信", toastAfter(one, R.id.send_message_identify_tv));
        // The SMS code is read from the activity's smsCode field.
        type(one, R.id.message_identify_et, one.smsCode);
        click(one, R.id.next_step_tv);
        Intent intent = nextScreen();
        assertEquals(ForgetPasswordTwoActivity.class.getName(), intent.getComponent().getClassName());

        ForgetPasswordTwoActivity two = start(ForgetPasswordTwoActivity.class, intent);
        type(two, R.id.one_password_et, "new123");
        type(two, R.id.two_pass_et, "new123");
        click(two, R.id.next_step_tv);
        assertEquals(LoginActivity.class.getName(), startedClass());

        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.account_et, phone);
        type(login, R.id.password_et, "old123");
        // The old password is refused after the reset.
        assertEquals("用户名或密码错误", toastAfter(login, R.id.login_text));
        type(login, R.id.password_et, "new123");
        click(login, R.id.login_text);
        assertEquals(MainActivity.class.getName(), startedClass());
        assertEquals(phone, CommonUtil.getSSOUserName());
    }

    @Test
    public void forgetPasswordChecks() {
        ForgetPasswordOneActivity one = open();
        int send = R.id.send_message_identify_tv;
        // The send button's checks run in this order: empty phone, invalid phone, empty captcha,
        // wrong captcha, unbound phone.
        assertEquals("手机号不能为空", toastAfter(one, send));
        type(one, R.id.phone_number_et, "1380013");
        assertEquals("手机号不合法", toastAfter(one, send));
        type(one, R.id.phone_number_et, "13800138000"); // zhangsan's
        assertEquals("图片验证码不能为空", toastAfter(one, send));
        type(one, R.id.identify_et, "0000"); // never a code: the pictures leave out 0
        assertEquals("图形验证码错误", toastAfter(one, send));
        // The wrong captcha is still typed here, yet the unbound-number message comes back, so the
        // binding check runs before the captcha is verified.
        type(one, R.id.phone_number_et, "15000000000");
        assertEquals("当前手机号不存在绑定账号", toastAfter(one, send));

        // Step two is started directly with a mobile and an empty cookie, skipping step one; the
        // mismatch message is checked without a valid session.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordTwoActivity.class)
                .putExtra("mobile", "13800138000").putExtra("cookie", "");
        ForgetPasswordTwoActivity two = start(ForgetPasswordTwoActivity.class, intent);
        type(two, R.id.one_password_et, "abc123");
        type(two, R.id.two_pass_et, "abc124");
        assertEquals("两次输入的密码不一致!", toastAfter(two, R.id.next_step_tv));
    }
}
