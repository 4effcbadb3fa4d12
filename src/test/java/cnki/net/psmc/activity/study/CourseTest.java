/*
 * Covers the research tab: the all-course tree, its search screen, and CourseDetailActivity's file
 * list with its order, type and label drop-downs and paging. Static helpers build server data
 * through RequestCenter. group makes a study group and adds files to it, and unknownFiles makes
 * unique file codes. Rows are read by building views straight from adapters (getView for ListView,
 * createViewHolder with bindViewHolder for RecyclerView), so rows off screen are read without
 * scrolling. Drop-down picks go through the latest PopupWindow. loadMore and drag send synthetic
 * touch sequences to the pull layout.
 */
package cnki.net.psmc.activity.study;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.MainActivity;
import cnki.net.psmc.activity.detail.DetailActivity;
import cnki.net.psmc.moudle.study.AddStudyResponseModel;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.treenode.Node;


import static cnki.net.psmc.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    /** n file codes the stand-in's data set does not know: their title is the code and they have no read url. */
    public static String[] unknownFiles(int n) {
        String[] out = new String[n];
        // The nanoTime prefix makes codes new on each run and the index suffix keeps them apart
        // within a call: n=2 gives NOFILE<t>-0 and NOFILE<t>-1, where t is read again on each
        // pass.
        for (int i = 0; i < n; i++) out[i] = "NOFILE" + System.nanoTime() + "-" + i;
        return out;
    }

    /** Makes a study group of the logged-in user (a root when parent is null) holding these files; returns its id. */
    public static String group(String name, String parent, String... files) throws Exception {
        // added starts as "" when there are no files, so the later wait passes without
        // addToSpecial; otherwise it is null until the reply comes.
        Object[] made = {null}, added = {files.length == 0 ? "" : null};
        RequestCenter.addStudyGroup(name, parent, into(made));
        waitFor(() -> made[0] != null);
        // The reply must be an AddStudyResponseModel; its studyGroupId is both the return value
        // and the target of addToSpecial.
        String id = ((AddStudyResponseModel) made[0]).data.studyGroupId;
        JSONArray json = new JSONArray();
        for (String f : files) {
            // Every file is posted with dbCode CJFD, tableCode T and fileSourceType 1, the values
            // later checked when a file opens by its codes.
            json.put(new JSONObject().put("fileCode", f).put("dbCode", "CJFD").put("tableCode", "T").put("fileSourceType", "1"));
        }
        if (files.length > 0) RequestCenter.addToSpecial(id, json.toString(), into(added));
        waitFor(() -> added[0] != null);
        return id;
    }

    static DisposeDataListener into(Object[] box) {
        return new DisposeDataListener() {
            @Override
            public void onSuccess(Object o) {
                box[0] = o;
            }

            @Override
            public void onFailure(Object o) {
                fail("request failed: " + o);
            }
        };
    }

    public static String day(int daysAgo) {
        // For daysAgo=2 this is the date two days before today in yyyy/MM/dd form, which matches
        // the file list's time column.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
    }

    /** MainActivity's research tab at its all-course page, once the tree has loaded. */
    public static ListView allCourses(MainActivity main) {
        click(main, R.id.research_study_rb);
        // The all-course button can be found only after the research tab has been shown, hence the
        // wait before clicking it.
        waitFor(() -> main.findViewById(R.id.radio_study_title_all_course) != null);
        click(main, R.id.radio_study_title_all_course);
        ListView tree = main.findViewById(R.id.list_view_all_course);
        waitFor(() -> tree.getAdapter() != null);
        return tree;
    }

    public static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Every item of the tree list is cast to Node, and the list of names keeps list order, so
        // indexOf gives a position for performItemClick.
        for (int i = 0; i < list.getCount(); i++) out.add(((Node) list.getItemAtPosition(i)).getName());
        return out;
    }

    public static View row(ListView list, int position) {
        // A fresh row view is built with no convertView; it is not attached to the list, but
        // clicks on its children still reach the listeners the adapter set.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row of the all-course tree and opens the screen it starts. */
    public static CourseDetailActivity openCourse(ListView tree, String name) {
        int at = names(tree).indexOf(name);
        // at is -1 if the name is not in the list; the built row view is passed as the clicked
        // view.
        tree.performItemClick(row(tree, at), at, at);
        Intent next = nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(name, next.getStringExtra("title"));
        return start(CourseDetailActivity.class, next);
    }

    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        // View type 0 is used for every position, so this helper assumes an adapter with a single
        // row layout.
        RecyclerView.ViewHolder h = a.createViewHolder(list, 0);
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // A null adapter yields an empty list instead of throwing, so expect can keep waiting
        // until the adapter appears.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(R.id.text_course_item_title)).getText().toString());
        }
        return out;
    }

    /** Waits until the course list shows these titles in this order. */
    static void expect(RecyclerView list, String... titles) {
        try {
            waitFor(() -> titles(list).equals(Arrays.asList(titles)));
        } catch (AssertionError e) {
            // If the wait gives up, the same comparison is asserted again so that the failure
            // shows the expected and actual lists.
            assertEquals(Arrays.asList(titles), titles(list));
        }
    }

    /** Opens a drop-down with a tap on this view and picks its row at index. */
    static void pick(CourseDetailActivity d, int viewId, int listId, int index) {
        click(d, viewId);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((LinearLayout) popup.getContentView().findViewById(listId)).getChildAt(index).performClick();
        // Picking an entry must close the popup.
        assertFalse(popup.isShowing());
    }

    /** Taps the label choice: the label window opens; returns its rows. */
    static LinearLayout marks(CourseDetailActivity d) {
        click(d, R.id.text_course_detail_mark);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.course_mark_list);
    }

    static List<String> texts(LinearLayout rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) out.add(((TextView) rows.getChildAt(i)).getText().toString());
        return out;
    }

    /** A finger drags up from the bottom of the list: the pull layout loads the next page. */
    public static void loadMore(View pull, View list) {
        // A RecyclerView is moved by adapter position and any other AbsListView by selection, each
        // to its last item.
        if (list instanceof RecyclerView) ((RecyclerView) list).scrollToPosition(((RecyclerView) list).getAdapter().getItemCount() - 1);
        else ((AbsListView) list).setSelection(((AbsListView) list).getCount() - 1);
        // canScrollVertically(1) turns false once the list cannot move further down, so the drag
        // starts at the end.
        waitFor(() -> !list.canScrollVertically(1));
        drag(pull, list, 400, 380, 100);
    }

    /** A finger goes down at y0, moves to y1 and y2 and lifts there; waits until the list is back in place. */
    public static void drag(View pull, View list, float y0, float y1, float y2) {
        long t = SystemClock.uptimeMillis();
        // The last y is repeated so the finger lifts where the final move ended; loadMore's 400,
        // 380, 100 makes a 300 px drag upward.
        float[] ys = {y0, y1, y2, y2};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
        waitFor(() -> list.getTranslationY() == 0);
    }

    @Test
    public void treeSearchHighlightsMatchesAndOpensCourse() {
        login("zhangsan", "123456");
        MainActivity main = start(MainActivity.class);
        ListView tree = allCourses(main);
        click(main, R.id.text_study_all_course_search);
        Intent next = nextStarted();
        assertEquals(CourseSearchActivity.class.getName(), next.getComponent().getClassName());
        CourseSearchActivity s = start(CourseSearchActivity.class, next);
        ListView list = s.findViewById(R.id.list_view_search_course);
        EditText box = s.findViewById(R.id.edit_study_all_course_search);

        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(ShadowToast.showedToast("搜索关键字不能为空"));
        // A blank query gives a toast and leaves the result list without an adapter.
        assertNull(list.getAdapter());

        box.setText("学习");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("我的研究", "人工智能", "深度学习专题"), names(list));
        // Row 2 is 深度学习专题, and its first colour span must cover exactly 学习.
        Spanned title = (Spanned) ((TextView) row(list, 2).findViewById(R.id.text_study_course_search_title)).getText();
        ForegroundColorSpan span = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        assertEquals("学习", title.subSequence(title.getSpanStart(span), title.getSpanEnd(span)).toString());

        // A second search starts again from the whole tree.
        type(s, R.id.edit_study_all_course_search, "教育");
        click(s, R.id.btn_study_all_course_search);
        // Only the 教育 results remain, so the rows from the 学习 search were replaced rather than
        // added to.
        assertEquals(Arrays.asList("我的研究", "教育技术"), names(list));
        // a search without matches shows no rows of the last one
        type(s, R.id.edit_study_all_course_search, "量子纠缠");
        click(s, R.id.btn_study_all_course_search);
        assertEquals(View.VISIBLE, s.findViewById(R.id.text_search_course_empty).getVisibility());
        // A query with no match shows the empty text and removes the adapter, so no earlier rows
        // remain.
        assertNull(list.getAdapter());
        type(s, R.id.edit_study_all_course_search, "教育");
        click(s, R.id.btn_study_all_course_search);
        assertEquals(View.GONE, s.findViewById(R.id.text_search_course_empty).getVisibility());
        row(list, 1).findViewById(R.id.rela_study_course_search_item).performClick();
        next = nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("教育技术", next.getStringExtra("title"));
        // The groupId extra must be the id of the Node at row 1.
        assertEquals(((Node) list.getItemAtPosition(1)).getId(), next.getStringExtra("groupId"));

        // the searches left the course tree as it was
        int root = names(tree).indexOf("我的研究");
        row(tree, root).findViewById(R.id.image_study_all_course_state).performClick();
        // Tapping the root's state icon must show its children in their usual order, unaffected by
        // the filtering on the search screen.
        assertEquals(Arrays.asList("我的研究", "教育技术", "人工智能"), names(tree).subList(root, root + 3));
    }

    @Test
    public void courseFilesByOrderTitleAndLabel() {
        login("zhangsan", "123456");
        MainActivity main = start(MainActivity.class);
        ListView tree = allCourses(main);
        // The root is opened first so that 教育技术 appears in the tree list and openCourse can find
        // it.
        row(tree, names(tree).indexOf("我的研究")).findViewById(R.id.image_study_all_course_state).performClick();
        CourseDetailActivity d = openCourse(tree, "教育技术");
        RecyclerView list = d.findViewById(R.id.recycler_view_course_detail);
        String a = "深度学习视域下的课堂教学模式重构研究", b = "在线学习投入度的影响因素及提升策略",
                c = "混合式学习环境中的协作学习设计", e = "初中数学在线学习平台的设计与实现";
        // importance first (scores 5, 4, 3, 2), with the day each was last studied
        expect(list, a, c, b, e);
        // The first row's time column shows the date two days ago.
        assertEquals(day(2), ((TextView) row(list, 0).findViewById(R.id.text_course_item_time)).getText().toString());

        // Entry 1 of the order drop-down switches to 时间 and reorders the files.
        pick(d, R.id.text_course_detail_order, R.id.detail_type_list, 1);
        assertEquals("时间", ((TextView) d.findViewById(R.id.text_course_detail_order)).getText().toString());
        expect(list, a, b, c, e);

        // title search; the box refuses characters other than letters, digits, _ and -
        EditText box = d.findViewById(R.id.edit_course_detail_search);
        box.setText("在线 学习");
        // Text containing a space is rejected whole: the box stays empty and a "非法字符" toast
        // appears.
        assertEquals("", box.getText().toString());
        assertTrue(ShadowToast.showedToast("非法字符"));
        box.setText("在线");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only files whose title contains 在线 remain, still in time order.
        expect(list, b, e);

        // by label: the mark window lists the group's labels
        pick(d, R.id.text_course_detail_type, R.id.detail_type_list, 1);
        assertEquals(View.VISIBLE, d.findViewById(R.id.text_course_detail_mark).getVisibility());
        LinearLayout marks = marks(d);
        assertEquals(Arrays.asList("全部", "核心素养", "教学改革"), texts(marks));
        marks.getChildAt(2).performClick();
        assertEquals("教学改革", ((TextView) d.findViewById(R.id.text_course_detail_mark)).getText().toString());
        // Choosing the third label, 教学改革, leaves only files a and b.
        expect(list, a, b);

        row(list, 0).findViewById(R.id.course_layout).performClick();
        Intent detail = nextStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // A file with a read url opens DetailActivity with readUrl holding its filename parameter.
        assertTrue(detail.getStringExtra("readUrl").contains("filename=JYYJ202305003&"));
    }

    @Test
    public void courseFilesPageByTwentyAndOpenByCodes() throws Exception {
        login("lisi", "654321");
        String name = "分页专题" + System.nanoTime();
        // 25 files make one full page of 20 and a second page of 5.
        String[] files = unknownFiles(25);
        // The last code sits on the second page and shows its code as its title.
        String unknown = files[24];
        group(name, null, files);
        CourseDetailActivity d = openCourse(allCourses(start(MainActivity.class)), name);
        RecyclerView list = d.findViewById(R.id.recycler_view_course_detail);
        View pull = d.findViewById(R.id.pull_to_refresh_course_detail);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        // a failed load-more leaves page 2 to the next one
        server("StubServer", "failNext", "/psmcapi/api/v1.0/StudyLearn/GetStudyLearn");
        // The server helper is told to fail the next GetStudyLearn call, so this load-more keeps
        // 20 rows; the next one gets page 2 (25 rows), and a third finds nothing more.
        loadMore(pull, list);
        assertEquals(20, list.getAdapter().getItemCount());
        loadMore(pull, list);
        assertEquals(25, list.getAdapter().getItemCount());
        loadMore(pull, list);
        assertEquals(25, list.getAdapter().getItemCount());

        // a file without a read url opens by its codes
        int at = titles(list).indexOf(unknown);
        row(list, at).findViewById(R.id.course_layout).performClick();
        Intent detail = nextStarted();
        assertEquals(unknown, detail.getStringExtra("filename"));
        assertEquals("CJFD", detail.getStringExtra("dbcode"));
        assertEquals("1", detail.getStringExtra("fileSourceType"));

        // the label window, once made, shows labels the group gets later
        pick(d, R.id.text_course_detail_type, R.id.detail_type_list, 1);
        LinearLayout marks = marks(d);
        // A new group has no labels yet, so only 全部 is listed.
        assertEquals(Collections.singletonList("全部"), texts(marks));
        String label = "标签" + System.nanoTime();
        Object[] added = {null};
        // The label is added on the server after the label window has already been built.
        RequestCenter.addLabel("CJFD", unknown, "1", label, "T", unknown, into(added));
        waitFor(() -> added[0] != null);
        marks.getChildAt(0).performClick();
        // The window is reopened after picking 全部 and must now list the new label too.
        waitFor(() -> texts(marks(d)).equals(Arrays.asList("全部", label)));
    }
}
