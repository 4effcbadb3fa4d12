/*
 * Robolectric tests of the document reader. The helpers open a document the way the main list does
 * (one readUrl) or the way a search does (file, table and dbcode extras). They reach the page's
 * JavaScript bridge through the WebView shadow, select drawer tabs by their fragment's "type"
 * argument, and advance the paused main looper. The tests cover loading the page over https, link
 * routing, the minute-by-minute check-in panel, copying, excerpts and notes from a selection, the
 * drawer lists and locating rows, catalog refreshes, cookies sent for note images, adding a
 * document to a course, and notes with photos. Server replies arrive on other threads, so most
 * checks poll with waitFor or let the looper run.
 */
package cnki.net.psmc.activity.detail;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.net.cnki.wrllibrary.util.choosePhoto.entity.PhotoEntry;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import cnki.net.psmc.R;
import cnki.net.psmc.fragment.detail.FragmentDetaiFactory;
import cnki.net.psmc.util.treenode.Node;
import cnki.net.psmc.view.DetailWebView;
import cnki.net.psmc.view.KeyMapDailog;
import cnki.net.psmc.view.SpecialDialog;

import static cnki.net.psmc.TestSupport.login;
import static cnki.net.psmc.TestSupport.nextStarted;
import static cnki.net.psmc.TestSupport.start;
import static cnki.net.psmc.TestSupport.waitFor;
import static cnki.net.psmc.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader (DetailActivity): page, check-in, selection actions, notes with photos, courses, drawer. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * The catalog has three entries: a level-1 title and two level-2 sections. The drawer indents
     * level 2 by four spaces, which is why rows read "    摘要".
     */
    static final String CATALOG = "[{\"Id\":\"title\",\"CataTitle\":\"T\",\"Level\":1},"
            + "{\"Id\":\"abstract\",\"CataTitle\":\"摘要\",\"Level\":2},{\"Id\":\"keywords\",\"CataTitle\":\"关键词\",\"Level\":2}]";

    static String readUrl(String file, String table) {
        // The dbcode is always CJFD here. A search-style open passes CJFDALL instead, and the
        // reader must reduce it to CJFD.
        return "http://x.reader.example/read/readonline.ashx?filename=" + file + "&tablename=" + table
                + "&dbcode=CJFD&fileSourceType=1";
    }

    /** Opens a document as the main list does (its readUrl). */
    static DetailActivity open(String file, String table) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("readUrl", readUrl(file, table));
        return start(DetailActivity.class, intent);
    }

    /** Opens a document as a search result does: file name, table and database (CJFDALL is read as CJFD). */
    static DetailActivity openFromSearch(String file, String table) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("filename", file);
        intent.putExtra("tablename", table);
        intent.putExtra("dbcode", "CJFDALL");
        return start(DetailActivity.class, intent);
    }

    static WebView web(DetailActivity a) {
        return (WebView) a.findViewById(R.id.detail_wv);
    }

    /** The bridge the page's script calls (window.psmcBridge). */
    static DetailWebView.JsBridge bridge(DetailActivity a) {
        // The bridge object is the one the reader registered on the WebView under
        // DetailWebView.JS_NAME, so calls on it act as the page's script would.
        return (DetailWebView.JsBridge) shadowOf(web(a)).getJavascriptInterface(DetailWebView.JS_NAME);
    }

    /** Selects a drawer tab and returns its list, laid out. */
    static RecyclerView tab(DetailActivity a, int index, String type) {
        ((TabLayout) a.findViewById(R.id.detail_tablayout)).getTabAt(index).select();
        // The fragment is found before the looper idles; the idle then lets the selected tab lay
        // out its list, so rows can be read through getChildAt.
        Fragment f = factory(a, type);
        idle();
        return (RecyclerView) f.getView().findViewById(R.id.detail_factory_recycleview);
    }

    /** The drawer tab's fragment. */
    static FragmentDetaiFactory factory(DetailActivity a, String type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by their "type" argument (目录, 笔记, 文摘). If no fragment has the
            // type, an AssertionError naming it is thrown.
            if (type.equals(f.getArguments().getString("type"))) return (FragmentDetaiFactory) f;
        }
        throw new AssertionError(type);
    }

    static void idle() {
        // This advances the paused main looper's clock by 100 ms and runs every task that falls
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets a reply that changes nothing arrive. */
    static void settle() {
        // Ten rounds of a 100 ms real sleep plus a 100 ms looper idle give about one second of
        // both wall and looper time, enough for a background reply that leaves nothing visible to
        // wait for.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void readerPageLoadsAndUnsubscribedDocumentShowsItsToast() throws Exception {
        login("zhangsan", "123456");
        // The WebView never loads a page under Robolectric; getLastLoadedUrl only reports which
        // address the reader asked for.
        String url = shadowOf(web(open("JYYJ202305003", "CJFDLAST2023"))).getLastLoadedUrl();
        // The access token (LID) goes over https only.
        assertTrue(url, url.startsWith(readUrl("JYYJ202305003", "CJFDLAST2023").replace("http:", "https:")
                + "&devtype=android&LID="));
        // The address is fetched for real, and the \A delimiter makes Scanner return the whole
        // body as one token.
        assertTrue(new Scanner(fetch(url).getInputStream(), "UTF-8").useDelimiter("\\A").next()
                .contains("深度学习视域下的课堂教学模式重构研究"));

        WebView web = web(openFromSearch("XXHJ202007014", "CJFDLAST2020"));
        url = shadowOf(web).getLastLoadedUrl();
        // The CJFDALL passed by openFromSearch must come out as dbcode=CJFD.
        assertTrue(url, url.startsWith("https://x.reader.example/") && url.contains("filename=XXHJ202007014")
                && url.contains("dbcode=CJFD&"));
        // The renderer follows the reader's redirect and asks the client about the new address.
        HttpURLConnection c = fetch(url);
        // Redirects are not followed (see fetch), so the 302 and its Location header can be read
        // here.
        assertEquals(302, c.getResponseCode());
        // The redirect target is handed to the client's shouldInterceptRequest, as the renderer
        // would do, and that is what raises the not-subscribed toast.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, c.getHeaderField("Location"));
        waitForToast("贵单位没有订购该产品，请您与贵单位管理员联系订购。");
    }

    static HttpURLConnection fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        return c;
    }

    @Test
    public void outsideLinksOpenInTheBrowserAndReaderLinksInTheReader() {
        login("zhangsan", "123456");
        WebView web = web(open("JYYJ202305003", "CJFDLAST2023"));
        String outside = "https://www.example.org/paper.html";
        // An address outside the reader goes to an ACTION_VIEW intent and is not loaded in the
        // WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outside);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(outside, browser.getDataString());
        assertTrue(!outside.equals(shadowOf(web).getLastLoadedUrl()));
        String reader = readUrl("XDJY201910006", "CJFDLAST2019");
        // A reader address, by contrast, loads in the same WebView with no intent started.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, reader);
        assertEquals(reader, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void checkInEveryMinuteShowsThePanelForTheDaysFirstOnly() {
        login("zhangsan", "123456");
        DetailActivity a = open("DDJY202211008", "CJFDLAST2022");
        final View panel = a.findViewById(R.id.pnl_check);
        // Sixty seconds of looper time reach the first minute's check-in; that day's first
        // check-in shows the panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        // Three seconds later the panel is gone again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, panel.getVisibility());
        // The next minute's check-in is not the day's first, so the panel stays hidden. settle()
        // is used because there is no visible change to wait for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        settle();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void selectionCopiesExcerptsAndOpensTheNoteBox() {
        login("zhangsan", "123456");
        DetailActivity a = open("JYYJ202305003", "CJFDLAST2023");
        // The JSON has the shape the selection script sends: menuType picks the action and
        // isSuccess reports whether the page could act.
        bridge(a).onSelect("{\"menuType\":\"copy\",\"quote\":\"课堂教学模式\",\"isSuccess\":true}");
        waitForToast("添加到剪贴板成功");
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("课堂教学模式", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // The excerpt list is loaded before anything is added, so the new excerpt can be checked
        // at the top of a list that is already showing.
        final RecyclerView excerpts = tab(a, 2, "文摘");
        waitFor(() -> excerpts.getAdapter() != null && excerpts.getAdapter().getItemCount() > 0);
        // The nanoTime suffix keeps the text distinct from excerpts stored by earlier runs on the
        // same server.
        String text = "文摘" + System.nanoTime();
        bridge(a).onSelect("{\"menuType\":\"excerpt\",\"isSuccess\":true,\"Content\":\"<p>" + text + "</p>\"}");
        waitForToast("添加到文摘成功");
        idle();
        // The <p> markup is stripped, and the new excerpt is the first row.
        assertEquals(text, text(excerpts.getChildAt(0), R.id.abstract_content_tv));
        bridge(a).onSelect("{\"menuType\":\"excerpt\",\"isSuccess\":false}");
        waitForToast("添加到文摘失败");

        // When isSuccess is false, the page's failMsg is shown as the toast.
        bridge(a).onSelect("{\"menuType\":\"note\",\"isSuccess\":false,\"failMsg\":\"请先选择文字\"}");
        waitForToast("请先选择文字");
        bridge(a).onSelect(noteSelection("JYYJ202305003", "CJFDLAST2023"));
        // A successful note selection opens the note box as a dialog fragment tagged "dialog".
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") instanceof KeyMapDailog);
    }

    @Test
    public void noteIconWithNothingSelectedAsksForASelection() {
        login("zhangsan", "123456");
        DetailActivity a = openFromSearch("JYYJ202305003", "CJFDLAST2023");
        a.findViewById(R.id.detail_share_iv).performClick();
        waitForToast("请先选择文字");
        idle();
        // With nothing selected, the note icon only shows the toast, and no dialog is added.
        assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /** What DetailWebView's selection script hands over for 笔记: the quoted span and the page's document. */
    static String noteSelection(String file, String table) {
        // The offsets 3 to 7 cover the four characters of the quote in the "abstract" paragraph;
        // the nested note object repeats them with a SectionId.
        return "{\"menuType\":\"note\",\"quote\":\"课堂教学\",\"Content\":\"课堂教学\",\"isSuccess\":true,\"failMsg\":\"\","
                + "\"startoffset\":3,\"endoffset\":7,\"paraid\":\"abstract\",\"fileCode\":\"" + file + "\",\"dbCode\":\"CJFD\","
                + "\"tableName\":\"" + table + "\",\"fsType\":\"1\",\"note\":{\"Quote\":\"课堂教学\",\"StartOffset\":3,"
                + "\"EndOffset\":7,\"ParagraphId\":\"abstract\",\"SectionId\":\"abstract\",\"type\":1}}";
    }

    @Test
    public void drawerTabsListCatalogNotesAndExcerptsAndLocateRows() {
        login("zhangsan", "123456");
        DetailActivity a = open("ZGDJ202103012", "CJFDLAST2021");
        // renderData hands over the catalog, the notes and a title. The one note's SectionId
        // "keywords" is what its row must locate later.
        bridge(a).renderData(CATALOG, "[{\"Id\":\"n1\",\"Quote\":\"教学交互\",\"Content\":\"<p>问卷维度</p>\","
                + "\"SectionId\":\"keywords\",\"CreateTime\":\"2024-01-01 10:00:00\"}]", "T");
        idle();
        a.findViewById(R.id.detail_menu_iv).performClick();
        // The drawer slides in as frames are drawn, which Robolectric does not do: one frame, a second on.
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.detail_drawer_layout);
        // One second of looper time plus computeScroll replaces the animation frames, so the
        // drawer finishes opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        RecyclerView catalog = tab(a, 0, "目录");
        assertEquals(3, catalog.getAdapter().getItemCount());
        assertEquals("    摘要", text(catalog.getChildAt(1), R.id.menu_tv));
        catalog.getChildAt(1).performClick();
        // Clicking a catalog row evaluates locatingAnchor with that row's Id.
        assertEquals("javascript:window.app.locatingAnchor(\"abstract\")", shadowOf(web(a)).getLastEvaluatedJavascript());

        RecyclerView notes = tab(a, 1, "笔记");
        assertEquals("教学交互", text(notes.getChildAt(0), R.id.quote_tv));
        assertEquals("问卷维度", text(notes.getChildAt(0), R.id.note_item_text));
        notes.getChildAt(0).performClick();
        // A note row locates its SectionId, here "keywords", not its own Id.
        assertEquals("javascript:window.app.locatingAnchor(\"keywords\")", shadowOf(web(a)).getLastEvaluatedJavascript());

        final RecyclerView excerpts = tab(a, 2, "文摘");
        waitFor(() -> excerpts.getAdapter() != null && excerpts.getAdapter().getItemCount() > 0);
        idle();
        // This excerpt comes from the server's stored data for the document, not from anything the
        // test added.
        assertEquals("人工智能技术为个性化学习提供了数据、算法和环境支撑", text(excerpts.getChildAt(0), R.id.abstract_content_tv));
    }

    @Test
    public void catalogRefreshesShowTheirOwnRowsAndParagraphNotesWorkBeforeAnyNote() {
        login("zhangsan", "123456");
        DetailActivity a = open("ZGDJ202103012", "CJFDLAST2021");
        // A paragraph's note mark followed before the page handed over any note.
        WebView web = web(a);
        // The filterParaNote link arrives before renderData has passed any notes. The paragraph
        // list must still be set up, and empty.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://x.reader.example/read/readonline.ashx"
                + "?menuType=filterParaNote&id=abstract");
        idle();
        RecyclerView paragraph = (RecyclerView) factory(a, "笔记").getView().findViewById(R.id.detail_factory_paragh_recycleview);
        assertEquals(0, paragraph.getAdapter().getItemCount());

        RecyclerView catalog = tab(a, 0, "目录");
        FragmentDetaiFactory f = factory(a, "目录");
        // The false argument marks the page catalog, a JSON array with Level fields. The true
        // calls below pass the PDF form, whose entries are linked through pid.
        f.refreshCatlogData(CATALOG, false);
        idle();
        assertEquals("    摘要", text(catalog.getChildAt(1), R.id.menu_tv));
        // A PDF catalog, then another: each shows its own levels.
        f.refreshCatlogData("{\"catalogs\":[{\"id\":\"A\",\"pid\":\"\",\"name\":\"一\",\"page\":\"1\"},"
                + "{\"id\":\"B\",\"pid\":\"A\",\"name\":\"二\",\"page\":\"2\"}]}", true);
        idle();
        // B's pid is A, so B is level 2 in this form and gets two spaces: "  二".
        assertEquals("  二", text(catalog.getChildAt(1), R.id.menu_tv));
        f.refreshCatlogData("{\"catalogs\":[{\"id\":\"C\",\"pid\":\"\",\"name\":\"三\",\"page\":\"1\"},"
                + "{\"id\":\"D\",\"pid\":\"\",\"name\":\"四\",\"page\":\"2\"}]}", true);
        idle();
        // Both entries in the second PDF catalog have an empty pid. It shows two unindented rows,
        // so nothing from the previous catalog's rows or levels carries over.
        assertEquals(2, catalog.getAdapter().getItemCount());
        assertEquals("四", text(catalog.getChildAt(1), R.id.menu_tv));
    }

    @Test
    public void noteImagesOnOtherHostsGetNoAccessToken() throws Exception {
        // A one-element array lets the handler lambda write the result back to the test.
        final String[] cookie = new String[1];
        // Port 0 makes the system choose a free port, which the note's image URL then reads back.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            // String.valueOf turns a missing Cookie header into "null", so any request at all
            // makes cookie[0] non-null and ends the wait.
            cookie[0] = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
            // A length of -1 sends the 404 with no body; only the request headers matter here.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        other.start();
        try {
            login("zhangsan", "123456");
            DetailActivity a = open("ZGDJ202103012", "CJFDLAST2021");
            bridge(a).renderData(CATALOG, "[{\"Id\":\"n1\",\"Quote\":\"教学交互\",\"Content\":\"<p>图</p><img src='http://127.0.0.1:"
                    + other.getAddress().getPort() + "/a.jpg'/>\",\"SectionId\":\"keywords\"}]", "T");
            idle();
            tab(a, 1, "笔记");
            waitFor(() -> cookie[0] != null);
            // The request to this other host must carry no LID cookie.
            assertTrue(cookie[0], !cookie[0].contains("LID="));
        } finally {
            // stop(0) in the finally block frees the port even when an assertion fails.
            other.stop(0);
        }
    }

    @Test
    public void documentsAreAddedToACourse() {
        login("lisi", "654321");
        // Two documents from different tables are each added through the same course dialog.
        for (String[] doc : new String[][]{{"1020045678.nh", "CMFD202002"}, {"NYHY201909003", "CPFDLAST2019"}}) {
            DetailActivity a = open(doc[0], doc[1]);
            a.findViewById(R.id.detail_collect_iv).performClick();
            // The dialog appears only after the course list has loaded.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof SpecialDialog);
            ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.special_dialog_lv);
            assertEquals("乡村振兴", ((Node) list.getAdapter().getItem(0)).getName());
            // Clicking the first course, "乡村振兴", adds the open document to it.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            waitForToast("添加成功");
            // The reset keeps the next document's wait from matching this toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void noteWithUpToFourPhotosIsAddedAtTheTopOfTheNotesTab() throws Exception {
        // The device's pictures: three in Pictures, two taken by the camera in DCIM.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // Indexes 0 to 2 go to Pictures and 3 to 4 to DCIM/Camera, each a blank 64x48 JPEG.
        for (int i = 0; i < 5; i++) {
            File f = new File(i < 3 ? pictures : camera, "IMG_" + i + ".jpg");
            f.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        }
        login("zhangsan", "123456");
        final DetailActivity a = open("XDJY201910006", "CJFDLAST2019");
        KeyMapDailog box = noteBox(a);
        View sheet = box.getDialog().getWindow().getDecorView();

        sheet.findViewById(R.id.key_map_pic_tv).performClick();
        // Without the permission, the first click only asks for write access and opens no picker.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Once the permission is granted, the same click starts PhotoActivity, which the test then
        // starts from the recorded intent.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sheet.findViewById(R.id.key_map_pic_tv).performClick();
        PhotoActivity photo = start(PhotoActivity.class, nextStarted());
        ViewGroup grid = (ViewGroup) photo.findViewById(R.id.gallery_grid);
        idle();
        // The grid has six cells: the five pictures plus one more at index 0, which the selection
        // loop skips.
        assertEquals(6, grid.getChildCount());
        for (int i = 1; i <= 5; i++) grid.getChildAt(i).performClick();
        // The fifth pick is refused, so the count stays at four.
        waitForToast("最多只能选择4张图片");
        assertEquals("完成(4)", text(photo.getWindow().getDecorView(), R.id.complete_tv));
        photo.findViewById(R.id.complete_tv).performClick();
        assertTrue(photo.isFinishing());
        // Tapping done finishes the picker and hands the four photos to the note box.
        assertEquals(4, box.mRecycleView.getAdapter().getItemCount());
        sheet.findViewById(R.id.key_map_pic_tv).performClick();
        // A box that already holds four photos refuses to open the picker again.
        waitForToast("最多添加4张图片");

        sendNote(a, sheet, 4);
    }

    /** Selects text in the page for a note and returns the note box that opens. */
    static KeyMapDailog noteBox(final DetailActivity a) {
        // The page data is handed over first, with an empty note list, before the selection opens
        // the box.
        bridge(a).renderData(CATALOG, "[]", "T");
        bridge(a).onSelect(noteSelection("XDJY201910006", "CJFDLAST2019"));
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") instanceof KeyMapDailog);
        return (KeyMapDailog) a.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Sends a new note from the box and checks it heads the 笔记 tab with this many pictures. */
    static void sendNote(DetailActivity a, View sheet, int pictures) {
        // The nanoTime suffix keeps this note distinct from notes stored by earlier runs.
        String text = "笔记" + System.nanoTime();
        ((EditText) sheet.findViewById(R.id.key_map_et)).setText(text);
        sheet.findViewById(R.id.key_map_send_tv).performClick();
        waitForToast("添加笔记成功");
        RecyclerView notes = tab(a, 1, "笔记");
        assertEquals(text, text(notes.getChildAt(0), R.id.note_item_text));
        // The picture count in the first row must match the number of photos sent.
        assertEquals(pictures, ((ViewGroup) notes.getChildAt(0).findViewById(R.id.multi_pic_layout)).getChildCount());
    }

    @Test
    public void noteKeepsItsReadablePhotosWhenOneCannotBeRead() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File photo = new File(pictures, "IMG_ok.jpg");
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // as on a device, a file that holds no picture decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        login("zhangsan", "123456");
        DetailActivity a = open("XDJY201910006", "CJFDLAST2019");
        KeyMapDailog box = noteBox(a);
        // the camera hands back two pictures; the second was never written
        EventBus.getDefault().post(new PhotoEntry(photo.getPath()));
        EventBus.getDefault().post(new PhotoEntry(new File(pictures, "IMG_gone.jpg").getPath()));
        // The box lists both entries, but the saved note keeps only the one picture that could be
        // read.
        assertEquals(2, box.mRecycleView.getAdapter().getItemCount());
        sendNote(a, box.getDialog().getWindow().getDecorView(), 1);
    }
}
