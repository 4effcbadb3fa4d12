/*
 * Lets the user view and edit profile fields (real name, mobile, WeChat and Tel) kept in a cached
 * OAuthUserInfoMoudle. onCreate fills the form from the cache and then fetches fresh data; the
 * fetch rewrites the cache and refills the form. Saving validates the fields in order, posts them
 * with the access token and SSO headers, and on success fetches again so the cache matches the
 * server. Focus changes on each field recolor its label.
 */
package cnki.net.psmc.activity.information;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.base.InnerActivity;
import cnki.net.psmc.moudle.login.OAuthRspUserInfoMoudle;
import cnki.net.psmc.moudle.login.OAuthUserInfoMoudle;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.util.SharedPreferencedManager;
import cnki.net.psmc.util.Util;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;
import com.net.cnki.wrllibrary.network.okhttp.request.RequestParams;

public class SetInformationActivity extends InnerActivity implements View.OnFocusChangeListener {

    private ImageView backIv;
    private EditText etRealName;
    private EditText etPhone;
    private EditText etWeChat;
    private EditText etPcni;
    private TextView tvRealName;
    private TextView tvPhone;
    private TextView tvWeChat;
    private TextView tvPcni;
    private TextView saveTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setinformation);
        initView();
        setListener();
        // Shows cached values at once; getOAuthUserInfo below then replaces them with the server's
        // values.
        setDataToView();

        getOAuthUserInfo();
    }

    private void setDataToView() {
        // Reads the object that getOAuthUserInfo saved under sso_user_instatnce; the real name
        // comes from CommonUtil instead of this object.
        OAuthUserInfoMoudle moudle = SharedPreferencedManager.getInstance().getForSharedToObject("sso_user_instatnce");
        etRealName.setText(CommonUtil.getUserRealName());
        etPhone.setText(moudle.Mobile);
        etWeChat.setText(moudle.WeChat);
        etPcni.setText(moudle.Tel);

    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.head_back_iv);
        saveTv = (TextView) findViewById(R.id.save_iv);
        etRealName = (EditText) findViewById(R.id.et_real_name);
        tvRealName = (TextView) findViewById(R.id.tv_real_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        etWeChat = (EditText) findViewById(R.id.et_weChat);
        tvWeChat = (TextView) findViewById(R.id.tv_weChat);
        etPcni = (EditText) findViewById(R.id.et_pcni);
        tvPcni = (TextView) findViewById(R.id.tv_pcni);
        // Back closes the screen without saving, and the save text runs modifyInfoToNet.
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        saveTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                modifyInfoToNet();
            }
        });
    }

    private void setListener() {
        etRealName.setOnFocusChangeListener(this);
        etPhone.setOnFocusChangeListener(this);
        etWeChat.setOnFocusChangeListener(this);
        etPcni.setOnFocusChangeListener(this);
    }

    private void modifyInfoToNet() {
        String realName = etRealName.getText().toString().trim();
        // Checks run in a fixed order and stop at the first failure with its own toast, so nothing
        // is sent until all four fields pass.
        if ("".equals(realName) || realName == null) {
            Toast.makeText(this, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Util.regexMatches decides which names are allowed; the toast describes the rule as
        // Chinese, letters or digits, 2 to 6 characters.
        if (!Util.regexMatches(realName)) {
            Toast.makeText(this, "真实姓名只能输入中文、字母、数字,2-6个字", Toast.LENGTH_LONG).show();
            return;
        }
        String phone = etPhone.getText().toString().trim();
        if ("".equals(phone) || phone == null) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The mobile number must also pass CommonUtil.isMobile, while WeChat and Tel are only
        // checked for being non-empty.
        if (!CommonUtil.isMobile(phone)) {
            Toast.makeText(this, "手机号不合法", Toast.LENGTH_SHORT).show();
            return;
        }
        String wechat = etWeChat.getText().toString().trim();
        if ("".equals(wechat) || wechat == null) {
            Toast.makeText(this, "微信号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String pcni = etPcni.getText().toString().trim();
        if ("".equals(pcni) || pcni == null) {
            Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Uses the token from CommonUtil.getOAuthAccessToken, and the keys RealName, Mobile,
        // WeChat and Tel match the fields setDataToView reads back.
        RequestParams params = new RequestParams();
        params.put("token", CommonUtil.getOAuthAccessToken());
        params.put("RealName", realName);
        params.put("Mobile", phone);
        params.put("WeChat", wechat);
        params.put("Tel", pcni);
        RequestCenter.postHeadRequest(CommonUtil.getSSOHeaders(), "https://sso.example/sso/m/updateuser", params, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                CommonUtil.MissProgressDialog();
                Toast.makeText(SetInformationActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                // Re-fetches the profile so the cache and form show what the server stored.
                getOAuthUserInfo();
            }

            @Override
            public void onFailure(Object reasonObj) {
                CommonUtil.MissProgressDialog();
                CommonUtil.toastWrongMsg(reasonObj, SetInformationActivity.this);

            }
        }, null);

    }

    /**
     * 获取个人信息
     */
    private void getOAuthUserInfo() {
        // Shows the progress dialog that both callbacks dismiss.
        CommonUtil.ShowColleagueProgressDialog(SetInformationActivity.this);
        RequestCenter.getOAuthUserInfo(new DisposeDataListener() {
                                           @Override
                                           public void onSuccess(Object responseObj) {
                                               final OAuthUserInfoMoudle userInfoMoudle = ((OAuthRspUserInfoMoudle) responseObj).Content;
                                               // Caches the whole profile plus the single keys
                                               // other screens read, and marks the user as logged
                                               // in with the current time.
                                               SharedPreferencedManager.getInstance().saveToShared("sso_user_instatnce", userInfoMoudle);
                                               SharedPreferencedManager.getInstance().putString("sso_user_id", userInfoMoudle.UserId);
                                               SharedPreferencedManager.getInstance().putString("sso_user_realname", userInfoMoudle.RealName);
                                               SharedPreferencedManager.getInstance().putBoolean("sso_user_is_login", true);
                                               SharedPreferencedManager.getInstance().putLong("sso_user_login_time", System.currentTimeMillis());
                                               // The head image path is derived from UserId, so
                                               // MainInfomationActivity shows the server picture
                                               // for that user.
                                               SharedPreferencedManager.getInstance().putString("sso_user_head_file_path", "http://sso.example/sso/pic/" + userInfoMoudle.UserId);

                                               CommonUtil.MissProgressDialog();
                                               // Refills the form only after the cache is updated,
                                               // since setDataToView reads from it.
                                               setDataToView();

                                           }

                                           @Override
                                           public void onFailure(Object reasonObj) {
                                               CommonUtil.MissProgressDialog();
                                               CommonUtil.toastWrongMsg(reasonObj,SetInformationActivity.this);
                                           }
                                       }

        );
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each field's label turns title_color while focused and hint_color otherwise; views
        // without a case are ignored.
        switch (v.getId()) {
            case R.id.et_real_name://真实姓名
                if (hasFocus) {
                    tvRealName.setTextColor(getResources().getColor(R.color.title_color));
                } else {
                    tvRealName.setTextColor(getResources().getColor(R.color.hint_color));
                }
                break;
            case R.id.et_phone:
                if (hasFocus) {
                    tvPhone.setTextColor(getResources().getColor(R.color.title_color));
                } else {
                    tvPhone.setTextColor(getResources().getColor(R.color.hint_color));
                }
                break;
            case R.id.et_weChat:
                if (hasFocus) {
                    tvWeChat.setTextColor(getResources().getColor(R.color.title_color));
                } else {
                    tvWeChat.setTextColor(getResources().getColor(R.color.hint_color));
                }
                break;
            case R.id.et_pcni:
                if (hasFocus) {
                    tvPcni.setTextColor(getResources().getColor(R.color.title_color));
                } else {
                    tvPcni.setTextColor(getResources().getColor(R.color.hint_color));
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills from the cache on every resume, which overwrites any unsaved edits when the
        // screen returns.
        setDataToView();
    }
}
