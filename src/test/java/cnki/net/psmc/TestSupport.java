package cnki.net.psmc;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cnki.net.psmc.activity.login.LoginActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the job tests: the phone's main looper, the login form, toasts and started screens. */
public final class TestSupport {

    public interface Condition {
        boolean holds();
    }

    private TestSupport() {
    }

    /** Runs the main looper (where network replies arrive) until the condition holds, at most 10 s. */
    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until a toast with this text has shown. */
    public static void waitForToast(final String text) {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the app started, waiting for it. */
    public static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Logs in through the login form as a user does, until the app starts MainActivity. */
    public static void login(String account, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.account_et, account);
        type(login, R.id.password_et, password);
        login.findViewById(R.id.login_text).performClick();
        nextScreen();
    }

    /** The next of the app's own screens started, passing over the system's (a permission request). */
    public static Intent nextScreen() {
        Intent next;
        while ((next = nextStarted()).getComponent() == null) ;
        return next;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
    }

    /** Taps a view and returns the text of the toast that follows. */
    public static String toastAfter(Activity activity, int id) {
        final int shown = ShadowToast.shownToastCount();
        click(activity, id);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Calls a public static method of the running stand-in server (e.g. "SsoRoutes", "captchaOf", sid).
     * Robolectric loads the test's classes again in its sandbox, where stubserver.* would be a fresh, empty
     * copy; the server StubServerListener started lives in the sandbox class loader's parent.
     */
    public static Object server(String cls, String method, Object... args) throws Exception {
        Class<?> c = TestSupport.class.getClassLoader().getParent().loadClass("stubserver." + cls);
        for (Method m : c.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) return m.invoke(null, args);
        }
        throw new NoSuchMethodException(method);
    }
}
