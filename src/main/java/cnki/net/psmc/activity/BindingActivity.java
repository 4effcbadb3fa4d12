/*
 * Lets a single sign-on user bind their account to an organization account, either with the
 * organization name and password or by IP, and lets them remove that binding. On creation it shows
 * the bound or unbound panel from the locally known organization account. It then asks the server
 * for the bound user, rewrites the stored preference entries to match, and shows the panel again.
 * Binding posts to one of two endpoints, and unbinding sends a delete. Server error messages are
 * shown with bracketed digit codes removed. Transport failures are ignored, so the screen simply
 * stays as it was.
 */
package cnki.net.psmc.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.base.InnerActivity;
import cnki.net.psmc.moudle.login.OAuthRspBoolMoudle;
import cnki.net.psmc.moudle.login.OAuthRspUserInfoMoudle;
import cnki.net.psmc.moudle.login.OAuthUserInfoMoudle;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.util.SharedPreferencedManager;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;

public class BindingActivity extends InnerActivity implements View.OnClickListener {

    View btn_skipped;
    /**
     * 机构绑定提示文字
     */
    View lbl_bind;
    /**
     * 机构绑定区域
     */
    LinearLayout pnl_bind;
    /**
     * Read only for credential binding; IP binding ignores both fields.
     */
    EditText txt_parentName;
    EditText txt_parentPwd;
    /**
     * 解绑区域
     */
    LinearLayout pnl_bound;
    /**
     * 机构账号
     */
    TextView lbl_orgName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding);

        // The back arrow just closes the screen.
        findViewById(R.id.head_back_iv).setOnClickListener(this);

        btn_skipped = findViewById(R.id.btn_skipped);

        lbl_bind = findViewById(R.id.lbl_bind);
        pnl_bind = findViewById(R.id.pnl_bind);
        txt_parentName = findViewById(R.id.txt_parentName);
        txt_parentPwd = findViewById(R.id.txt_parentPwd);
        pnl_bound = findViewById(R.id.pnl_bound);
        lbl_orgName = findViewById(R.id.lbl_orgName);

        findViewById(R.id.btn_bind).setOnClickListener(this);
        findViewById(R.id.btn_bind_ip).setOnClickListener(this);
        findViewById(R.id.btn_unbind).setOnClickListener(this);

        // Draws the panels from the local value at once; getOrgUserInfo corrects them later, when
        // the server replies.
        init();

        getOrgUserInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_back_iv:
                finish();
                break;
            case R.id.btn_bind:
                bindOrg(false);
                break;
            case R.id.btn_bind_ip:
                bindOrg(true);
                break;
            case R.id.btn_unbind:
                unBindOrg();
                break;
            default:
                break;
        }
    }

    private void init() {
        // The same value feeds both the label and the panel choice, so an empty label always goes
        // with the bind panel.
        String orgAccount = CommonUtil.getOrgAccount();
        lbl_orgName.setText(orgAccount);
        showView(orgAccount);
    }

    /**
     * 区分已绑定和未绑定机构显示不同的样式
     *
     * @param account 机构账号
     */
    private void showView(String account) {
        // TextUtils.isEmpty treats null and "" alike, so either shows the bind inputs; any other
        // value shows the unbind area.
        if (!TextUtils.isEmpty(account)) {
            pnl_bind.setVisibility(View.GONE);
            lbl_bind.setVisibility(View.GONE);
            pnl_bound.setVisibility(View.VISIBLE);
        } else {
            pnl_bind.setVisibility(View.VISIBLE);
            lbl_bind.setVisibility(View.VISIBLE);
            pnl_bound.setVisibility(View.GONE);
        }
    }

    /**
     * 获取单点登录用户绑定的机构用户信息
     */
    private void getOrgUserInfo() {
        // The %s is filled with the SSO user name as it is.
        String url = String.format("http://sso.example:8040/api/account/%s/bounduser", CommonUtil.getSSOUserName());
        RequestCenter.getOAuthRequest(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                OAuthRspUserInfoMoudle userInfo = (OAuthRspUserInfoMoudle) responseObj;
                // On Success the whole object and its three fields are stored. Otherwise all four
                // keys are removed, so a binding the server no longer reports does not stay
                // stored.
                if (userInfo.Success) {
                    OAuthUserInfoMoudle userInfoMoudle = userInfo.Content;
                    //记录登录信息
                    SharedPreferencedManager.getInstance().saveToShared(
                            "org_user_instatnce", userInfoMoudle);
                    SharedPreferencedManager.getInstance().putString(
                            "org_user_id", userInfoMoudle.UserId);
                    SharedPreferencedManager.getInstance().putString(
                            "org_user_name", userInfoMoudle.UserName);
                    SharedPreferencedManager.getInstance().putString(
                            "org_user_realname", userInfoMoudle.RealName);
                } else {
                    SharedPreferencedManager.getInstance().remove("org_user_instatnce");
                    SharedPreferencedManager.getInstance().remove("org_user_id");
                    SharedPreferencedManager.getInstance().remove("org_user_name");
                    SharedPreferencedManager.getInstance().remove("org_user_realname");
                }
                //再次校验是否为机构账号
                init();
            }

            @Override
            public void onFailure(Object reasonObj) {

            }
        }, OAuthRspUserInfoMoudle.class);
    }

    /**
     * 机构账号绑定
     */
    private void bindOrg(boolean isIp) {
        // IP binding uses this endpoint with only the userName parameter.
        String url = "http://sso.example:8040/api/orgaccountrelation/ip";
        String params = "?userName=" + CommonUtil.getSSOUserName();
        String org_account = "";
        // Credential path: name "ab c" and password "p&q" become
        // "&parentName=ab%20c&parentPwd=p%26q", so reserved characters cannot split the query.
        if (!isIp) {
            org_account = txt_parentName.getText().toString().trim();
            String org_password = txt_parentPwd.getText().toString().trim();
            // Values are trimmed first, so whitespace-only input also stops here before any
            // request is sent.
            if (TextUtils.isEmpty(org_account) || TextUtils.isEmpty(org_password)) {
                toastShort("用户名密码不能为空");
                return;
            }
            url = "http://sso.example:8040/api/OrgAccountRelation";
            params += "&parentName=" + Uri.encode(org_account) + "&parentPwd=" + Uri.encode(org_password);
        }
        // org_account is reassigned above, so it is not effectively final; this copy is what lets
        // the callback read it.
        String boundAccount = org_account;
        RequestCenter.postOAuthRequest(url + params, null, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                OAuthRspBoolMoudle resp = (OAuthRspBoolMoudle) responseObj;
                if (resp.Content) {
                    toastShort("绑定成功");
                    // On the IP path org_account is still "", so nothing is stored; the bound
                    // account is fetched from the server instead.
                    if (isIp) {
                        getOrgUserInfo();
                        return;
                    }
                    // Uses the same key that getOrgUserInfo writes, so init can show the name
                    // without another request.
                    SharedPreferencedManager.getInstance().putString(
                            "org_user_name", boundAccount);
                    init();
                } else {
                    // Strips bracketed digit runs, so "[1002]Error" is shown as "Error".
                    toastShort(resp.Message.replaceAll("\\[\\d+\\]", ""));
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
            }
        }, OAuthRspBoolMoudle.class);
    }

    /**
     * 机构解绑
     */
    private void unBindOrg() {
        String url = "http://sso.example:8040/api/OrgAccountRelation?parentName=%s&userName=%s";
        // Both values go into the query as returned, in the order parentName then userName.
        url = String.format(url, CommonUtil.getOrgAccount(), CommonUtil.getSSOUserName());
        RequestCenter.deleteOAuthRequest(url, null, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                OAuthRspBoolMoudle resp = (OAuthRspBoolMoudle) responseObj;
                if (resp.Content) {
                    toastShort("解绑成功");
                    // Passing "" switches only the panels to the bind state; the stored entries
                    // and lbl_orgName are left as they are.
                    showView("");
                } else {
                    toastShort(resp.Message.replaceAll("\\[\\d+\\]", ""));
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
            }
        }, OAuthRspBoolMoudle.class);
    }
}
