/*
 * Tests paging, renaming and deleting projects in the contribute tab, logged in as lisi on a
 * 2000dp-tall screen. projects waits for the fragment's list and its first rows, and
 * ContributeSearchActivityTest uses it as well. menu and refresh act on rows found by title
 * through FolderFragmentTest's row helper. refresh detects a reload by a change of adapter object,
 * so it relies on a pull-down installing a new adapter.
 */
package cnki.net.psmc.fragment.contribute;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.MainActivity;

import static cnki.net.psmc.TestSupport.*;
import static cnki.net.psmc.fragment.folder.FolderFragmentTest.*;
import static org.junit.Assert.*;

/** The contribute tab as lisi, whose projects 访谈记录A-L (seeded for these tests) fill two pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ContributeFragmentTest {

    public static RecyclerView projects(MainActivity main) {
        // The list exists only after the contribute tab's fragment is shown, and it is used only
        // once it has rows.
        waitFor(() -> main.findViewById(R.id.contribute_fragment_recycleview) != null);
        RecyclerView list = main.findViewById(R.id.contribute_fragment_recycleview);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /** Opens the row's more menu and picks rename or delete in the IosDialog. */
    public static void menu(RecyclerView list, String title, int item) {
        row(list, R.id.contribute_title_tv, title).findViewById(R.id.select_more_iv).performClick();
        // The action is clicked inside the latest dialog, the one opened by the row's more icon.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /** Pulls the list down and waits for the reloaded first page. */
    static void refresh(RecyclerView list) {
        RecyclerView.Adapter<?> before = list.getAdapter();
        pull(list, true);
        waitFor(() -> list.getAdapter() != before && list.getChildCount() > 0);
    }

    @Test
    public void projectsArePaged() {
        RecyclerView list = projects(tab("lisi", "654321", R.id.contribute_rb));
        // The first page shows 10 projects.
        assertEquals(10, titles(list, R.id.contribute_title_tv).size());
        // The false pull adds rows past the first ten; the set check then shows that the pages do
        // not overlap.
        pull(list, false);
        waitFor(() -> list.getChildCount() > 10);
        List<String> all = titles(list, R.id.contribute_title_tv);
        assertEquals(all.size(), new HashSet<>(all).size());
        assertTrue(all.contains("访谈记录L"));
    }

    @Test
    public void renameChecksTheNameAndStoresIt() {
        RecyclerView list = projects(tab("lisi", "654321", R.id.contribute_rb));
        menu(list, "访谈记录B", R.id.ios_rename_tv);
        Dialog rename = ShadowDialog.getLatestDialog();
        // A name of only spaces counts as empty, so the toast appears and the dialog stays open.
        setText(rename.findViewById(R.id.rename_et), "   ");
        rename.findViewById(R.id.sure_tv).performClick();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());

        // The nanoTime suffix gives a new name on every run.
        String name = "访谈整理" + System.nanoTime();
        setText(rename.findViewById(R.id.rename_et), name);
        rename.findViewById(R.id.sure_tv).performClick();
        waitFor(() -> row(list, R.id.contribute_title_tv, name) != null);
        refresh(list);
        // After the reload from the server, the renamed project comes first in the list.
        assertEquals(name, titles(list, R.id.contribute_title_tv).get(0));
    }

    @Test
    public void deleteRemovesTheProject() {
        RecyclerView list = projects(tab("lisi", "654321", R.id.contribute_rb));
        menu(list, "访谈记录C", R.id.ios_delete_tv);
        // The row disappears without a reload, and refresh then confirms that the server no longer
        // lists it.
        waitFor(() -> row(list, R.id.contribute_title_tv, "访谈记录C") == null);
        refresh(list);
        assertFalse(titles(list, R.id.contribute_title_tv).contains("访谈记录C"));
    }
}
