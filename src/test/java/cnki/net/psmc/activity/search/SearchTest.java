/*
 * Exercises the home search screen. Helpers open SearchActivity from MainActivity, type and submit
 * queries, fetch rows by scrolling until their holder exists, and page through results with
 * synthetic drags. The tests read the activity's own data list and compare it with the rows, so
 * both the list and its display are checked. settle is the wait after every request: it ends on an
 * expected toast, or when the latest dialog is absent or hidden. The expert test hands its result
 * intent back with receiveResult. The study-group test creates its group through RequestCenter
 * under a nanoTime-based name, so each run gets a new group.
 */
package cnki.net.psmc.activity.search;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.MainActivity;
import cnki.net.psmc.activity.detail.DetailActivity;
import cnki.net.psmc.activity.login.LoginActivity;
import cnki.net.psmc.moudle.search.SearchMoudle;
import cnki.net.psmc.moudle.study.AllCourseModel;
import cnki.net.psmc.moudle.study.CourseItemModel;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.treenode.Node;
import cnki.net.psmc.view.SpecialDialog;

import static cnki.net.psmc.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The home tab's search box opens SearchActivity. */
    static SearchActivity openFromHome() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.search_layout);
        Intent next = nextStarted();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        return start(SearchActivity.class, next);
    }

    /** Types into the box and presses the keyboard's search key; waits for the reply when one comes. */
    static void search(SearchActivity s, String text, String toast) {
        // Earlier toasts are cleared so that showedToast in settle cannot match one left by a
        // previous search, such as the same empty-input prompt.
        ShadowToast.reset();
        type(s, R.id.contribute_content_et, text);
        ((EditText) s.findViewById(R.id.contribute_content_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(toast);
    }

    /** Waits until the progress dialog of a request is gone (or the toast has shown). */
    static void settle(final String toast) {
        // With no toast expected, the wait also passes when no dialog was ever shown, because
        // getLatestDialog is then null.
        waitFor(() -> toast != null ? ShadowToast.showedToast(toast)
                : ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    static View row(SearchActivity s, int position) {
        RecyclerView list = s.findViewById(R.id.search_recycleview);
        // A RecyclerView only holds view holders for rows it has laid out.
        // findViewHolderForAdapterPosition stays null for an off-screen position until the scroll
        // has been laid out, hence the wait.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger drags up from the bottom of the list: the pull layout loads the next page. */
    static void loadMore(SearchActivity s) {
        // The last loaded row is brought on screen first, so the drag starts with the list at its
        // end.
        row(s, s.data.size() - 1);
        View pull = s.findViewById(R.id.search_pullto_refresh);
        long t = SystemClock.uptimeMillis();
        // Four events 10 ms apart at x=100: down at y=400, a small move to 380, a long move to 100
        // (300 px up in all), then up at 100.
        float[] ys = {400, 380, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
        settle(null);
    }

    static List<String> titles(SearchActivity s) {
        List<String> out = new ArrayList<>();
        // Both marks are removed so that titles compare with plain row text; for example,
        // "基于###深度$$$学习" becomes "基于深度学习".
        for (SearchMoudle m : s.data) out.add(m.Title.replace("###", "").replace("$$$", ""));
        return out;
    }

    @Test
    public void titleSearchPagesSortsAndSwitchesTabs() {
        SearchActivity s = openFromHome();
        // Two spaces count as empty input, so only the prompt toast appears and no request is
        // awaited.
        search(s, "  ", "请输入内容");

        search(s, "的", null);
        // The first page of results for "的" holds 15 entries.
        assertEquals(15, s.data.size());
        TextView title = row(s, 0).findViewById(R.id.search_title);
        // The shown text equals the stripped title, so the ### and $$$ marks never reach the
        // screen.
        assertEquals(titles(s).get(0), title.getText().toString());
        Spanned marked = (Spanned) title.getText();
        // The first colour span in the title must cover exactly the query "的".
        ForegroundColorSpan span = marked.getSpans(0, marked.length(), ForegroundColorSpan.class)[0];
        assertEquals("的", marked.subSequence(marked.getSpanStart(span), marked.getSpanEnd(span)).toString());
        // A title with a lone '#' and no "$$$" after it is shown as it is.
        s.data.get(0).Title = "C# 程序设计";
        ((RecyclerView) s.findViewById(R.id.search_recycleview)).getAdapter().notifyItemChanged(0);
        waitFor(() -> "C# 程序设计".equals(((TextView) row(s, 0).findViewById(R.id.search_title)).getText().toString()));
        // Keyword tags are 12sp.
        TextView tag = (TextView) ((ViewGroup) row(s, 0).findViewById(R.id.flow_layout)).getChildAt(0);
        // 12sp is turned into pixels with scaledDensity; at a scaledDensity of 2.0 that is 24 px,
        // with 0.5 px allowed either way.
        assertEquals(12 * s.getResources().getDisplayMetrics().scaledDensity, tag.getTextSize(), 0.5f);

        loadMore(s);
        // The second page adds one entry, 15 + 1 = 16, and the set of titles has 16 members, so no
        // entry repeats across pages.
        assertEquals(16, s.data.size());
        assertEquals(16, new HashSet<>(titles(s)).size());

        // Newest first starts again at the first page.
        s.findViewById(R.id.newest_tv).performClick();
        settle(null);
        assertEquals(15, s.data.size());
        // Each Date must compare greater than or equal to the next one, so the list never gets
        // newer further down.
        for (int i = 1; i < s.data.size(); i++) assertTrue(s.data.get(i - 1).Date.compareTo(s.data.get(i).Date) >= 0);

        // A tab (期刊) after paging starts again at the first page, with that database only.
        loadMore(s);
        RecyclerView tabs = s.findViewById(R.id.tab_recycleview);
        waitFor(() -> tabs.findViewHolderForAdapterPosition(1) != null);
        View tab = tabs.findViewHolderForAdapterPosition(1).itemView;
        // The tab at adapter position 1 (期刊) is chosen by clicking its inner layout view rather
        // than the item view itself.
        tab.findViewById(R.id.layout).performClick();
        settle(null);
        // After two loaded pages, the filtered list holds only 9 entries from the first page, and
        // every entry carries the CJFD DbCode.
        assertEquals(9, s.data.size());
        for (SearchMoudle m : s.data) assertEquals("CJFD", m.DbCode);

        search(s, "量子纠缠", "数据为空");
        // A search with no hits gives the "数据为空" toast and hides the result list.
        assertEquals(View.GONE, s.findViewById(R.id.search_recycleview).getVisibility());
    }

    @Test
    public void expertSearchRowsChecksAndResults() {
        SearchActivity s = openFromHome();
        search(s, "的", null);
        loadMore(s);
        s.findViewById(R.id.expert_search_tv).performClick();
        Intent next = nextStarted();
        ExpertSearchActivity e = start(ExpertSearchActivity.class, next);
        LinearLayout rows = e.findViewById(R.id.content_view_layout);
        // The container holds three condition rows plus one more child, which is the +1 in every
        // count below.
        assertEquals(3 + 1, rows.getChildCount());

        click(e, R.id.add_iv);
        click(e, R.id.add_iv);
        // From 3 rows, the first add reaches 4 and the second only shows the cap toast.
        assertEquals("最多添加4项", ShadowToast.getTextOfLatestToast());
        assertEquals(4 + 1, rows.getChildCount());
        // Three deletes take 4 rows down to 1, and the fourth delete is refused with a toast.
        for (int i = 0; i < 3; i++) click(e, R.id.delete_iv);
        click(e, R.id.delete_iv);
        assertEquals("至少留一项", ShadowToast.getTextOfLatestToast());
        assertEquals(1 + 1, rows.getChildCount());
        click(e, R.id.add_iv);
        // Rows are rebuilt to three, because Row below picks rows by child index 1 and 2.
        click(e, R.id.add_iv);

        click(e, R.id.search_tv);
        // With every term blank, the search shows this prompt and does not finish the screen.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        // Row 0 stays blank; row 1: 作者 刘洋; row 2: 或者 题名 湿地.
        Row r1 = new Row(rows, 1), r2 = new Row(rows, 2);
        r1.term("刘洋");
        click(e, R.id.search_tv);
        // A term with no field chosen is refused with the condition prompt.
        assertEquals("请选择搜索的条件", ShadowToast.getTextOfLatestToast());
        r1.field("作者");
        r2.term("湿地");
        r2.field("题名");
        r2.connector(R.id.or_tv);
        click(e, R.id.search_tv);

        // Result code 2000 carries "field eq term" pairs joined by the chosen connector, with
        // blank row 0 left out: 作者 gives Creator and 题名 gives Title, which yields "Creator eq 刘洋
        // or Title eq 湿地".
        assertEquals(2000, shadowOf(e).getResultCode());
        Intent result = shadowOf(e).getResultIntent();
        assertEquals("Creator eq 刘洋 or Title eq 湿地", result.getStringExtra("expert_content"));
        // receiveResult delivers the result to SearchActivity as if ExpertSearchActivity had
        // finished, matching the request by the intent that started it.
        shadowOf(s).receiveResult(next, 2000, result);
        settle(null);
        assertEquals(6, s.data.size());
        assertTrue(titles(s).contains("基于深度学习的中文文本情感分析方法研究"));
        assertTrue(titles(s).contains("守护湿地生态 共建美丽中国"));
    }

    /** One row of the expert screen: connector, term, field. */
    static class Row {
        final ViewGroup row;

        /**
         * Child 0 of the row is the connector, child 1 the term EditText and child 2 the field
         * chooser; every method depends on this order.
         */
        Row(ViewGroup rows, int i) {
            row = (ViewGroup) rows.getChildAt(i);
        }

        void term(String text) {
            ((EditText) row.getChildAt(1)).setText(text);
        }

        void connector(int id) {
            row.getChildAt(0).performClick();
            // The connector tap opens a dialog, and the choice with this id is clicked inside the
            // latest dialog.
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
        }

        void field(String label) {
            row.getChildAt(2).performClick();
            ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.search_listview);
            // Every entry equal to the label is clicked through a row view built by the adapter
            // for that position, not through a laid-out child of the ListView.
            for (int i = 0; i < lv.getCount(); i++) {
                if (label.equals(lv.getItemAtPosition(i))) {
                    lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv).performClick();
                }
            }
            // The chosen label must then show in the view with id 3000 inside the field chooser.
            assertEquals(label, ((TextView) row.getChildAt(2).findViewById(3000)).getText().toString());
        }
    }

    @Test
    public void openingAResultNeedsLogin() {
        SearchActivity s = openFromHome();
        search(s, "湿地", null);
        // With no user logged in, tapping a result starts LoginActivity instead of the detail
        // screen.
        row(s, 0).findViewById(R.id.content_layout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login("zhangsan", "123456");
        for (int i = 0; i < 2; i++) {
            SearchMoudle m = s.data.get(i);
            row(s, i).findViewById(R.id.content_layout).performClick();
            Intent detail = nextStarted();
            assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(m.FileName, detail.getStringExtra("filename"));
            assertEquals(m.TableName, detail.getStringExtra("tablename"));
            assertEquals(m.DbCode, detail.getStringExtra("dbcode"));
            // All three codes must be non-empty, so the equal extras above cannot pass merely by
            // both being empty.
            assertFalse(m.FileName.isEmpty() || m.TableName.isEmpty() || m.DbCode.isEmpty());
        }
    }

    @Test
    public void tickedResultsJoinAStudyGroup() {
        login("zhangsan", "123456");
        String name = "检索专题" + System.nanoTime();
        final boolean[] made = {false};
        // The group is created on the server before the screen opens, and the made flag is waited
        // on.
        RequestCenter.addStudyGroup(name, null, listener(o -> made[0] = true));
        waitFor(() -> made[0]);

        SearchActivity s = openFromHome();
        search(s, "湿地", null);
        row(s, 0).findViewById(R.id.select_iv_layout).performClick();
        row(s, 2).findViewById(R.id.select_iv_layout).performClick();
        // Ticking rows 0 and 2 marks exactly those entries and leaves row 1 unmarked.
        assertTrue(s.data.get(0).isSelected && s.data.get(2).isSelected && !s.data.get(1).isSelected);
        // Ticking shows a popup window, read here as the application's latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        popup.getContentView().findViewById(R.id.add_to_special_tv).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SpecialDialog);
        ListView tree = ShadowDialog.getLatestDialog().findViewById(R.id.special_dialog_lv);
        int at = -1;
        for (int i = 0; i < tree.getCount(); i++) {
            // The last node with the group's name wins; at stays -1 when the name is missing.
            if (name.equals(((Node) tree.getItemAtPosition(i)).getName())) at = i;
        }
        tree.performItemClick(null, at, at);
        waitForToast("添加到专题成功");
        assertFalse(popup.isShowing());
        // A successful add closes the popup and clears the ticks on the entries.
        assertFalse(s.data.get(0).isSelected);

        final CourseItemModel[] group = {null};
        // The server's course list is read back, and the group with the new name must hold the 2
        // ticked files.
        RequestCenter.getAllCourse(listener(o -> {
            for (CourseItemModel c : ((AllCourseModel) o).data) if (name.equals(c.groupName)) group[0] = c;
        }));
        waitFor(() -> group[0] != null);
        assertEquals(2, group[0].fileNum);
    }

    interface Reply {
        void on(Object o);
    }

    /**
     * Turns a Reply lambda into a DisposeDataListener; any failure ends the test through fail with
     * the reply in the message.
     */
    static DisposeDataListener listener(Reply reply) {
        return new DisposeDataListener() {
            @Override
            public void onSuccess(Object o) {
                reply.on(o);
            }

            @Override
            public void onFailure(Object o) {
                fail("request failed: " + o);
            }
        };
    }
}
