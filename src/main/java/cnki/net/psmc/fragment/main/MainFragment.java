/*
 * Builds the home screen: a header with avatar, search bar and shortcut entries, above a tab strip
 * whose pages are FragmentFactory instances, one per hot word. onCreateView wires the views and
 * the "add" popup, loads the avatar, then fetches hot words with a direct OkHttp request, falling
 * back to RequestCenter.getHotWord when that request fails or returns too few words. Either path
 * puts a fixed leading label into tabDatas and calls addDataToView, which builds the pages and
 * keeps the HeaderViewPager tracking the visible one. Shortcut clicks go to the host activity; the
 * popup's scan entry leads to a camera check, the scanner and a two-step bind request.
 */
package cnki.net.psmc.fragment.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.ScanCodeActivity;
import cnki.net.psmc.activity.search.SearchActivity;
import cnki.net.psmc.adapter.main.MyFragmentPagerAdapter;
import cnki.net.psmc.fragment.base.BaseFragment;
import cnki.net.psmc.moudle.login.OAuthRspMoudle;
import cnki.net.psmc.moudle.main.BaseHotWordMoudle;
import cnki.net.psmc.moudle.main.HotWordMoudle;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.util.SharedPreferencedManager;
import cnki.net.psmc.view.HeaderViewPager;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;
import com.net.cnki.wrllibrary.util.ImageLoaderManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

