/*
 * Robolectric tests of the institution account screen: binding with a typed name and password,
 * binding by IP, unbinding, and the toasts for empty or refused input. Each test opens the screen
 * through MainActivity's drawer. The press helper clears earlier toasts before each button, so one
 * test can expect the same toast twice. Every bind is undone before the test ends, so the server
 * is left with lisi unbound.
 */
package cnki.net.psmc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cnki.net.psmc.R;

import static cnki.net.psmc.TestSupport.click;
import static cnki.net.psmc.TestSupport.login;
import static cnki.net.psmc.TestSupport.nextStarted;
import static cnki.net.psmc.TestSupport.start;
import static cnki.net.psmc.TestSupport.type;
import static cnki.net.psmc.TestSupport.waitFor;
import static cnki.net.psmc.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;

/** lisi starts and ends every test without an institution. */
@RunWith(RobolectricTestRunner.class)
public class BindingActivityTest {

    /** Logs in as lisi and opens the institution account screen from MainActivity's drawer. */
    private BindingActivity open() {
        login("lisi", "654321");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.download_account_layout);
        // The drawer click only records the intent. The test takes that intent and starts the
        // activity itself, so the screen gets whatever extras MainActivity put in.
        Intent intent = nextStarted();
        assertEquals(BindingActivity.class.getName(), intent.getComponent().getClassName());
        BindingActivity binding = start(BindingActivity.class, intent);
        // A newly opened screen shows the bind panel, which is the starting state both tests rely
        // on.
        assertEquals(View.VISIBLE, binding.findViewById(R.id.pnl_bind).getVisibility());
        return binding;
    }

    /**
     * ShadowToast.reset comes first so that waitForToast cannot match a toast left by an earlier
     * press; the bind test expects "绑定成功" and "解绑成功" twice each.
     */
    private static void press(BindingActivity binding, int button, String toast) {
        ShadowToast.reset();
        click(binding, button);
        waitForToast(toast);
    }

    /** Waits until the screen shows this bound account. */
    private static void showsBound(final BindingActivity binding, final String account) {
        // The bound panel appears only after the server replies, so the test polls for both the
        // panel and the account name instead of asserting once.
        waitFor(() -> binding.findViewById(R.id.pnl_bound).getVisibility() == View.VISIBLE
                && account.equals(((TextView) binding.findViewById(R.id.lbl_orgName)).getText().toString()));
        assertEquals(View.GONE, binding.findViewById(R.id.pnl_bind).getVisibility());
    }

    @Test
    public void bindByAccountThenByIpAndUnbind() {
        BindingActivity binding = open();
        type(binding, R.id.txt_parentName, "pkulib");
        type(binding, R.id.txt_parentPwd, "lib123");
        press(binding, R.id.btn_bind, "绑定成功");
        showsBound(binding, "pkulib");
        press(binding, R.id.btn_unbind, "解绑成功"); // the server had it bound
        assertEquals(View.VISIBLE, binding.findViewById(R.id.pnl_bind).getVisibility());

        // The IP bind sends no typed name, yet the bound name that comes back is "iplib" rather
        // than the "pkulib" typed earlier.
        press(binding, R.id.btn_bind_ip, "绑定成功");
        showsBound(binding, "iplib");
        press(binding, R.id.btn_unbind, "解绑成功");
        assertEquals(View.VISIBLE, binding.findViewById(R.id.pnl_bind).getVisibility());
        // unbound on the server too: a new screen, after asking the server, offers binding again
        BindingActivity fresh = start(BindingActivity.class);
        // The new screen starts in no known state and shows the bind panel only once it has asked
        // the server, so the test waits for it.
        waitFor(() -> fresh.findViewById(R.id.pnl_bind).getVisibility() == View.VISIBLE);
    }

    @Test
    public void emptyOrRefusedBindIsReported() {
        BindingActivity binding = open();
        // An empty name with a filled password and, below, a filled name with an empty password
        // both produce the same empty-field toast.
        type(binding, R.id.txt_parentName, "");
        type(binding, R.id.txt_parentPwd, "lib123");
        press(binding, R.id.btn_bind, "用户名密码不能为空");
        type(binding, R.id.txt_parentName, "pkulib");
        type(binding, R.id.txt_parentPwd, "");
        press(binding, R.id.btn_bind, "用户名密码不能为空");
        type(binding, R.id.txt_parentPwd, "wrong");
        // A wrong password reaches the bind call and is reported with the refusal toast.
        press(binding, R.id.btn_bind, "机构账号或密码错误");
        // After a refused bind the bind panel is still shown, and lisi stays unbound for the next
        // test.
        assertEquals(View.VISIBLE, binding.findViewById(R.id.pnl_bind).getVisibility());
    }
}
