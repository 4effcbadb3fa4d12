/*
 * Drives the contribute tab's search screen as lisi, on a 2000dp-tall screen. The search bar is
 * reached from the project list's grandparent. The test checks that the started intent targets
 * ContributeSearchActivity, then starts that activity from the same intent. Each search is sent by
 * firing the IME search action on the text box. The result rows are read back by title through
 * FolderFragmentTest's titles helper.
 */
package cnki.net.psmc.activity.search;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.MainActivity;
import cnki.net.psmc.fragment.contribute.ContributeFragmentTest;

import static cnki.net.psmc.TestSupport.*;
import static cnki.net.psmc.fragment.folder.FolderFragmentTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ContributeSearchActivityTest {

    /** From the contribute tab's search box, lisi's projects are found by title (访谈记录E is only read). */
    @Test
    public void searchFindsProjectsByTitle() {
        MainActivity main = tab("lisi", "654321", R.id.contribute_rb);
        // search_layout is looked up from two parents above the project list, so it must stay
        // inside that view for the click to reach it.
        View tab = (View) ContributeFragmentTest.projects(main).getParent().getParent();
        tab.findViewById(R.id.search_layout).performClick();
        Intent intent = nextStarted();
        assertEquals(ContributeSearchActivity.class.getName(), intent.getComponent().getClassName());
        ContributeSearchActivity s = start(ContributeSearchActivity.class, intent);
        EditText key = s.findViewById(R.id.contribute_content_et);
        RecyclerView list = s.findViewById(R.id.contribute_search_recycleview);

        // The box is still empty here, so the only outcome checked is the "请输入内容" prompt toast.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        key.setText("访谈记录E");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> titles(list, R.id.text_assembler_title).equals(Arrays.asList("访谈记录E")));
        // This screen offers no selection: a long press shows no tick boxes.
        list.getChildAt(0).performLongClick();
        // The check waits for the layout pass after the long press, so the tick box visibility is
        // read from the bound row.
        waitFor(() -> !list.isLayoutRequested());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.check_assembler).getVisibility());
        key.setText("没有这个项目");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A title with no match must hide the list rather than leave the 访谈记录E row on screen.
        waitFor(() -> list.getVisibility() == View.GONE);
    }
}
