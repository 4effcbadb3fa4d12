/*
 * Robolectric tests of the research-study tab: its recent-study expandable list, grouped by day,
 * with paging, failed requests and a rebuild of the tab, then the all-course tree and its
 * add-group dialog. Each test logs in as lisi and first creates study groups and files on the
 * server through the helpers imported from CourseTest, with System.nanoTime() in the names so the
 * groups of one run don't collide with those of another. children() and recentTitles() read the
 * expandable adapter directly, so rows need not be laid out, and tapRecent() builds row views for
 * the same reason.
 */
package cnki.net.psmc.fragment.researchStudy;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.MainActivity;
import cnki.net.psmc.activity.detail.DetailActivity;
import cnki.net.psmc.moudle.study.StudyDetailItemModel;
import cnki.net.psmc.util.treenode.Node;

import static cnki.net.psmc.TestSupport.*;
import static cnki.net.psmc.activity.study.CourseTest.*;
import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResearchStudyTest {

    private static int children(ExpandableListAdapter a) {
        int n = 0;
        // The total of all child rows over all day groups.
        for (int g = 0; g < a.getGroupCount(); g++) n += a.getChildrenCount(g);
        return n;
    }

    /** Taps the recent row with this title. */
    private static void tapRecent(ExpandableListView list, String title) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                // The row view is built from the adapter with no convertView, so a row off screen
                // can still be found and clicked.
                View row = a.getChildView(g, c, false, null, list);
                if (title.equals(((TextView) row.findViewById(R.id.text_study_nearly_title)).getText().toString())) {
                    row.performClick();
                    return;
                }
            }
        }
        // Reaching here means no child in any group has that title.
        fail("no row " + title);
    }

    @Test
    public void recentStudiesByDayPagedAndOpened() throws Exception {
        login("lisi", "654321");
        String[] files = unknownFiles(25);
        group("近期专题" + System.nanoTime(), null, files);

        MainActivity main = start(MainActivity.class);
        click(main, R.id.research_study_rb);
        waitFor(() -> main.findViewById(R.id.ex_listview_study_nearly) != null);
        ExpandableListView list = main.findViewById(R.id.ex_listview_study_nearly);
        waitFor(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // Twenty rows make up the first page.
        assertEquals(20, children(a));
        int before;
        // Load-more repeats until one brings no new rows, so every page is loaded before the day
        // groups are checked.
        do {
            before = children(a);
            loadMore(main.findViewById(R.id.pull_to_refresh_study_nearly), list);
        } while (children(a) > before);
        // At least 26 rows: more than the 25 files just added.
        assertTrue(children(a) >= 26);
        // one expanded group per day, newest first, holding that day's files
        String last = day(-1);
        for (int g = 0; g < a.getGroupCount(); g++) {
            String day = ((TextView) a.getGroupView(g, true, null, list).findViewById(R.id.text_study_nearly_time)).getText().toString();
            // Day strings must fall strictly from group to group, which puts the newest day first
            // and each day in one group.
            assertTrue(day.compareTo(last) < 0 && (g > 0 || day.equals(day(0))));
            last = day;
            assertTrue(list.isGroupExpanded(g));
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                // Each child's use time must begin with its group's day string.
                assertTrue(((StudyDetailItemModel) a.getChild(g, c)).learn.uTime.startsWith(day));
            }
        }

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        tapRecent(list, files[0]);
        // A file from unknownFiles must give this toast and start nothing.
        waitForToast("文件信息缺失，请在web端补全文件信息");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tapRecent(list, "乡村振兴背景下农村数字经济发展路径研究");
        Intent detail = nextStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("readUrl").contains("filename=NYJJ202306004&"));
    }

    /** A finger drags down from the top of the list: the pull layout refreshes. */
    private static void refresh(View pull, ExpandableListView list) {
        // Selecting row 0 and waiting until the list can't scroll up puts it at the top, where a
        // downward drag starts a refresh.
        list.setSelection(0);
        waitFor(() -> !list.canScrollVertically(-1));
        drag(pull, list, 100, 120, 400);
    }

    private static List<String> recentTitles(ExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) out.add(((StudyDetailItemModel) a.getChild(g, c)).learn.title);
        }
        return out;
    }

    @Test
    public void recentListAfterFailedRequests() throws Exception {
        login("lisi", "654321");
        String[] files = unknownFiles(25);
        group("失败专题" + System.nanoTime(), null, files);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.research_study_rb);
        waitFor(() -> main.findViewById(R.id.ex_listview_study_nearly) != null);
        ExpandableListView list = main.findViewById(R.id.ex_listview_study_nearly);
        View pull = main.findViewById(R.id.pull_to_refresh_study_nearly);
        waitFor(() -> list.getExpandableListAdapter() != null && children(list.getExpandableListAdapter()) == 20);

        // a failed load-more leaves page 2 to the next one
        server("StubServer", "failNext", "/psmcapi/api/v1.0/StudyLearn/GetStudyLearnByUserId");
        loadMore(pull, list);
        // The failed load-more adds nothing to the first 20 rows.
        assertEquals(20, children(list.getExpandableListAdapter()));
        loadMore(pull, list);
        // The next load-more brings every one of the 25 files, so the failed page was requested
        // again.
        assertTrue(recentTitles(list).containsAll(Arrays.asList(files)));

        // a failed refresh leaves an empty list that lays out and scrolls
        server("StubServer", "failNext", "/psmcapi/api/v1.0/StudyLearn/GetStudyLearnByUserId");
        refresh(pull, list);
        // Scrolling an empty list to position 30 must still let layout finish.
        list.setSelection(30);
        waitFor(() -> !list.isLayoutRequested());
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_study_nearly_empty).getVisibility());
    }

    @Test
    public void rebuiltStudyTabShowsItsPagesAgain() throws Exception {
        login("lisi", "654321");
        group("重建专题" + System.nanoTime(), null, unknownFiles(20));
        MainActivity main = start(MainActivity.class);
        click(main, R.id.research_study_rb);
        FragmentManager fm = main.getSupportFragmentManager();
        // the rebuild comes while the recent list's first request is still out
        while (main.findViewById(R.id.ex_listview_study_nearly) == null) shadowOf(getMainLooper()).runOneTask();
        Fragment tab = null;
        // The last fragment of type ResearchStudyFragment in the manager is taken.
        for (Fragment f : fm.getFragments()) if (f instanceof ResearchStudyFragment) tab = f;
        fm.beginTransaction().detach(tab).commitNow();
        fm.beginTransaction().attach(tab).commitNow();
        // the pages belong to the tab, so its rebuilt pager shows them again
        ExpandableListView list = tab.getView().findViewById(R.id.ex_listview_study_nearly);
        assertNotNull(list);
        waitFor(() -> list.getExpandableListAdapter() != null && children(list.getExpandableListAdapter()) > 0);
        // Exactly the first page of 20 is shown, not a doubled or empty list.
        assertEquals(20, children(list.getExpandableListAdapter()));
        main.findViewById(R.id.radio_study_title_all_course).performClick();
        // After the switch to all courses, the rebuilt header must show the add button.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.btn_study_title_window).getVisibility());
    }

    private static List<String> after(List<String> names, String first, int count) {
        // names.indexOf returns -1 when first is absent, and subList then throws; the end is
        // clipped to the list size, so after(list, x, 5) may return fewer than five names.
        int i = names.indexOf(first);
        return names.subList(i, Math.min(names.size(), i + count));
    }

    private static void toggle(ListView tree, String name) {
        // The click goes to the row's expand icon, not to the row itself.
        row(tree, names(tree).indexOf(name)).findViewById(R.id.image_study_all_course_state).performClick();
    }

    @Test
    public void allCourseTreeExpandsCollapsesAndOpens() throws Exception {
        login("lisi", "654321");
        long n = System.nanoTime();
        String a = "树A" + n, b = "树B" + n, c = "树C" + n, d = "树D" + n, e = "树E" + n;
        // The tree built here is a with children b and d, b with child e, and c as a second root;
        // only e holds a file.
        String aId = group(a, null);
        String bId = group(b, aId);
        group(c, null);
        group(d, aId);
        String eId = group(e, bId, "JYYJ202305003");

        ListView tree = allCourses(start(MainActivity.class));
        // every parent is followed by its subtree, in the server's order
        List<String> all = new ArrayList<>();
        for (Node node : StudyAllCourseFragment.mAllCourseNode) all.add(node.getName());
        // The node list is in pre-order, a, b, e, d, c, so each parent comes right before its
        // subtree.
        assertEquals(Arrays.asList(a, b, e, d, c), after(all, a, 5));
        // only the roots show at first
        assertEquals(Arrays.asList(a, c), after(names(tree), a, 2));
        // c has no children, so its expand icon is invisible.
        assertEquals(View.INVISIBLE, row(tree, names(tree).indexOf(c)).findViewById(R.id.image_study_all_course_state).getVisibility());

        toggle(tree, a);
        assertEquals(Arrays.asList(a, b, d, c), after(names(tree), a, 4));
        toggle(tree, b);
        assertEquals(Arrays.asList(a, b, e, d, c), after(names(tree), a, 5));
        // Collapsing a hides b, e and d, and opening it again shows e as well, so b's expanded
        // state is kept.
        toggle(tree, a);
        assertEquals(Arrays.asList(a, c), after(names(tree), a, 2));
        toggle(tree, a);
        assertEquals(Arrays.asList(a, b, e, d, c), after(names(tree), a, 5));

        int at = names(tree).indexOf(e);
        // e's count shows the one file it holds.
        assertEquals("1", ((TextView) row(tree, at).findViewById(R.id.text_all_course_root_count)).getText().toString());
        // Opening e passes its group id to the course screen.
        assertEquals(eId, openCourse(tree, e).getIntent().getStringExtra("groupId"));
    }

    /** The all-course page's "+" popup, then its create entry: the add-group dialog. */
    private static Dialog addDialog(MainActivity main) {
        View plus = main.findViewById(R.id.btn_study_title_window);
        assertEquals(View.VISIBLE, plus.getVisibility());
        // The plus button opens a popup, whose create entry closes it and shows the dialog.
        plus.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.rela_window_create).performClick();
        assertFalse(popup.isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths, for the header's layout
    public void newStudyGroupFromThePopup() {
        login("lisi", "654321");
        MainActivity main = start(MainActivity.class);
        ListView tree = allCourses(main);
        String name = "新专题" + System.nanoTime();
        // On the 320dp wide screen the 添加 button stands beside the radio group, not over it.
        View plus = main.findViewById(R.id.btn_study_title_window);
        // Positions are read only after layout settles.
        waitFor(() -> !plus.isLayoutRequested());
        assertTrue(plus.getLeft() >= main.findViewById(R.id.radio_group_study).getRight());

        Dialog dialog = addDialog(main);
        ((EditText) dialog.findViewById(R.id.add_group_et)).setText("   ");
        dialog.findViewById(R.id.add_group_sure_tv).performClick();
        assertTrue(ShadowToast.showedToast("专题名称不能为空"));
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.add_group_et)).setText(" " + name + " ");
        dialog.findViewById(R.id.add_group_sure_tv).performClick();
        assertFalse(dialog.isShowing());
        waitForToast("新建专题成功");
        waitFor(() -> names(tree).contains(name));

        dialog = addDialog(main);
        ((EditText) dialog.findViewById(R.id.add_group_et)).setText(name);
        dialog.findViewById(R.id.add_group_sure_tv).performClick();
        waitForToast("专题名已存在");
        // The duplicate is refused, and the tree holds the name exactly once.
        assertEquals(1, Collections.frequency(names(tree), name));
    }
}
