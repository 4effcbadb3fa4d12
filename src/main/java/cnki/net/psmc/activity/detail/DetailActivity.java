/*
 * Displays one document in a reader web page inside DetailWebView and links the page's actions to
 * native features. onCreate reads the launch extras and builds the reading URL, either from a
 * supplied readUrl or from the separate extras plus a timestamp. It loads that URL and sets up a
 * right-hand drawer with catalog, note and excerpt tabs. Text chosen in the page comes back as
 * JSON through handleJavaScriptData, which copies it, records an excerpt or opens the note dialog;
 * a saved note is sent to the server and then pushed back into the page and the notes tab. Catalog
 * and notes reach the drawer either when the page pushes them through renderData or when the menu
 * button pulls them with getRenderData, and two flags stop each path from overwriting the other.
 * While the activity is resumed, a check-in request repeats every 60 seconds.
 */
package cnki.net.psmc.activity.detail;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.base.InnerActivity;
import cnki.net.psmc.adapter.detail.MyDetailFragmentPagerAdapter;
import cnki.net.psmc.fragment.detail.FragmentDetaiFactory;
import cnki.net.psmc.moudle.EventEntry;
import cnki.net.psmc.moudle.detail.BaseJsDataMoudle;
import cnki.net.psmc.moudle.detail.DetailJsDataMoudle;
import cnki.net.psmc.moudle.search.AddFileToSpecialMoudle;
import cnki.net.psmc.moudle.study.AllCourseModel;
import cnki.net.psmc.moudle.study.CourseItemModel;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.util.SharedPreferencedManager;
import cnki.net.psmc.util.treenode.Node;
import cnki.net.psmc.view.DetailWebView;
import cnki.net.psmc.view.KeyMapDailog;
import cnki.net.psmc.view.MyViewPager;
import cnki.net.psmc.view.SpecialDialog;

