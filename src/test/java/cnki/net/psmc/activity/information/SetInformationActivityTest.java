/*
 * Robolectric tests of the personal info form reached from MainActivity's drawer. One test saves
 * changed values and opens a fresh form to check that it shows what the server now returns, then
 * restores the name and phone. Another feeds rows of invalid input and checks the toast each row
 * produces. The helpers wait for the loading dialog to close, so the form's fields hold the
 * server's data before anything is read.
 */
package cnki.net.psmc.activity.information;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.MainActivity;

import static cnki.net.psmc.TestSupport.click;
import static cnki.net.psmc.TestSupport.login;
import static cnki.net.psmc.TestSupport.nextStarted;
import static cnki.net.psmc.TestSupport.start;
import static cnki.net.psmc.TestSupport.type;
import static cnki.net.psmc.TestSupport.waitFor;
import static cnki.net.psmc.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SetInformationActivityTest {

    /** Logs in as lisi and opens the personal info form from MainActivity's drawer, once it has the server's data. */
    private SetInformationActivity openForm() {
        login("lisi", "654321");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.personal_info_layout);
        // The click only queues the intent; the form is started from it so any extras from
        // MainActivity are kept.
        Intent intent = nextStarted();
        assertEquals(SetInformationActivity.class.getName(), intent.getComponent().getClassName());
        return settled(start(SetInformationActivity.class, intent));
    }

    private static SetInformationActivity settled(SetInformationActivity form) {
        // The form shows a dialog while it loads or saves; it counts as settled once the latest
        // dialog is no longer showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return form;
    }

    /**
     * Retypes all four fields on every call, so a case never inherits a value from the one before
     * it.
     */
    private static void save(SetInformationActivity form, String name, String mobile, String weChat, String tel) {
        type(form, R.id.et_real_name, name);
        type(form, R.id.et_phone, mobile);
        type(form, R.id.et_weChat, weChat);
        type(form, R.id.et_pcni, tel);
        // Clearing the toasts means the latest toast after this click can only come from this
        // save.
        ShadowToast.reset();
        click(form, R.id.save_iv);
    }

    private static String text(SetInformationActivity form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    @Test
    public void savedInfoIsWhatTheFormShowsAfterwards() {
        SetInformationActivity form = openForm();
        assertEquals("李四", text(form, R.id.et_real_name));
        assertEquals("13900139000", text(form, R.id.et_phone));
        // Fresh values each run prove the reload shows the saved data and not leftovers; a
        // nanoTime of 123456789012 gives tel "010-56789012" (last eight digits).
        String weChat = "wx" + System.nanoTime(), tel = "010-" + System.nanoTime() % 100000000;
        // The finally block puts the name and phone back even if an assertion fails, so openForm's
        // expected values hold for the next test; weChat and tel stay changed.
        try {
            save(form, "李小四", "13712345678", weChat, tel);
            waitForToast("修改成功");
            settled(form);
            // a new form shows what the server answered after the save
            SetInformationActivity again = settled(start(SetInformationActivity.class));
            assertEquals("李小四", text(again, R.id.et_real_name));
            assertEquals("13712345678", text(again, R.id.et_phone));
            assertEquals(weChat, text(again, R.id.et_weChat));
            assertEquals(tel, text(again, R.id.et_pcni));
        } finally {
            save(form, "李四", "13900139000", weChat, tel);
            waitForToast("修改成功");
        }
    }

    @Test
    public void eachFieldIsCheckedBeforeSaving() {
        SetInformationActivity form = openForm();
        // Each row holds the name, mobile, WeChat id, phone and the expected toast; only one field
        // is wrong per row, so each toast comes from that field's check.
        String[][] cases = {
                {"", "13900139000", "wx", "010", "真实姓名不能为空"},
                {"李", "13900139000", "wx", "010", "真实姓名只能输入中文、字母、数字,2-6个字"},
                {"李四#", "13900139000", "wx", "010", "真实姓名只能输入中文、字母、数字,2-6个字"},
                {"李四", "", "wx", "010", "手机号不能为空"},
                {"李四", "12900139000", "wx", "010", "手机号不合法"},
                {"李四", "1390013900", "wx", "010", "手机号不合法"},
                {"李四", "13900139000", "", "010", "微信号不能为空"},
                {"李四", "13900139000", "wx", "", "电话不能为空"},
        };
        // Each row is saved on the same form and read back from the latest toast.
        for (String[] c : cases) {
            save(form, c[0], c[1], c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
    }
}