public class MainFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout searchLayout;
    private LinearLayout specialLayout;
    private LinearLayout abstrLayout;
    private LinearLayout noteLayout;
    private LinearLayout writeLayout;
    private LinearLayout assembleLayout;
    private ImageView headImageIv, addIv;
    private TabLayout tablayout;
    private ViewPager mViewPager;
    private View view;
    private MyFragmentPagerAdapter adapter;
    /**
     * Tab labels in display order, shared with the pager adapter; index 0 holds the fixed leading
     * label added by whichever loading path succeeds.
     */
    private List<HotWordMoudle> tabDatas = new ArrayList<>();
    /**
     * One page per tabDatas entry at the same index; the list is also used to tell hVp which page
     * currently scrolls.
     */
    private List<FragmentFactory> fragments = new ArrayList<>();
    /**
     * Page number sent with the fallback hot-word request; nothing in this class changes it from
     * 1.
     */
    private int pageIndex = 1;
    private HeaderViewPager hVp;
    /**
     * The host activity, cast in onAttach; a host that does not implement OnFragmentClickListenter
     * fails there with a ClassCastException.
     */
    private OnFragmentClickListenter callBackFragment;
    private Activity mActivity;
    private PopupWindow mPopupWindow;
    private LinearLayout cnkiFileLayout, uploadLayout, scanLayout;
    /**
     * Request code for the camera permission; because the request goes through mActivity, the
     * grant result is delivered to the activity.
     */
    private final int REQ_PERM_CAMERA = 0x01;

    public interface OnFragmentClickListenter {
        /**
         * name labels the destination section and id is a layout id the receiver can act on, or 0
         * for the avatar click.
         */
        void onFragmentClick(String name, int id);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callBackFragment = (OnFragmentClickListenter) activity;
        // Kept because the runtime permission request in startQrCode is made on the activity.
        mActivity=activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_main_two, container, false);
        // initView must run first: initHeadView needs headImageIv and the hot-word callbacks end
        // in addDataToView, which uses the pager views.
        initView();
        initHeadView();
        getCnkiHotWord();
        return view;
    }

    private void initView() {
        hVp = (HeaderViewPager) view.findViewById(R.id.fragment_main_hvp);
        tablayout = (TabLayout) view.findViewById(R.id.fragment_main_tablayout);
        mViewPager = (ViewPager) view.findViewById(R.id.fragment_main_vp);
        headImageIv = (ImageView) view.findViewById(R.id.head_image_iv);
        headImageIv.setOnClickListener(this);
        addIv = (ImageView) view.findViewById(R.id.add_iv);
        addIv.setOnClickListener(this);
        searchLayout = (LinearLayout) view.findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(this);
        specialLayout = (LinearLayout) view.findViewById(R.id.special_layout);
        specialLayout.setOnClickListener(this);
        noteLayout = (LinearLayout) view.findViewById(R.id.note_layout);
        noteLayout.setOnClickListener(this);
        abstrLayout = (LinearLayout) view.findViewById(R.id.abstart_layout);
        abstrLayout.setOnClickListener(this);
        writeLayout = (LinearLayout) view.findViewById(R.id.wriring_layout);
        writeLayout.setOnClickListener(this);
        assembleLayout = (LinearLayout) view.findViewById(R.id.assemble_layout);
        assembleLayout.setOnClickListener(this);

        // The popup reuses this fragment as its click listener, so onClick handles both header ids
        // and popup ids.
        initPopupWindow();

    }

    private void initHeadView() {
        // Reads the avatar path saved in shared preferences; when none is saved the loader
        // receives the empty default.
        String imgUrl = SharedPreferencedManager.getInstance().getString("sso_user_head_file_path", "");

        ImageLoaderManager.getInstance(mContext).displayCircleImage(headImageIv, imgUrl);
    }

    private void getCnkiHotWord() {
        // OkHttp runs this callback on its own background thread, so any view work from it must be
        // posted to the UI thread.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().build();
        Request request = new Request.Builder().url("http://recom.example/api/recommendations/words/hot/global").build();

        // The dialog is dismissed at the start of both callbacks; initData shows it again when the
        // fallback runs.
        CommonUtil.ShowColleagueProgressDialog(mContext);
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CommonUtil.MissProgressDialog();
                CommonUtil.toastWrongMsg(e.getMessage(), mContext);
                // A network failure goes straight to the RequestCenter fallback.
                initData();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                CommonUtil.MissProgressDialog();
                boolean getDataOk = true;
                try {
                    JSONArray jsonArray = new JSONArray(response.body().string());
                    int count = jsonArray.length();
                    // Three or fewer words are treated as unusable: an array of 3 falls back, an
                    // array of 4 builds tabs from it.
                    if (count <= 3) {
                        getDataOk = false; //重新用接口走
                    } else {
                        // a failure while building the tabs does not fall back to the interface
                        try {
                            HotWordMoudle moudle = new HotWordMoudle();
                            moudle.word = "推荐";
                            tabDatas.add(moudle);
                            int totalCount = jsonArray.length();
                            // Draws up to six random indices; with 10 words it makes six draws
                            // from 0 to 9, and because repeats are dropped by the set, fewer than
                            // six tabs may result.
                            int getCount = Math.min(6, totalCount);
                            HashSet<Integer> set = new HashSet<>();
                            Random random = new Random();
                            for (int i = 0; i < getCount; i++) {

                                int rand = random.nextInt(totalCount);
                                if (!set.contains(rand)) {
                                    set.add(rand);
                                }
                            }

                            // Tab order follows the HashSet's iteration order, not the order the
                            // indices were drawn.
                            Iterator<Integer> iterator = set.iterator();
                            while (iterator.hasNext()) {
                                moudle = new HotWordMoudle();
                                moudle.word = jsonArray.optString(iterator.next());
                                tabDatas.add(moudle);
                            }

                            // addDataToView touches views, so it is posted from the network thread
                            // to the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addDataToView();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getDataOk = false;
                }

                // getDataOk turns false only for a short array or a failed body read or parse,
                // which triggers the fallback.
                if (!getDataOk) {
                    initData(); //重新用接口走
                }
            }
        });
    }

    private void initData() {
        CommonUtil.ShowColleagueProgressDialog(mContext);
        // The fallback source; the listener reports success or failure through
        // DisposeDataListener.
        RequestCenter.getHotWord(pageIndex, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                BaseHotWordMoudle baseMoudle = (BaseHotWordMoudle) responseObj;

                // With no data object or an empty result no tabs are built; only the dialog is
                // dismissed and any server message shown.
                if (baseMoudle.data == null) {

                    CommonUtil.MissProgressDialog();
                    if (!TextUtils.isEmpty(baseMoudle.message)) {
                        Toast.makeText(mContext, baseMoudle.message, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                ArrayList<HotWordMoudle> data = baseMoudle.data.result;
                if (data == null || data.size() <= 0) {
                    CommonUtil.MissProgressDialog();
                    return;
                }

                HotWordMoudle moudle = new HotWordMoudle();
                moudle.word = "推荐";
                tabDatas.add(moudle);

                // Server words follow the fixed label in the order the server returned them.
                tabDatas.addAll(data);

                addDataToView();

            }

            @Override
            public void onFailure(Object reasonObj) {
                CommonUtil.MissProgressDialog();
                CommonUtil.toastWrongMsg(reasonObj, mContext);
            }
        });
    }

    private void addDataToView() {
        for (int i = 0; i < tabDatas.size(); i++) {
            FragmentFactory fragmentFactory = FragmentFactory.newInstance(tabDatas.get(i).word);

            fragments.add(fragmentFactory);
        }

        adapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments, tabDatas);
        mViewPager.setAdapter(adapter);
        // The offscreen limit equals the page count so every page stays alive and keeps its scroll
        // state while hVp switches between them.
        mViewPager.setOffscreenPageLimit(fragments.size());
        tablayout.setupWithViewPager(mViewPager);
        // The first page is set by hand because onPageSelected is not called for the page shown
        // initially.
        hVp.setCurrentScrollableContainer(fragments.get(0));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                hVp.setCurrentScrollableContainer(fragments.get(position));

            }
        });
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_iv:
                // Shifts the popup 90dp to the left of the icon's left edge so it opens toward the
                // screen's inside.
                mPopupWindow.showAsDropDown(addIv,-CommonUtil.dp2px(mContext,90),0);
                break;
            case R.id.search_layout:
                startActivity(new Intent(mContext, SearchActivity.class));
                break;
            case R.id.head_image_iv:
                if (callBackFragment != null) {
                    callBackFragment.onFragmentClick("头像", 0);
                }
                break;
            case R.id.special_layout:
                if (callBackFragment != null) {
                    // Each shortcut passes its destination label and a radio button id to the host
                    // activity.
                    callBackFragment.onFragmentClick("研学", R.id.radio_study_title_all_course);
                }
                break;
            case R.id.abstart_layout:
                if (callBackFragment != null) {
                    callBackFragment.onFragmentClick("资料夹", R.id.radio_button_digest);
                }
                break;
            case R.id.note_layout:
                if (callBackFragment != null) {
                    callBackFragment.onFragmentClick("资料夹", R.id.radio_button_note);
                }
                break;
            case R.id.wriring_layout:
                if (callBackFragment != null) {
                    callBackFragment.onFragmentClick("资料夹", R.id.radio_button_produce);
                }
                break;
            case R.id.assemble_layout:
                if (callBackFragment != null) {
                    callBackFragment.onFragmentClick("资料夹", R.id.radio_button_assembler);
                }
                break;
            case R.id.cnki_file_layout:
                // The popup is dismissed before leaving so it is not left open over the screen.
                mPopupWindow.dismiss();
                startActivity(new Intent(mContext, SearchActivity.class));
                break;
            case R.id.upload_layout:
                mPopupWindow.dismiss();
                // The upload entry only closes the popup.
                break;
            case R.id.scan_layout:
                mPopupWindow.dismiss();
                startQrCode();
                break;
        }
    }

    private void initPopupWindow(){
        View content= LayoutInflater.from(mContext).inflate(R.layout.add_popupwindow_layout,null);
        cnkiFileLayout=(LinearLayout)content.findViewById(R.id.cnki_file_layout);
        cnkiFileLayout.setOnClickListener(this);
        uploadLayout=(LinearLayout) content.findViewById(R.id.upload_layout);
        uploadLayout.setOnClickListener(this);
        scanLayout=(LinearLayout)content.findViewById(R.id.scan_layout);
        scanLayout.setOnClickListener(this);
        // A transparent background plus outside-touchable lets a tap outside close the popup;
        // focusable lets it take input focus while shown.
        mPopupWindow=new PopupWindow(content,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);

    }

    public void startQrCode() {
        // 为了android 6.0允许我们去手动申请权限
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Without the permission it only asks for it and returns; the scanner opens on a later
            // tap once the permission is held.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // 申请相机权限
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, REQ_PERM_CAMERA);
                return;
            } else {
                Intent intent = new Intent(mContext, ScanCodeActivity.class);
                // Request code 1000 is the one onActivityResult matches to read the scan result.
                startActivityForResult(intent, 1000);
            }
        } else {
            Intent intent = new Intent(mContext, ScanCodeActivity.class);
            startActivityForResult(intent, 1000);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                // Only result code 1111 is read, with the scanned text under "scan_result"; any
                // other result is ignored.
                if(resultCode==1111){
                    String qrCode=data.getStringExtra("scan_result");
                   // An empty scan result is skipped, so no bind request is sent for it.
                   if(!qrCode.isEmpty()){
                     bindUserToCode(qrCode);
                   }
                }
                break;
        }
    }


    /**
     * Sends the scanned code in two requests: the link request first, then the commit request only
     * if the first reports Success. A toast follows a successful commit; a failed commit shows
     * nothing.
     */
    private void bindUserToCode(final String para){
        RequestCenter.bindUserToCode("https://sso.example/sso/home/LinkQRCode",para, new DisposeDataListener() {

            @Override
            public void onSuccess(Object responseObj) {
                OAuthRspMoudle baseMoudle=(OAuthRspMoudle)responseObj;
                if(baseMoudle.Success){
                    // The commit runs only after the link step succeeded, reusing the same scanned
                    // code.
                    RequestCenter.bindUserToCode("https://sso.example/sso/home/qrcodelogincommit",para, new DisposeDataListener() {

                        @Override
                        public void onSuccess(Object responseObj) {
                            Toast.makeText(mContext,"成功",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(Object reasonObj) {

                        }
                    });
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                CommonUtil.toastWrongMsg(reasonObj,mContext);
            }
        });
    }
}
