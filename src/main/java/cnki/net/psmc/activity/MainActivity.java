/*
 * Hosts the four bottom tabs, a left drawer with profile actions, a promotional activity banner
 * and a study check-in summary. onCreate binds views, shows the main tab by simulating its click,
 * fills the drawer header from stored login data, wires the drawer, then starts two network
 * requests whose results are parsed on the UI thread. Tab switching runs through onClick, which
 * hides the other tab fragments and either adds the chosen one under a fixed tag or shows it.
 * Those tags let initData recover fragments after recreation and let the permission callback find
 * the main fragment. The main fragment reports clicks through onFragmentClick, which records a
 * target position for the research or folder tab, clicks that tab and posts an EventBus event
 * carrying the position.
 */
package cnki.net.psmc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.base.BaseActivity;
import cnki.net.psmc.activity.information.MainInfomationActivity;
import cnki.net.psmc.activity.information.SetInformationActivity;
import cnki.net.psmc.activity.login.LoginActivity;
import cnki.net.psmc.fragment.contribute.ContributeFragment;
import cnki.net.psmc.fragment.folder.FolderFragment;
import cnki.net.psmc.fragment.main.MainFragment;
import cnki.net.psmc.fragment.researchStudy.ResearchStudyFragment;
import cnki.net.psmc.moudle.eventbusmoudle.FolderFragmentEventMoudle;
import cnki.net.psmc.moudle.eventbusmoudle.ResearchStudyEventMoudle;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.util.SharedPreferencedManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;
import com.net.cnki.wrllibrary.util.ImageLoaderManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, MainFragment.OnFragmentClickListenter {
    public RadioButton mainRb;
    public RadioButton researchStudyRb;
    public RadioButton contributeRb;
    public RadioButton folderRb;
    private RadioGroup rg;
    /**
     * Time in milliseconds of the last back press that showed the exit prompt; 0 means no press
     * yet, so the first press always prompts.
     */
    private long firstTime = 0L;
    ImageView btnActOk;
    private Fragment mainFragment;
    private Fragment researchStudyFragment;
    private Fragment contributeFragment;
    private Fragment folderFragment;
    private FragmentManager fm;

    RelativeLayout pnlActivity;
    private ImageView imgActivity;
    private DrawerLayout mDrawerLayout;
    private LinearLayout leftLayout;
    RelativeLayout rightLayout;
    private TextView nameTV;//用户姓名
    private ImageView headView;//头像
    private LinearLayout personalLayout;
    private LinearLayout resourceLayout;
    private TextView exitLogin;

    /**
     * Sub-page positions requested through onFragmentClick; 0 means none, so no arguments are
     * attached when that tab's fragment is first created.
     */
    private int checkFolderFragmentPosition = 0;
    private int checkResearchFragemntPosition = 0;
    /**
     * True from the first drawer slide until the drawer fully closes; while set, touches on the
     * content pane are forwarded to the drawer.
     */
    private boolean isDrawer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView must run first because every later step reads the views it binds; checkActivity
        // and getCheck return at once and update the UI later from their callbacks.
        initView();
        initData();
        setDataToView();
        initSlidingmenu();
        checkActivity();
        getCheck();
    }

    private void initView() {
        mainRb = (RadioButton) findViewById(R.id.main_rb);
        mainRb.setOnClickListener(this);
        researchStudyRb = (RadioButton) findViewById(R.id.research_study_rb);
        researchStudyRb.setOnClickListener(this);
        contributeRb = (RadioButton) findViewById(R.id.contribute_rb);
        contributeRb.setOnClickListener(this);
        folderRb = (RadioButton) findViewById(R.id.folder_rb);
        folderRb.setOnClickListener(this);
        rg = (RadioGroup) findViewById(R.id.radio_group);
        pnlActivity = (RelativeLayout) findViewById(R.id.pnl_activity);
        imgActivity = (ImageView) findViewById(R.id.img_act);
        btnActOk = (ImageView) findViewById(R.id.btn_act_ok);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_activity_drawer_layout);
        leftLayout = (LinearLayout) findViewById(R.id.left_layout);
        rightLayout = (RelativeLayout) findViewById(R.id.right_layout);

        nameTV = (TextView) findViewById(R.id.sso_name);
        headView = (ImageView) findViewById(R.id.head_image);
        headView.setOnClickListener(this);

        personalLayout = (LinearLayout)findViewById(R.id.personal_info_layout);
        personalLayout.setOnClickListener(this);
        resourceLayout = (LinearLayout)findViewById(R.id.download_account_layout);
        resourceLayout.setOnClickListener(this);
        findViewById(R.id.pnl_check).setOnClickListener(this);
        exitLogin = (TextView) findViewById(R.id.exit_account_tv);
        exitLogin.setOnClickListener(this);
    }
    private void setDataToView(){
        // The header stays empty unless the stored login flag is true; the head image path and the
        // real name are read only then.
        if(SharedPreferencedManager.getInstance().getBoolean("sso_user_is_login",false)){
            String head = SharedPreferencedManager.getInstance().getString("sso_user_head_file_path","");
            ImageLoaderManager.getInstance(this).displayCircleImage(headView, head);
            nameTV.setText(CommonUtil.getUserRealName());
        }
    }
    private void initData() {
        fm = getSupportFragmentManager();
        // After a recreation the manager holds the tabs it restored: take them up rather than add new ones.
        mainFragment = fm.findFragmentByTag("main");
        researchStudyFragment = fm.findFragmentByTag("research");
        contributeFragment = fm.findFragmentByTag("contribute");
        folderFragment = fm.findFragmentByTag("folder");
        // Checking the radio button only updates its look; performClick goes through onClick so
        // the main fragment is actually added or shown at start-up.
        rg.check(R.id.main_rb);
        mainRb.performClick();
    }

    /**
     * 切换fragment
     */
    @Override
    public void onClick(View v) {
        // One transaction per click; branches that open activities, or tabs whose checkSinged call
        // returns false, never commit it, so it is simply dropped.
        FragmentTransaction ft = fm.beginTransaction();
        switch (v.getId()) {
            case R.id.main_rb:
                // The other three are hidden first so only one tab fragment is visible at a time;
                // each tag passed to add must match the one initData looks up.
                hideFragment(researchStudyFragment, ft);
                hideFragment(contributeFragment, ft);
                hideFragment(folderFragment, ft);
                if (mainFragment == null) {
                    mainFragment = new MainFragment();
                    ft.add(R.id.main_activity_framelayout, mainFragment, "main");
                } else {
                    ft.show(mainFragment);
                }
                ft.commit();
                break;
            case R.id.research_study_rb:
                // The three tabs other than main switch only when checkSinged returns true;
                // otherwise the current fragment stays visible.
                if (checkSinged(this.getClass())) {
                    hideFragment(mainFragment, ft);
                    hideFragment(contributeFragment, ft);
                    hideFragment(folderFragment, ft);
                    if (researchStudyFragment == null) {
                        researchStudyFragment = new ResearchStudyFragment();
                        // A new fragment gets the position only as its "position" argument; an
                        // existing research fragment gets it from the event posted in
                        // onFragmentClick.
                        if (checkResearchFragemntPosition != 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", checkResearchFragemntPosition);
                            researchStudyFragment.setArguments(bundle);
                        }
                        ft.add(R.id.main_activity_framelayout, researchStudyFragment, "research");
                    } else {
                        ft.show(researchStudyFragment);
                    }
                    ft.commit();
                }
                break;
            case R.id.contribute_rb:
                if (checkSinged(this.getClass())) {
                    hideFragment(mainFragment, ft);
                    hideFragment(researchStudyFragment, ft);
                    hideFragment(folderFragment, ft);
                    if (contributeFragment == null) {
                        contributeFragment = new ContributeFragment();
                        ft.add(R.id.main_activity_framelayout, contributeFragment, "contribute");
                    } else {
                        ft.show(contributeFragment);
                    }
                    ft.commit();
                }
                break;
            case R.id.folder_rb:
                if (checkSinged(this.getClass())) {
                    hideFragment(mainFragment, ft);
                    hideFragment(researchStudyFragment, ft);
                    hideFragment(contributeFragment, ft);
                    if (folderFragment == null) {
                        folderFragment = new FolderFragment();
                        if (checkFolderFragmentPosition != 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", checkFolderFragmentPosition);
                            folderFragment.setArguments(bundle);
                        }
                        ft.add(R.id.main_activity_framelayout, folderFragment, "folder");
                    } else {
                        ft.show(folderFragment);
                        // An already added folder fragment cannot take new arguments, so the
                        // stored position is delivered by an EventBus event instead.
                        if (checkFolderFragmentPosition != 0) {
                            EventBus.getDefault().post(new FolderFragmentEventMoudle(checkFolderFragmentPosition));
                        }
                    }
                    ft.commit();
                }
                break;
            case R.id.head_image:
                // 切换Activity
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(this, MainInfomationActivity.class);
                startActivity(intent);
                break;
            case R.id.personal_info_layout:
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                Intent intentInfo = new Intent(this, SetInformationActivity.class);
                startActivity(intentInfo);
                break;
            case R.id.download_account_layout:
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                Intent intentBind = new Intent(MainActivity.this, BindingActivity.class);
                startActivity(intentBind);
                break;
            case R.id.exit_account_tv:
                // Logging out blanks both tokens and sets the expiry to 0; the drawer closes, but
                // the activity and its header are left as they are.
                SharedPreferencedManager.getInstance().putString("oauth_access_token", "");
                SharedPreferencedManager.getInstance().putString("oauth_refresh_token", "");
                SharedPreferencedManager.getInstance().putLong("oauth_access_token_expired", 0);
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case R.id.pnl_check:
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏fragment
     */
    private void hideFragment(Fragment fragment, FragmentTransaction ft) {
        // Null means that tab was never created, so there is nothing to hide.
        if (fragment != null) {
            ft.hide(fragment);
        }
    }

    /**
     * 初始化个人信息侧滑菜单
     */
    private void initSlidingmenu() {
        //拦截触摸事件
        rightLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the drawer is in use, touches on the content pane are replayed to the
                // drawer; returning false otherwise lets the content handle them normally.
                if (isDrawer) {
                    return leftLayout.dispatchTouchEvent(event);
                } else {
                    return false;
                }
            }
        });
        //DrawerListener监听器
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // onDrawerSlide fires on every drag step, so the flag is set as soon as dragging
                // begins, not only once the drawer is open.
                isDrawer = true;
                //rightLayout.layout方法中的参数控制内容随抽屉移动的范围
                //实现抽屉滑出时，内容会随抽屉移动
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                // Example: with the drawer's right edge at 300 px on a 1080 px wide display, the
                // content is laid out from x 300 to 1380 and the full display height, so it moves
                // right by the drawer's width.
                rightLayout.layout(leftLayout.getRight(), 0, leftLayout.getRight() + display.getWidth(), display.getHeight());
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Reset only on a full close; a drawer left partly open keeps forwarding touches.
                isDrawer = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    @Override
    public void onFragmentClick(final String sectionName, int index) {
        // 首页事件处理
        if (checkSinged(this.getClass())) {
            // Section names are compared literally and any other name does nothing. The index is
            // stored before performClick so a newly created tab fragment receives it as its
            // argument, and the event then carries it to a fragment that already exists.
            if ("研学".equals(sectionName)) {
                checkResearchFragemntPosition = index;
                researchStudyRb.performClick();
                // 跳转到研学的制定页面
                EventBus.getDefault().post(new ResearchStudyEventMoudle(index));
            } else if ("资料夹".equals(sectionName)) {
                checkFolderFragmentPosition = index;
                folderRb.performClick();
                // 跳转到资料夹的制定页面
                EventBus.getDefault().post(new FolderFragmentEventMoudle(index));
            } else if ("头像".equals(sectionName)) {
                // The avatar section opens the login screen when CommonUtil reports the token
                // expired, and the drawer otherwise.
                if(CommonUtil.isOAuthExpired()){
                    Intent intent = new Intent(MainActivity.this,LoginActivity.class);
                    startActivity(intent);
                }else{
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a first press at 10000 ms is 10000 ms after firstTime 0, so the prompt shows
        // and firstTime becomes 10000; a press at 11500 ms is 1500 ms later, under 2000, so the
        // activity finishes. Every back press is consumed.
        long secondTime = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (secondTime - firstTime < 2000) {
                finish();
            } else {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = System.currentTimeMillis();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This two-argument variant is overridden with an empty body, so nothing is saved through it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is handled; the first grant result decides whether the main
        // fragment, found by its "main" tag, starts the QR scan or a long toast asks the user to
        // enable camera access in the permission settings.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MainFragment mf = (MainFragment) getSupportFragmentManager().findFragmentByTag("main");
                if (mf != null)
                    mf.startQrCode();
            } else {
                Toast.makeText(this, "请至权限中心打开本应用的相机访问权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void checkActivity() {
        // parseActivity changes views, so the response text is handed to runOnUiThread rather than
        // parsed inside the callback.
        RequestCenter.getActivities(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                final String rsp = responseObj.toString();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parseActivity(rsp);
                    }
                });
            }

            @Override
            public void onFailure(Object reasonObj) {
                // Failures are only logged; the banner and check-in panel stay in their layout
                // state.
                Log.e("Main", reasonObj.toString());
            }
        });
    }

    private void parseActivity(String rsp) {
        try {
            JSONObject json = new JSONObject(rsp);

            // A missing or nonzero errorCode skips rendering entirely.
            if (json.has("errorCode") && json.getInt("errorCode") == 0) {
                JSONArray arr = json.optJSONArray("data");

                // Entries are scanned in order and only the first whose eTime, in yyyy/MM/dd
                // HH:mm:ss form, is later than now is rendered; with end times of yesterday and
                // next week, the second entry is shown. A missing data array or an unparsable time
                // throws, and the catch ends parsing.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject j = arr.getJSONObject(i);
                    String eTime = j.optString("eTime");
                    Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(eTime);

                    if (date.after(new Date())) {
                        renderActivity(j.optString("name"), j.optString("imgUrl"), j.optString("htmlUrl"));
                        break;
                    }
                }
            } else {
                String error = json.optString("errorMessage");
                if (!TextUtils.isEmpty(error)) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void renderActivity(final String name, String image, String url) {
        // The check-in panel becomes visible whenever a current activity exists, even when the
        // banner itself is skipped below.
        findViewById(R.id.pnl_check).setVisibility(View.VISIBLE);

        // Any stored ActCheckDate value returns here, so neither the banner image nor its click
        // handlers are set up.
        if (!TextUtils.isEmpty(SharedPreferencedManager.getInstance().getString("ActCheckDate", ""))) {
            return;
        }

        // The panel is made visible only once the image has loaded, so if the load fails the
        // banner stays hidden.
        Glide.with(this).load(image).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                imgActivity.setImageDrawable(glideDrawable);
                pnlActivity.setVisibility(View.VISIBLE);
            }
        });

        // The URL travels in the view's tag and is read back when the banner is tapped.
        imgActivity.setTag(url);
        imgActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pnlActivity.setVisibility(View.GONE);

                // Tapping the banner always hides it, but the web page opens only when checkSinged
                // returns true; the cookie extra is built from the current access token.
                if (checkSinged(MainActivity.class)) {
                    Intent intent = new Intent(MainActivity.this, WebActivity.class);
                    intent.putExtra("url", imgActivity.getTag().toString());
                    intent.putExtra("title", name);
                    intent.putExtra("cookie", "LID=" + CommonUtil.getOAuthAccessToken());
                    startActivity(intent);
                }
            }
        });
        btnActOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pnlActivity.setVisibility(View.GONE);
            }
        });
    }

    private void getCheck() {
        // Same pattern as checkActivity: the response is parsed on the UI thread because
        // setCheckRet writes to a label.
        RequestCenter.getCheck(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                final String rsp = responseObj.toString();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setCheckRet(rsp);
                    }
                });
            }

            @Override
            public void onFailure(Object reasonObj) {
                Log.e("Main", reasonObj.toString());
            }
        });
    }

    private void setCheckRet(String rsp) {
        try {
            JSONObject json = new JSONObject(rsp);
            if (json.has("errorCode") && json.getInt("errorCode") == 0) {
                // learnDay ends as the longest run found and time as the sum of every entry's
                // clockNum; an empty data array shows 0 days and 0 minutes.
                int learnDay = 0;
                int time = 0;

                JSONArray arr = json.optJSONArray("data");
                int[] arrDay = new int[arr.length()];

                if (arr.length() > 0) {
                    Date d = new Date(0);
                    // dLast starts as the last entry's date; the loop's first step only sets the
                    // run to 1 and then moves dLast along.
                    Date dLast = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(arr.optJSONObject(arr.length() - 1).optString("clockDate"));

                    // Walks from the last entry to the first, comparing each date with the entry
                    // after it: a dayDiff of -1 extends the run, below -1 restarts it at 1, and 0
                    // or more leaves it unchanged. Example with five entries and dayDiff results
                    // -1, -1, -3, -1 for entries 3 down to 0: runs are 1, 2, 3, 1, 2 for entries 4
                    // down to 0.
                    for (int i = arr.length() - 1; i >= 0; i--) {
                        JSONObject j = arr.optJSONObject(i);
                        d = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(j.optString("clockDate"));
                        if (i != arr.length() - 1) {
                            if (CommonUtil.dayDiff(d, dLast) == -1) {
                                learnDay++;
                            } else if (CommonUtil.dayDiff(d, dLast) < -1) {
                                learnDay = 1;
                            }
                        } else {
                            learnDay = 1;
                        }
                        arrDay[i] = learnDay;
                        time += j.optInt("clockNum");
                        dLast = d;
                    }

                    // Sorting ascending puts the longest run last; with runs 2, 1, 3, 2, 1 the
                    // label shows 3.
                    Arrays.sort(arrDay);
                    learnDay = arrDay[arr.length() - 1];
                }

                // The label shows the run in days and the total in minutes; any exception thrown
                // earlier skips this and leaves the label unchanged.
                TextView txtCheck = (TextView) findViewById(R.id.lbl_check);
                txtCheck.setText("坚持学习" + learnDay + "天 累计获得" + time + "分钟学时");
            } else {
                String error = json.optString("errorMessage");
                if (!TextUtils.isEmpty(error)) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
