/*
 * Robolectric tests of the folder tab in MainActivity and its four sub-tabs (notes, digests,
 * assemblies, creations), driven through login, taps, search boxes, the time popup, pull gestures
 * and long-press deletion. The helpers at the top build resource ids from a format string and a
 * kind such as "note" or "assembler", so one routine serves every sub-tab whose layout ids follow
 * that pattern. tab() is the entry point for each test: it logs in, opens the bottom tab and waits
 * for the folder UI. The tests read and delete data on the server that TestSupport reaches, and
 * some tell its stub server to fail a request.
 */
package cnki.net.psmc.fragment.folder;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.MainActivity;
import cnki.net.psmc.activity.detail.DetailActivity;
import cnki.net.psmc.fragment.contribute.ContributeFragmentTest;

import static cnki.net.psmc.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The folder tab. Deleting tests run as lisi on items seeded for them: notes and digests 访谈笔记/文摘 A-C
 * (1 day old), D (10 days), E-K (40 days); assemblies 访谈汇编 A (2 days), B (22), C (42); projects 访谈记录A-L
 * and 访谈旧稿.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FolderFragmentTest {

    public static MainActivity tab(String account, String password, int tabId) {
        login(account, password);
        MainActivity main = start(MainActivity.class);
        click(main, tabId);
        // The condition short-circuits, so it holds at once for any bottom tab other than
        // folder_rb and only the folder tab waits for its radio group.
        waitFor(() -> tabId != R.id.folder_rb || main.findViewById(R.id.radio_group_folder) != null);
        return main;
    }

    /** The row of a list whose TextView textId shows text, or null. */
    public static View row(ViewGroup list, int textId, String text) {
        // Only attached children are scanned, so a row scrolled out of the laid-out window is not
        // found; the first match wins, and rows without a textId view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    public static List<String> titles(ViewGroup list, int textId) {
        List<String> out = new ArrayList<>();
        // Every child must contain textId, or the cast call throws a NullPointerException; the
        // result follows on-screen order.
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return out;
    }

    /** A finger drags the list down (refresh) or up (load more) inside its pull layout and lets go. */
    public static void pull(View list, boolean down) {
        // Events go to the parent pull layout rather than to the list, so the layout's own touch
        // handling sees the drag.
        View pull = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // A pull down moves the finger from y 20 to 40, then to 400, a drag of 380 px; a pull up
        // goes 400, 380, 20. The UP event repeats the last y, so release adds no motion.
        float[] ys = down ? new float[]{20, 40, 400, 400} : new float[]{400, 380, 20, 20};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Event times run t, t+10, t+20 and t+30 ms with x fixed at 100 and no meta state.
        for (int i = 0; i < ys.length; i++) pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
    }

    public static void setText(View v, String text) {
        ((TextView) v).setText(text);
    }

    static int id(Activity a, String format, String kind) {
        // For format "edit_folder_%s_search" and kind "note" the name looked up is
        // edit_folder_note_search; getIdentifier returns 0 when no id has that name.
        return a.getResources().getIdentifier(String.format(format, kind), "id", a.getPackageName());
    }

    static View view(Activity a, String format, String kind) {
        return a.findViewById(id(a, format, kind));
    }

    static void search(Activity a, String kind, String key) {
        // Setting the text alone does not search: the search button must be clicked. An empty key
        // brings back the unfiltered list in the tests below.
        setText(view(a, "edit_folder_%s_search", kind), key);
        view(a, "btn_folder_%s_search", kind).performClick();
    }

    /** Picks a range in the time popup opened from the sub-tab's type label. */
    static void time(Activity a, String kind, int radioId) {
        view(a, "text_view_%s_type", kind).performClick();
        // The radio is looked up in the most recently shown popup window, so the type label's
        // click must be what opened it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(radioId).performClick();
    }

    static String sizes(ExpandableListAdapter a) {
        // One entry per date group, holding that group's child count, so "[3, 1, 6]" means three
        // date groups of 3, 1 and 6 rows.
        int[] n = new int[a.getGroupCount()];
        for (int i = 0; i < n.length; i++) n[i] = a.getChildrenCount(i);
        return Arrays.toString(n);
    }

    /** Destroys a fragment's view and builds it again, as a return from the back stack does. */
    static void rebuild(FragmentManager fm, Fragment f) {
        // Two separate commitNow calls: the detach destroys the view before the attach builds a
        // new one.
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
    }

    /** Waits until the list listId in root shows rows. */
    static void showsRows(View root, int listId) {
        // The null check comes first because after a rebuild the list may not yet be inflated.
        waitFor(() -> root.findViewById(listId) != null && ((ViewGroup) root.findViewById(listId)).getChildCount() > 0);
    }

    /** Long-presses a row (all rows rebind with ticks shown), then ticks it. */
    static void tick(ViewGroup list, int textId, String text, int checkId) {
        // Rows are looked up again by text after each step, because the rebind that shows the
        // ticks can put the row in a different view.
        row(list, textId, text).performLongClick();
        waitFor(() -> row(list, textId, text).findViewById(checkId).isShown());
        row(list, textId, text).findViewById(checkId).performClick();
    }

    /** Notes (kind "note") or digests ("digest") of lisi, grouped by date; textId shows the row text. */
    static void groupedByDate(String kind, int textId, String prefix) {
        MainActivity main = tab("lisi", "654321", R.id.folder_rb);
        click(main, id(main, "radio_button_%s", kind));
        waitFor(() -> view(main, "expand_listview_%s_time", kind) != null);
        ExpandableListView list = (ExpandableListView) view(main, "expand_listview_%s_time", kind);
        waitFor(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // From the seeded ages the date groups are 1 day (A-C), 10 days (D) and 40 days (E-K). The
        // first page holds ten items, 3 + 1 + 6, so a load-more brings the last of E-K's seven.
        assertEquals("[3, 1, 6]", sizes(a));
        pull(list, false);
        waitFor(() -> "[3, 1, 7]".equals(sizes(a)));
        // A one-month range drops the 40-day group, leaving [3, 1].
        time(main, kind, R.id.radio_time_window_month);
        waitFor(() -> "[3, 1]".equals(sizes(a)));
        search(main, kind, "没有这一条");
        waitFor(() -> view(main, "text_folder_%s_time_empty", kind).isShown());
        // A search for the B item leaves one date group with one row.
        search(main, kind, prefix + "B");
        waitFor(() -> "[1]".equals(sizes(a)));
        // Row views exist only for expanded groups, so row() would return null without this.
        list.expandGroup(0); // a reload leaves the dates folded: the user taps one open
        waitFor(() -> row(list, textId, prefix + "B") != null);

        row(list, textId, prefix + "B").findViewById(id(main, "text_%s_time_title", kind)).performClick();
        assertEquals(DetailActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Clearing the search keeps the month range, so the count returns to [3, 1], not to the
        // full list.
        search(main, kind, "");
        waitFor(() -> "[3, 1]".equals(sizes(a)));
        list.expandGroup(0);
        waitFor(() -> row(list, textId, prefix + "C") != null);
        int checkId = id(main, "check_%s", kind);
        // A long press followed by the delete button must leave the control bar showing, so the
        // ticks below go into the open selection.
        row(list, textId, prefix + "C").performLongClick();
        view(main, "btn_%s_delete", kind).performClick();
        assertTrue(view(main, "linear_%s_control", kind).isShown());
        tick(list, textId, prefix + "A", checkId);
        tick(list, textId, prefix + "C", checkId);
        view(main, "btn_%s_delete", kind).performClick();
        // Deleting A and C leaves B alone in the 1-day group beside D: [1, 1].
        waitFor(() -> "[1, 1]".equals(sizes(a)));
        time(main, kind, R.id.radio_time_window_three_month);
        // Widening to three months brings back all seven 40-day items.
        waitFor(() -> "[1, 1, 7]".equals(sizes(a)));
    }

    @Test
    public void notesGroupedByDate() {
        // Note rows show their text in text_note_time_note, while digest rows below use
        // text_digest_time_original.
        groupedByDate("note", R.id.text_note_time_note, "访谈笔记");
    }

    @Test
    public void digestsGroupedByDate() {
        groupedByDate("digest", R.id.text_digest_time_original, "访谈文摘");
    }

    @Test
    public void assembliesListSearchFilterDelete() {
        // Seeded assemblies are A at 2 days, B at 22 and C at 42 days old, which the week and all
        // ranges below select.
        MainActivity main = tab("lisi", "654321", R.id.folder_rb);
        click(main, R.id.radio_button_assembler);
        waitFor(() -> main.findViewById(R.id.recycler_view_folder_assembler) != null);
        RecyclerView list = main.findViewById(R.id.recycler_view_folder_assembler);
        int title = R.id.text_assembler_title;
        waitFor(() -> titles(list, title).equals(Arrays.asList("访谈汇编A", "访谈汇编B", "访谈汇编C")));
        // A second search while the first is out: the first one's reply is not listed.
        search(main, "assembler", "访谈汇编B");
        // The empty search goes out at once, before the B search's reply is handled.
        search(main, "assembler", "");
        long settled = System.currentTimeMillis() + 500;
        // Half a second of wall-clock time gives a late reply to the B search room to arrive and
        // wrongly replace the list.
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(Arrays.asList("访谈汇编A", "访谈汇编B", "访谈汇编C"), titles(list, title));
        time(main, "assembler", R.id.radio_time_window_week);
        // Only A, at 2 days old, falls within a week.
        waitFor(() -> titles(list, title).equals(Arrays.asList("访谈汇编A")));
        time(main, "assembler", R.id.radio_time_window_all);
        waitFor(() -> titles(list, title).size() == 3);
        search(main, "assembler", "访谈汇编B");
        waitFor(() -> titles(list, title).equals(Arrays.asList("访谈汇编B")));
        search(main, "assembler", "没有这一条");
        waitFor(() -> main.findViewById(R.id.text_folder_assembler_empty).isShown());
        search(main, "assembler", "");
        waitFor(() -> titles(list, title).size() == 3);

        // Delete with nothing ticked leaves the list as it is and closes the bar.
        row(list, title, "访谈汇编A").performLongClick();
        assertTrue(main.findViewById(R.id.linear_assembler_control).isShown());
        click(main, R.id.btn_assembler_delete);
        waitFor(() -> !main.findViewById(R.id.linear_assembler_control).isShown());
        tick(list, title, "访谈汇编A", R.id.check_assembler);
        tick(list, title, "访谈汇编C", R.id.check_assembler);
        click(main, R.id.btn_assembler_delete);
        // Only B remains after A and C are deleted.
        waitFor(() -> titles(list, title).equals(Arrays.asList("访谈汇编B")));
        search(main, "assembler", "没有这一条");
        waitFor(() -> main.findViewById(R.id.text_folder_assembler_empty).isShown());
        // A fresh unfiltered load still lists only B, so the deletion took effect on the server
        // and not only in the adapter.
        search(main, "assembler", "");
        waitFor(() -> !main.findViewById(R.id.text_folder_assembler_empty).isShown());
        assertEquals(Arrays.asList("访谈汇编B"), titles(list, title));
    }

    /** A creation deleted here is still listed in the contribute tab; renaming it there is refused. */
    @Test
    public void creationsDeleteAndTheStaleProjectCannotBeRenamed() {
        // The contribute tab is opened first so its project list is loaded and kept while the
        // creation is deleted in the folder tab.
        MainActivity main = tab("lisi", "654321", R.id.contribute_rb);
        RecyclerView projects = ContributeFragmentTest.projects(main);
        click(main, R.id.folder_rb);
        waitFor(() -> main.findViewById(R.id.radio_button_produce) != null);
        click(main, R.id.radio_button_produce);
        waitFor(() -> main.findViewById(R.id.recycler_view_folder_produce) != null);
        RecyclerView list = main.findViewById(R.id.recycler_view_folder_produce);
        // Creation rows reuse the assembler layout's title id.
        int title = R.id.text_assembler_title;
        waitFor(() -> titles(list, title).size() == 10);
        search(main, "produce", "访谈记录D");
        waitFor(() -> titles(list, title).equals(Arrays.asList("访谈记录D")));
        time(main, "produce", R.id.radio_time_window_week);
        // D falls outside the week range but inside the month range below.
        waitFor(() -> main.findViewById(R.id.text_folder_produce_empty).isShown());
        time(main, "produce", R.id.radio_time_window_month);
        waitFor(() -> titles(list, title).equals(Arrays.asList("访谈记录D")));
        tick(list, title, "访谈记录D", R.id.check_assembler);
        click(main, R.id.btn_produce_delete);
        waitFor(() -> main.findViewById(R.id.text_folder_produce_empty).isShown());

        click(main, R.id.contribute_rb);
        // The contribute list was not reloaded, so it still offers the deleted project to rename.
        ContributeFragmentTest.menu(projects, "访谈记录D", R.id.ios_rename_tv);
        setText(ShadowDialog.getLatestDialog().findViewById(R.id.rename_et), "访谈记录D2");
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
        waitForToast("项目不存在");
        // The refused rename leaves the old row in place.
        assertNotNull(row(projects, R.id.contribute_title_tv, "访谈记录D"));
    }

    /** A load-more that fails is asked for again by the next pull (lisi's creations fill two pages). */
    @Test
    public void failedLoadMoreIsAskedForAgain() throws Exception {
        MainActivity main = tab("lisi", "654321", R.id.folder_rb);
        click(main, R.id.radio_button_produce);
        waitFor(() -> main.findViewById(R.id.recycler_view_folder_produce) != null);
        RecyclerView list = main.findViewById(R.id.recycler_view_folder_produce);
        // Ten rows make up the first page.
        waitFor(() -> titles(list, R.id.text_assembler_title).size() == 10);
        // The stub server is told to fail the next call to the list endpoint, which is the
        // load-more the pull below starts.
        server("StubServer", "failNext", "/psmcapi/api/v1.0/AssemblyAndProject/GetAssemblyAndProjectList");
        pull(list, false);
        // After the failed load-more the test waits for the empty-state text.
        waitFor(() -> main.findViewById(R.id.text_folder_produce_empty).isShown());
        pull(list, false);
        // More than ten rows shows that the second pull requested the page that failed.
        waitFor(() -> titles(list, R.id.text_assembler_title).size() > 10);
    }

    /** Views built again (the tab back from the back stack, a sub-tab page the pager let go) show their lists. */
    @Test
    public void rebuiltViewsShowTheirLists() {
        MainActivity main = tab("lisi", "654321", R.id.folder_rb);
        // The folder tab is the fragment in the main frame layout.
        Fragment folder = main.getSupportFragmentManager().findFragmentById(R.id.main_activity_framelayout);
        showsRows(folder.getView(), R.id.expand_listview_note_time);
        // Note group sizes are kept so the rebuilt list can be checked for the same grouping.
        String notes = sizes(((ExpandableListView) main.findViewById(R.id.expand_listview_note_time)).getExpandableListAdapter());
        rebuild(main.getSupportFragmentManager(), folder);
        int[] lists = {R.id.expand_listview_note_time, R.id.expand_listview_digest_time,
                R.id.recycler_view_folder_assembler, R.id.recycler_view_folder_produce};
        for (int id : lists) showsRows(folder.getView(), id);
        // The rebuilt note list shows the same date groups and counts as before.
        assertEquals(notes, sizes(((ExpandableListView) main.findViewById(R.id.expand_listview_note_time)).getExpandableListAdapter()));
        for (Fragment page : folder.getChildFragmentManager().getFragments()) {
            // Only the note and digest pages are rebuilt here, as the pager does when it releases
            // a page and makes it again.
            if (page instanceof FolderNoteFragment || page instanceof FolderDigestFragment) rebuild(folder.getChildFragmentManager(), page);
        }
        for (int id : lists) showsRows(folder.getView(), id);
    }

    /** The sub-tab follows its radio buttons, the pager, and the home shortcuts (a radio button id). */
    @Test
    public void subTabsFollowRadioButtonsPagerAndShortcuts() {
        MainActivity main = tab("zhangsan", "123456", R.id.main_rb);
        waitFor(() -> main.findViewById(R.id.abstart_layout) != null);
        // The digest shortcut on the home tab opens the folder tab on page 1.
        click(main, R.id.abstart_layout);
        waitFor(() -> main.findViewById(R.id.view_pager_folder) != null);
        ViewPager pager = main.findViewById(R.id.view_pager_folder);
        RadioGroup radios = main.findViewById(R.id.radio_group_folder);
        // Pages are ordered note 0, digest 1, assembler 2, produce 3, each paired with its radio
        // button in both directions.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.id.radio_button_digest, radios.getCheckedRadioButtonId());
        click(main, R.id.radio_button_produce);
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(R.id.radio_button_note, radios.getCheckedRadioButtonId());

        click(main, R.id.main_rb);
        // The home tab must be shown again before its assembly shortcut can be clicked.
        click(main, R.id.assemble_layout);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.id.radio_button_assembler, radios.getCheckedRadioButtonId());
    }

    /** Leaving the folder tab and coming back by the bottom tab keeps the chosen sub-tab. */
    @Test
    public void bottomTabKeepsTheSubTab() {
        MainActivity main = tab("zhangsan", "123456", R.id.folder_rb);
        waitFor(() -> main.findViewById(R.id.radio_group_folder) != null);
        RadioGroup radios = main.findViewById(R.id.radio_group_folder);
        // The note sub-tab is the one selected when the folder tab opens.
        assertEquals(R.id.radio_button_note, radios.getCheckedRadioButtonId());
        click(main, R.id.radio_button_produce);
        click(main, R.id.main_rb);
        click(main, R.id.folder_rb);
        // The same RadioGroup reference still reports produce, so the tab switch kept both the
        // view and its selection.
        assertEquals(R.id.radio_button_produce, radios.getCheckedRadioButtonId());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager_folder)).getCurrentItem());
    }
}
