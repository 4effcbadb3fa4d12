/*
 * Tests the label screen for a document, opened from the reader's edit icon once the page's topic
 * has been supplied through the evaluateJavascript callback. The test enters labels in the input
 * box of the added-labels flow, picks a label from the flow of all labels, and deletes labels with
 * a long press followed by the delete icon. Each step is checked by its toast and by the labels
 * read from the two flows. labels() returns only children that have a text view, so the input box
 * is left out.
 */
package cnki.net.psmc.activity.detail;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cnki.net.psmc.R;

import static cnki.net.psmc.TestSupport.login;
import static cnki.net.psmc.TestSupport.nextStarted;
import static cnki.net.psmc.TestSupport.start;
import static cnki.net.psmc.TestSupport.waitFor;
import static cnki.net.psmc.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Labels of a document (LabelSetActivity), opened from the reader. */
@RunWith(RobolectricTestRunner.class)
public class LabelSetActivityTest {

    static List<String> labels(ViewGroup flow) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            View tv = flow.getChildAt(i).findViewById(R.id.tv);
            // The input box has no R.id.tv child, so it is skipped and only label texts are
            // collected.
            if (tv != null) out.add(((TextView) tv).getText().toString());
        }
        return out;
    }

    static void enter(EditText box, String text, String toast) {
        ShadowToast.reset();
        box.setText(text);
        // IME_ACTION_DONE submits the text as pressing done on the keyboard would.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForToast(toast);
    }

    @Test
    public void labelsAreTypedOrPickedCheckedAndDeleted() {
        login("zhangsan", "123456");
        DetailActivity d = DetailActivityTest.open("TSGL202204010", "CJFDLAST2022");
        // The page has not handed its topic over yet, so the reader asks it (window.app.getTopic); the
        // renderer would answer through the callback with the value as JSON.
        d.findViewById(R.id.detail_edit_iv).performClick();
        // The value arrives as a JSON string, quotes included, just as the renderer would return
        // it.
        shadowOf(DetailActivityTest.web(d)).getLastEvaluatedJavascriptCallback().onReceiveValue("\"高校图书馆\"");
        LabelSetActivity a = start(LabelSetActivity.class, nextStarted());
        final ViewGroup added = (ViewGroup) a.findViewById(R.id.add_flow);
        final ViewGroup all = (ViewGroup) a.findViewById(R.id.lable_flow);
        // The file has no labels yet: only the input box; the study's labels are all unmarked.
        waitFor(() -> added.getChildCount() == 1);
        assertTrue(labels(all).contains("核心素养"));
        EditText box = (EditText) added.getChildAt(0);

        // An empty entry gets the label_not message; "a!" gets label_limit, and the box is then
        // cleared.
        enter(box, "", a.getString(R.string.label_not));
        enter(box, "a!", a.getString(R.string.label_limit));
        assertEquals("", box.getText().toString());
        // The modulo keeps the label short (at most "L" plus five digits) while still changing
        // from run to run.
        final String fresh = "L" + System.nanoTime() % 100000;
        enter(box, fresh, "添加成功");
        waitFor(() -> labels(added).contains(fresh) && labels(all).contains(fresh));
        // Entering a label that is already present gives "已添加" instead of a second copy.
        enter(box, fresh, "已添加");

        final int pos = labels(all).indexOf("核心素养");
        // Tapping a label in the full list adds it; tapping it again is reported as already added.
        all.getChildAt(pos).performClick();
        waitFor(() -> labels(added).contains("核心素养"));
        ShadowToast.reset();
        all.getChildAt(pos).performClick();
        waitForToast("已添加");

        final ViewGroup layout = (ViewGroup) a.findViewById(R.id.layout_lable);
        // This child count is the baseline the deletes must return to, so delete icons must not
        // pile up.
        final int icons = layout.getChildCount();
        // A long press on another label first: only the last pressed label's delete icon stays.
        added.getChildAt(labels(added).indexOf("核心素养")).performLongClick();
        for (final String label : new String[]{fresh, "核心素养"}) {
            ShadowToast.reset();
            added.getChildAt(labels(added).indexOf(label)).performLongClick();
            // The delete icon is taken to be the layout's last child, shown for the label pressed
            // last.
            layout.getChildAt(layout.getChildCount() - 1).performClick();
            waitForToast("删除标签成功!");
            waitFor(() -> !labels(added).contains(label));
            // After each delete the layout is back to its baseline count, so no leftover icon
            // remains.
            assertEquals(icons, layout.getChildCount());
        }
    }
}