import com.google.gson.Gson;
import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;
import com.net.cnki.wrllibrary.util.ResponseEntityToModule;
import com.net.cnki.wrllibrary.util.choosePhoto.entity.PhotoEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends InnerActivity implements View.OnClickListener, FragmentDetaiFactory.DetailFactoryListener, DetailWebView.CataAndNoteListener, DetailWebView.PdfPageNumListener {
    //参数提取
    private String filename;
    /**
     * Together with filename, the table and database identify the document; initUrl may replace
     * all three with query parameters taken from readUrl.
     */
    private String tablename;
    private String dbcode;
    private String taskId = "";
    private String from = "";
    private String groupid = "";
    private String topic = "";
    /**
     * "1" is the default source type; initLid treats "2" differently and derives the lid from the
     * file name alone.
     */
    private String fileSourceType = "1";
    /**
     * When non-empty, this complete reader URL takes priority in initUrl over building one from
     * the separate parameters.
     */
    private String readUrl = "";
    /**
     * Catalog and note hold the raw data last received from the page; an empty catalog is what
     * makes the menu button fetch it again.
     */
    private String catalog = "";
    private String note = "";
    /**
     * Text typed into the note dialog, kept here so addNewStudyNote can send it after the dialog
     * calls back.
     */
    private String noteCommentContent;
    /**
     * Topic used by the label screen; filled by renderData or fetched on demand by the edit
     * button, and an empty value forces that fetch.
     */
    private String lableTopic = "";

    /**
     * Set when the page has pushed its catalog through renderData; once true, data later pulled by
     * getRenderData no longer refreshes the tabs.
     */
    private boolean isRender = false;
    /**
     * Set when getRenderData has received a catalog; once true, renderData no longer refreshes the
     * tabs, and the menu button opens the drawer.
     */
    private boolean isGetRender = false;

    //页面控件定义
    private DetailWebView webView;
    private ImageView back;
    private ImageView detailShareIv;
    private ImageView detailEditIv;
    private ImageView detailCollectIv;
    private ImageView detailMenuIv;
    // 侧滑部分定义
    private DrawerLayout mDrawerLayout;
    private TabLayout mTabLayout;
    private MyViewPager mViewPager;
    private MyDetailFragmentPagerAdapter adapter;

    // 侧滑存储的fragment
    private List<FragmentDetaiFactory> fragments = new ArrayList<>();
    // 侧滑存储的tab头部标题
    private List<String> tabs = new ArrayList<>();

    /**
     * Data from the most recent text action in the page; addNewStudyNote sends it with the note,
     * and the share button refuses to open the note dialog while it is still null.
     */
    private DetailJsDataMoudle detailJsDatamoudle;

    // 添加到专辑
    private ArrayList<CourseItemModel> specialData = new ArrayList<>();
    // 添加照片
    private KeyMapDailog dialog;
    /**
     * Photos attached to the note being written; showNoteView clears this list each time it opens
     * a new dialog.
     */
    private ArrayList<PhotoEntry> photoData = new ArrayList<>();

    /**
     * Built by initLid: for source type "2" it is the file name up to its first dot, otherwise
     * database code and file name joined by "|".
     */
    private String lid;
    /**
     * Becomes true once a loaded URL contains "pdf" while no catalog is known yet; a PDF with no
     * catalog makes the menu button show the retry message instead of fetching.
     */
    private boolean isPdf;
    private TextView mPdfNum;
    /**
     * Set as soon as the drawer starts sliding and cleared only when it is fully closed, so the
     * menu button closes a half-open drawer instead of opening it.
     */
    private boolean isDrawer = false;

    private RelativeLayout titleLayout;
    RelativeLayout pnlCheck; //签到提示时显示的view

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ends creation before any view or subscription is set up when the signed-in check fails,
        // so nothing below runs in that case.
        if (!checkSinged(this.getClass())) {
            return;
        }
        setContentView(R.layout.activity_detail_two);
        // Registers for the photo events below; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        initData();
        initView();
        initSlidingMenu();
        //has to start check interval
        runCheck = new Runnable() {
            @Override
            public void run() {
                submitCheck();
                mainHandler.postDelayed(runCheck, 60000);
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first check-in runs a full minute after resuming, not immediately.
        mainHandler.postDelayed(runCheck, 60000); //check interval
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.dismissAction();
        }
        // Removing the pending run stops the minute loop; without it the check-in would keep
        // firing while the screen is hidden.
        mainHandler.removeCallbacks(runCheck);
    }

    /**
     * Copies the launch extras into the fields; an extra that is missing becomes null and replaces
     * the field's default, which initUrl later turns back into a default value.
     */
    private void initData() {
        if (getIntent() != null) {
            filename = getIntent().getStringExtra("filename");
            tablename = getIntent().getStringExtra("tablename");
            dbcode = getIntent().getStringExtra("dbcode");
            taskId = getIntent().getStringExtra("taskId");
            from = getIntent().getStringExtra("from");
            groupid = getIntent().getStringExtra("groupid");
            topic = getIntent().getStringExtra("topic");
            fileSourceType = getIntent().getStringExtra("fileSourceType");
            readUrl = getIntent().getStringExtra("readUrl");
        }
    }

    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread and may touch views.
     */
    Handler mainHandler = new Handler();
    Runnable runCheck;


    private void initView() {

        webView = (DetailWebView) findViewById(R.id.detail_wv);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        back = (ImageView) findViewById(R.id.detail_back_iv);
        back.setOnClickListener(this);
        detailShareIv = (ImageView) findViewById(R.id.detail_share_iv);
        detailShareIv.setOnClickListener(this);
        detailEditIv = (ImageView) findViewById(R.id.detail_edit_iv);
        detailEditIv.setOnClickListener(this);

        detailCollectIv = (ImageView) findViewById(R.id.detail_collect_iv);
        detailCollectIv.setOnClickListener(this);
        detailMenuIv = (ImageView) findViewById(R.id.detail_menu_iv);
        detailMenuIv.setOnClickListener(this);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.detail_drawer_layout);
        mTabLayout = (TabLayout) findViewById(R.id.detail_tablayout);
        mViewPager = (MyViewPager) findViewById(R.id.detail_vp);
        mPdfNum = (TextView) findViewById(R.id.pdf_num);
        mPdfNum.setOnClickListener(this);

        pnlCheck = (RelativeLayout) findViewById(R.id.pnl_check);
        // Tapping the check-in banner hides it before its three-second timer would.
        pnlCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pnlCheck.getVisibility() == View.VISIBLE) {
                    pnlCheck.setVisibility(View.GONE);
                }
            }
        });

        // The web view must be configured before initUrl loads the page, so that the client and
        // the JavaScript bridge see the first load.
        initWebView();
        initUrl();
    }

    /**初始化webview*/
    private void initWebView() {
        // These four labels become the menu offered when text is selected; the choice comes back
        // as JSON through the action listener below.
        List<String> mActionList = new ArrayList<>();
        mActionList.add("划线");
        mActionList.add("笔记");
        mActionList.add("文摘");
        mActionList.add("复制");
        webView.setActionList(mActionList);
        // Connects the page's JavaScript to this web view; onPageFinished connects it again after
        // each successful load.
        webView.linkJSInterface();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later text auto-sizing reflows text to fit as the reader zooms; older
            // versions fall back to the normal layout.
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setCataAndNoteListener(this);
        webView.setPdfPageNumListener(this);
        //选中文字后的菜单点击
        webView.setActionSelectListener(new DetailWebView.ActionSelectListener() {
            @Override
            public void onClick(final String str) {
                // The listener may be called off the UI thread, while handleJavaScriptData shows
                // toasts and dialogs, so the work is moved to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleJavaScriptData(str);
                    }
                });
            }
        });
    }

    /**拼接阅读地址并加载*/
    private void initUrl() {
        String urlString = "";
        // Using readUrl means its own query parameters replace every field set from the extras;
        // for example, a readUrl carrying filename=a1&dbcode=CJFD sets filename to "a1" and dbcode
        // to "CJFD".
        if (!"".equals(readUrl) && readUrl != null) {
            urlString = readUrl + "&devtype=android";
            Uri uri = Uri.parse(urlString);
            filename = uri.getQueryParameter("filename");
            tablename = uri.getQueryParameter("tablename");
            dbcode = uri.getQueryParameter("dbcode");
            taskId = uri.getQueryParameter("taskId");
            from = uri.getQueryParameter("from");
            groupid = uri.getQueryParameter("groupid");
            fileSourceType = uri.getQueryParameter("fileSourceType");
            topic = uri.getQueryParameter("topic");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("filename", filename);
            map.put("tablename", tablename);
            // The combined code is cut back to its base before the request; for example "cjfdall"
            // becomes "CJFD", while any other code is kept as given.
            if (dbcode != null && "CJFDALL".equals(dbcode.toUpperCase())) {
                dbcode = "CJFD";
            }
            map.put("dbcode", dbcode);
            map.put("appid", "YOUR_APP_ID");
            // Missing values become empty strings, and source type falls back to "1", so every key
            // is present with a value that Uri.encode can take.
            map.put("topic", topic == null ? "" : topic);
            map.put("fileSourceType", fileSourceType == null ? "1" : fileSourceType);
            map.put("taskId", taskId == null ? "" : taskId);
            map.put("from", from == null ? "" : from);
            map.put("groupid", groupid == null ? "" : groupid);
            map.put("ts", CommonUtil.getTimestap());
            StringBuilder urlBuffer = new StringBuilder();
            urlBuffer.append("https://x.reader.example//read/readonline.ashx");
            urlBuffer.append("?");
            // HashMap iteration order is unspecified, so the order of the query parameters is not
            // fixed, and each value is percent-encoded.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                urlBuffer.append(entry.getKey());
                urlBuffer.append("=");
                urlBuffer.append(Uri.encode(entry.getValue()));
                urlBuffer.append("&");
            }
            // Removes the trailing separator left by the loop; for example "?a=1&b=2&" becomes
            // "?a=1&b=2".
            urlBuffer.deleteCharAt(urlBuffer.lastIndexOf("&"));
            urlString = urlBuffer.toString() + "&devtype=android";
        }
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are cleared before the page loads, so the reader starts without cookies
        // left over from an earlier session.
        cookieManager.removeSessionCookie();
        cookieSyncManager.sync();
        String newUrlString = "";
        if ("x.reader.example".contains("reader.example")) {
            newUrlString = urlString;
        } else {
            newUrlString = urlString.replaceAll("[^/]+.reader.example(?=/)", "x.reader.example");
        }
        // The access token is appended only when the URL's host is the reader domain or one of its
        // subdomains, so it is not attached to links for other hosts.
        if (isReaderHost(newUrlString)) {
            // The access token goes over https only.
            newUrlString = newUrlString.replaceFirst("^http://", "https://") + "&LID=" + CommonUtil.getOAuthAccessToken();
        }
        // Swaps every occurrence of "discuss" in the URL for "read", so such links open the read
        // page.
        if (newUrlString.contains("discuss")) {
            newUrlString = newUrlString.replace("discuss", "read");
        }
        webView.loadUrl(newUrlString);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the web contents is enabled only when the app is built as
            // debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        //Check filesourcetype, confirm LID
        initLid();
    }

    /**
     * The host must equal the reader domain or end with a dot plus that domain; a host that merely
     * ends with the same letters without the dot fails. URLs with no host return false.
     */
    private boolean isReaderHost(String url) {
        // Letter case is ignored because the host is lower-cased before both comparisons.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals("reader.example") || host.endsWith(".reader.example");
    }

    private void initLid() {
        // For source type "2" the lid is the file name without its extension: "abc.pdf" gives
        // "abc", and "a.b.c" gives "a". Other types give, for example, "CJFD|abc".
        if ("2".equals(fileSourceType)) {
            if (filename != null) {
                if (filename.contains(".")) {
                    lid = filename.split("\\.")[0];
                } else {
                    lid = filename;
                }
            }
        } else {
            lid = dbcode + "|" + filename;
        }
    }

    /**
     * Sends one check-in request; the answer is handed to checkSubmited on the UI thread because
     * it changes the banner's visibility.
     */
    private void submitCheck() {
        RequestCenter.submitCheck(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                final String rsp = responseObj.toString();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkSubmited(rsp);
                    }
                });
            }

            @Override
            public void onFailure(Object reasonObj) {
                String error = reasonObj.toString();
                // A failed check-in is only logged; the next run a minute later tries again.
                Log.e("Detail", error);
            }
        });

    }

    /**
     * Expects a JSON object whose "data" object has a boolean "clockState"; only true shows the
     * banner. Malformed text or a missing "data" object ends in the catch block, and nothing is
     * shown.
     */
    private void checkSubmited(String rsp) {
        try {
            JSONObject all = new JSONObject(rsp);
            JSONObject data = all.optJSONObject("data");
            if (data.optBoolean("clockState", false)) {
                // The check-in time is stored as Date.toString text under "ActCheckDate".
                SharedPreferencedManager.getInstance().putString("ActCheckDate", new Date().toString());


                pnlCheck.setVisibility(View.VISIBLE);

                //hide after 3s
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View pnlCheck = findViewById(R.id.pnl_check);
                        pnlCheck.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 处理JavaScript传回来的数据
     */
    private void handleJavaScriptData(final String responseStr) {
        try {
            JSONObject dataJson = new JSONObject(responseStr);
            detailJsDatamoudle = (DetailJsDataMoudle) ResponseEntityToModule.parseJsonObjectToModule(dataJson,
                    DetailJsDataMoudle.class);
            // 从JavaScript传回过来的--》文摘值
            String content = "";
            // 从JavaScript传回过来的--》复制值
            String quote = detailJsDatamoudle.quote;
            String menuType = detailJsDatamoudle.menuType;
            boolean isSuccess = detailJsDatamoudle.isSuccess;
            if ("copy".equals(menuType)) {
                ClipboardManager cbManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", quote);
                cbManager.setPrimaryClip(clipData);
                Toast.makeText(this, "添加到剪贴板成功", Toast.LENGTH_SHORT).show();
            } else if ("excerpt".equals(menuType)) {
                if (isSuccess) {
                    content = detailJsDatamoudle.Content;
                    // Index 2 is the excerpt tab, by the order of the tabs in initSlidingMenu.
                    fragments.get(2).refreshAbstractData(content);
                    Toast.makeText(this, "添加到文摘成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "添加到文摘失败", Toast.LENGTH_SHORT).show();
                }
            } else if ("note".equals(menuType) || "paraNote".equals(menuType)) {
                // 需要调用添加笔记的接口
                if (isSuccess) {
                    showNoteView();
                } else {
                    // On failure the page supplies its own message, which is shown as it stands.
                    Toast.makeText(this, detailJsDatamoudle.failMsg, Toast.LENGTH_SHORT).show();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示笔记内容view
     */
    private void showNoteView() {
        dialog = null;
        photoData.clear();
        dialog = new KeyMapDailog(this, "请输入内容", photoData, new KeyMapDailog.SendBackListener() {
            @Override
            public void sendBack(String content) {
                if ("addpic".equals(content)) {
                    permission();
                } else {
                    noteCommentContent = content;
                    addNewStudyNote();
                }
            }

            @Override
            public void deleteImage(int position) {
                deleteSelectPic(position);
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Removes the photo at the given index from photoData and redraws the dialog's photo list; the
     * position comes from the dialog's own delete action.
     */
    private void deleteSelectPic(int position) {
        photoData.remove(position);
        dialog.mRecycleView.getAdapter().notifyDataSetChanged();
    }

    /**
     * 获取我的所有专辑并显示
     */
    private void getSpecialData() {
        CommonUtil.ShowColleagueProgressDialog(this);
        RequestCenter.getAllCourse(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                CommonUtil.MissProgressDialog();
                // The listener casts the response object straight to AllCourseModel.
                AllCourseModel allCourseModel = ((AllCourseModel) responseObj);
                specialData.addAll(allCourseModel.data);
                showSpecialDialog();
            }

            @Override
            public void onFailure(Object reasonObj) {
                CommonUtil.MissProgressDialog();
                CommonUtil.toastWrongMsg(reasonObj, DetailActivity.this);
            }
        });
    }

    /**
     * 显示 添加到专辑 View
     */
    private void showSpecialDialog() {
        new SpecialDialog(this, specialData)
                .setOnSpecialClickListener(new SpecialDialog.OnSpecialClickListener() {
                    @Override
                    public void onSpecialClick(Node bean) {
                        addToSpecial(bean);
                    }
                }).show();
    }

    /**
     * 添加到专辑
     */
    private void addToSpecial(Node bean) {
        // The chosen tree node's id is the album folder that receives the current document, which
        // is sent as database code, file name, the fixed "1" argument and table name.
        String fid = bean.getId();
        CommonUtil.ShowColleagueProgressDialog(this);
        RequestCenter.addFileToStudy(dbcode, filename, "1", tablename, fid, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                CommonUtil.MissProgressDialog();
                AddFileToSpecialMoudle addFileToSpecialMoudle = (AddFileToSpecialMoudle) responseObj;
                // A false data value in an otherwise successful answer shows the same failure
                // message as a network failure.
                if (addFileToSpecialMoudle.data) {
                    Toast.makeText(DetailActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DetailActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                CommonUtil.MissProgressDialog();
                Toast.makeText(DetailActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 跳转到图片获取界面
     */
    private void jumpToPhotoActivity() {
        // The picker is started first and the current photos follow as a sticky event with id
        // 0x20. Because the event is sticky, the picker can still receive it when it registers
        // after starting.
        Intent intent = new Intent(DetailActivity.this, PhotoActivity.class);
        startActivity(intent);
        EventBus.getDefault().postSticky(new EventEntry(dialog.getData(), 0x20));
    }

    /**
     * 获取存储空间写入权限
     */
    private void permission() {
        // Below Android M the permission is granted at install, so the picker opens directly. From
        // M on it opens only when write storage is already granted. If the user has refused
        // before, an explanation dialog leading to the app settings is shown; otherwise the
        // request is made with code 10010.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(DetailActivity.this, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(DetailActivity.this, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE)) {
                    showMessageOKCancel();
                    return;
                }
                ActivityCompat.requestPermissions(DetailActivity.this, new String[]{Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, 10010);
                return;
            }
            jumpToPhotoActivity();
        } else {
            jumpToPhotoActivity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each case below matches one of the click listeners set in initView.
            case R.id.detail_back_iv:// 返回
                finish();
                break;
            case R.id.pdf_num:
                toastShort("ohaha");
                break;
            case R.id.detail_share_iv:// 添加笔记
                // The note button works only after a text action has filled detailJsDatamoudle;
                // until then it asks the user to select text first.
                if (detailJsDatamoudle == null) {
                    toastShort("请先选择文字");
                    break;
                }
                showNoteView();
                break;
            case R.id.detail_edit_iv:// 添加 标签
                // Without a cached topic, the page's getTopic is asked for it and the label screen
                // opens only when a real value comes back; below KitKat this branch does nothing.
                if (lableTopic.equals("")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("javascript:window.app.getTopic()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                if (!value.equals("") && value != null && !value.equals("null")) {
                                    lableTopic = value;
                                    jumpToLableActivity();
                                } else {
                                    toastShort("数据暂未获取到，请稍后重试");
                                }
                            }
                        });
                    }
                } else {
                    jumpToLableActivity();
                }
                break;
            case R.id.detail_collect_iv:// 添加到专辑
                // The album list is fetched only while the cache is empty; afterwards the cached
                // list is shown.
                if (specialData.size() == 0) {
                    getSpecialData();
                } else {
                    showSpecialDialog();
                }
                break;
            case R.id.detail_menu_iv:// 打开 侧滑
                if (!isDrawer) {
                    // 获取目录数据
                    if (isPdf && CommonUtil.isNullOrEmpty(catalog)) {
                        toastShort("数据暂未获取到,请稍后重试");
                    } else if (CommonUtil.isNullOrEmpty(catalog)) {
                        // The pull is asynchronous, so isGetRender below reflects callbacks from
                        // earlier taps; the drawer opens on a tap after a catalog has already been
                        // received, and until then the retry message is shown.
                        getRenderData();
                        if (isGetRender) {
                            mDrawerLayout.openDrawer(Gravity.RIGHT);
                            // When the drawer opens on the notes tab, the paragraph note list is
                            // set to not visible, so the tab shows the full note list.
                            if (mViewPager.getCurrentItem() == 1)
                                fragments.get(1).setInVisibleParagraphRecycleview(false);
                        } else {
                            toastShort("数据暂未获取到,请稍后重试");
                        }
                    } else {
                        mDrawerLayout.openDrawer(Gravity.RIGHT);
                        if (mViewPager.getCurrentItem() == 1)
                            fragments.get(1).setInVisibleParagraphRecycleview(false);
                    }
                } else {
                    // isDrawer stays true while the drawer is sliding or open, so this also closes
                    // a drawer that is only partly open.
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 侧滑菜单初始化
     */
    private void initSlidingMenu() {
        // 初始化子fragment
        tabs.add("目录");
        tabs.add("笔记");
        tabs.add("文摘");
        for (int i = 0; i < tabs.size(); i++) {
            // Each fragment gets its tab title plus the catalog and note known at this point,
            // which are still empty at creation; real data arrives later through the refresh
            // methods.
            FragmentDetaiFactory fragmentDetaiFactory = FragmentDetaiFactory.newInstance(tabs.get(i), catalog, note);
            fragments.add(fragmentDetaiFactory);
        }

        // 初始化
        adapter = new MyDetailFragmentPagerAdapter(getSupportFragmentManager(), fragments, tabs);
        mViewPager.setAdapter(adapter);
        // With the limit equal to the tab count all three fragments stay alive, so
        // fragments.get(0..2) can be refreshed even when their page is not showing.
        mViewPager.setOffscreenPageLimit(tabs.size());
        mTabLayout.setupWithViewPager(mViewPager);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                isDrawer = true;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // While the drawer is fully open the web view is disabled and does not take input,
                // and closing the drawer enables it again.
                webView.setEnabled(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                isDrawer = false;
                webView.setEnabled(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    @Override
    public void detailFactoryListerer(String tab, String pos) {
        // 目录、笔记跳转
        if (tab.equals("目录") || tab.equals("笔记")) {
            // 获取锚点
            String data = "window.app.locatingAnchor(" + "\"" + pos + "\")";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:" + data, null);
            } else {
                webView.loadUrl("javascript:" + data);
            }
        }
    }

    @Override
    public void detailFactoryPdfListerer(String tab, String pos) {
        // 跳转到PDF对应页
        if (tab.equals("目录")) {
            String data = "window.app.LoadPdfPage(" + "\"" + pos + "\")";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:" + data, null);
            } else {
                webView.loadUrl("javascript:" + data);
            }
        }
    }

    /**
     * 添加到标签,携带 当前页面数据即可
     */
    private void jumpToLableActivity() {
        // The label screen receives the document identifiers and the topic taken from the page.
        Intent intent = new Intent(DetailActivity.this, LabelSetActivity.class);
        intent.putExtra("dbcode", dbcode);
        intent.putExtra("filename", filename);
        intent.putExtra("tablename", tablename);
        intent.putExtra("fileSourceType", fileSourceType);
        intent.putExtra("topic", lableTopic);
        startActivity(intent);
    }

    /**
     * loadUrl calling JS function
     */
    private void startJsMethod(String jsStr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:" + jsStr, null);
        } else {
            webView.loadUrl("javascript:" + jsStr);
        }
    }

    /**
     * Reload the photo list of the note dialog
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void photosMessageEvent(EventEntry message) {
        // Only id 0x10 carries a full replacement list for the dialog; 0x20 is the id this
        // activity uses when sending the list out.
        if (message.id == 0x10) {
            dialog.reloadList(message.photos);
        }
    }

    /**
     * a simple update one item command by new photo adding
     * @param message data cell
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void photoMessageEvent(PhotoEntry message) {
        // A single new photo is added to the open note dialog.
        dialog.appendPhoto(message);
    }

    /**
     * 添加笔记
     */
    private void addNewStudyNote() {
        CommonUtil.ShowColleagueProgressDialog(this);
        RequestCenter.addNewStudyNote(detailJsDatamoudle, dialog.getData(), noteCommentContent, new
                DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        CommonUtil.MissProgressDialog();
                        dialog.dismiss();
                        BaseJsDataMoudle baseJsDataMoudle = (BaseJsDataMoudle) responseObj;
                        if (baseJsDataMoudle.Code == 500) {
                            Toast.makeText(DetailActivity.this, "添加笔记失败！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(DetailActivity.this, "添加笔记成功", Toast.LENGTH_SHORT).show();
                            //   笔记返回的数据通过JavaScript交给JS端来进行处理操作
                            String noteTemp = baseJsDataMoudle.Data.note.Content;
                            //  把附属图片的属性去掉
                            baseJsDataMoudle.Data.note.Content = "";
                            baseJsDataMoudle.Data.note.Type = 3;

                            String note = new Gson().toJson(baseJsDataMoudle.Data.note);
                            // The serialized note is placed inside single quotes as the argument
                            // to the page's addNoteCk.
                            String addNote = "window.app.addNoteCk('" + note + "')";
                            startJsMethod(addNote);

                            baseJsDataMoudle.Data.note.Content = noteTemp;
                            fragments.get(1).refreshNoteData(baseJsDataMoudle.Data.note);
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        CommonUtil.MissProgressDialog();
                        Toast.makeText(DetailActivity.this, "添加笔记失败", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Shown after the user has refused storage access; the button opens this app's system settings
     * page so the permission can be granted there.
     */
    private void showMessageOKCancel() {
        new AlertDialog.Builder(this).setMessage("必须授予储存空间的权限！").setPositiveButton("确定", new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From Gingerbread on, the standard app-details settings action is used; the older
                // branch names the settings screen directly by class.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                }
                startActivity(intent);
            }
        }).create().show();


    }

    //Always unregister at destroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // DetailWebView.CataAndNoteListener
    @Override
    public void renderData(String catalog, String note, String topic) {
        lableTopic = topic;
        this.catalog = catalog;
        this.note = note;
        if (!CommonUtil.isNullOrEmpty(catalog)) {
            if (!isGetRender) {
                fragments.get(0).refreshCatlogData(catalog);
                isRender = true;
                fragments.get(1).refreshNoteData(note);
            }
        }
    }

    @Override
    public void setPdfPageNum(int count) {
    }

    /**
     * Asks the page for its catalog and, if no notes are known, for its notes; both answers come
     * back later through callbacks. A pulled answer is used only when renderData has not already
     * filled the tabs. Below KitKat nothing is requested.
     */
    private void getRenderData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:window.app.getCatalogInfos()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // Only the catalog callback sets isGetRender, which is what lets the menu
                    // button open the drawer.
                    if (!CommonUtil.isNullOrEmpty(value)) {
                        if (!isRender) {
                            isGetRender = true;
                            catalog = value;
                            fragments.get(0).refreshCatlogData(value);
                        }
                    }
                }
            });
            if (CommonUtil.isNullOrEmpty(note)) {
                webView.evaluateJavascript("javascript:window.app.getNotes()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (!CommonUtil.isNullOrEmpty(value)) {
                            if (!isRender) {
                                note = value;
                                fragments.get(1).refreshNoteData(value);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Makes the progress dialog appear only on the first page start, not on every redirect or
     * later navigation.
     */
    private boolean isShowDia = true;

    private class MyWebViewClient extends WebViewClient {
        /**
         * Set when a reader link is loaded here and cleared at the next page start; it is only
         * written to the log.
         */
        private boolean isRedirected;
        /**
         * Once any load error has been reported this stays true, so onPageFinished no longer
         * connects the bridge or dismisses the progress dialog.
         */
        private boolean mLastLoadFailed = false;

        /*重写shouldOverrideUrlLoading方法，使点击阅读页的链接后不使用其他的浏览器打开；外部站点的链接交给浏览器。*/
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("MyWebViewClient", "shouldOverrideUrlLoading " + isRedirected);
            // Reader links are sorted by their query: a paragraph note request asks the page for
            // the note data, a paragraph note filter opens the notes tab, other hosts go to an
            // external app, and reader pages load here. Every branch returns true, so the web view
            // never handles the navigation itself.
            if (url.contains("menuType=paraNote")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("javascript:window.app.actParaNote()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            // evaluateJavascript returns the result as a quoted JSON string
                            // literal, so escape backslashes are removed and the outer quotes cut
                            // off; for example "\"{\\\"a\\\":1}\"" becomes {"a":1}.
                            String responseStr = value.replace("\\", "");
                            int length = responseStr.length();
                            handleJavaScriptData(responseStr.substring(1, length - 1));
                        }
                    });
                } else {
                    // Below KitKat the script runs but its result is not returned here.
                    webView.loadUrl("javascript:window.app.actParaNote()");
                }
            } else if (url.contains("menuType=filterParaNote")) {
                //跳转到段落笔记
                String paragraphId = Uri.parse(url).getQueryParameter("id");

                // The drawer opens on the notes tab filtered by the paragraph id from the link's
                // id parameter.
                mDrawerLayout.openDrawer(Gravity.RIGHT);
                fragments.get(1).setmParagraphId(paragraphId);
                mViewPager.setCurrentItem(1);
                fragments.get(1).getParagraphNoteData();
            } else if (!isReaderHost(url)) {
                // Outside pages open in the browser, away from the reader's JavaScript bridge.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                // Reader pages stay in this web view, so the JavaScript bridge remains attached to
                // them.
                view.loadUrl(url);
                isRedirected = true;
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.e("MyWebViewClient", "shouldInterceptRequest " + isRedirected);
            String errorString = "";
            String lowerResUrl = url.toLowerCase();
            // Matching starts from the first slash, so only the part after the scheme is tested
            // for the marker.
            String resUrl = lowerResUrl.substring(lowerResUrl.indexOf("/"));
            //5042表示贵单位没有订购该产品
            if (resUrl.endsWith("&errorstring=5042")) {
                errorString = "贵单位没有订购该产品，请您与贵单位管理员联系订购。";
            }
            if (!TextUtils.isEmpty(errorString)) {
                Log.e("MyWebViewClient", "发生错误");
                final String msg = errorString;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.stopLoading();
                        Toast toast = Toast.makeText(DetailActivity.this, msg, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
                return null;
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e("MyWebViewClient", "onPageStarted " + isRedirected);
            // Resetting isRedirected here marks the start of a fresh page load.
            super.onPageStarted(view, url, favicon);
            if (isShowDia) {
                CommonUtil.ShowColleagueProgressDialog(DetailActivity.this);
                isShowDia = false;
            }
            isRedirected = false;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            Log.e("MyWebViewClient", "onPageFinished " + isRedirected);
            super.onPageFinished(view, url);
            // The bridge is connected again after each page finishes, because a newly loaded page
            // needs it to call native code; after a failed load this step is skipped.
            if (!mLastLoadFailed) {
                ((DetailWebView) view).linkJSInterface();
                CommonUtil.MissProgressDialog();
            }
            // Any URL that contains "pdf" in any letter case is treated as a PDF page; its catalog
            // is fetched here only while none is known.
            if (url.toLowerCase().contains("pdf")) {
                if (CommonUtil.isNullOrEmpty(catalog)) {
                    isPdf = true;
                    webView.setIsPdf(isPdf);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("javascript:window.app.getPdfCatalogInfos()", new
                                ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        if (!CommonUtil.isNullOrEmpty(value)) {
                                            catalog = value;
                                            //返回的数据进行处理 清除前后转义符
                                            String responseStr = value.replace("\\", "");
                                            int length = responseStr.length();
                                            fragments.get(0).refreshCatlogData(responseStr.substring(1, length - 1),
                                                    true);
                                        }
                                    }
                                });
                    }
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            mLastLoadFailed = true;
            CommonUtil.MissProgressDialog();
        }

    }
}
