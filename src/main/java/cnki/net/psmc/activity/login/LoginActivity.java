/*
 * Runs the app's login screen: a login whose authorization has not expired skips straight to
 * MainActivity, otherwise the form is shown and location permissions are requested so LBS can
 * start. Signing in is a chain of three requests: oauth_login gets and stores the tokens,
 * getOAuthUserInfo stores the account profile, and getOrgUserInfo stores or clears the
 * organisation profile before goIndex leaves the screen. The steps share state only through
 * SharedPreferencedManager keys, which initView reads back on the next visit to prefill the form.
 * Each request starts only from the previous one's success callback, so this order is fixed.
 */
package cnki.net.psmc.activity.login;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.MainActivity;
import cnki.net.psmc.activity.base.BaseActivity;
import cnki.net.psmc.activity.register.RegisterActivity;
import cnki.net.psmc.moudle.login.OAuthCnkiLoginMoudle;
import cnki.net.psmc.moudle.login.OAuthRspCnkiLoginMoudle;
import cnki.net.psmc.moudle.login.OAuthRspUserInfoMoudle;
import cnki.net.psmc.moudle.login.OAuthUserInfoMoudle;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.service.LBS;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.util.SharedPreferencedManager;
import cnki.net.psmc.view.ClearEditText;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,EasyPermissions.PermissionCallbacks {

    //地理位置权限
    private static final String[] LocPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    //布局
    private RelativeLayout rootLayout, contentLayout;
    //用户名，密码
    private ClearEditText accountEt, passwordEt;
    private TextView loginTv;
    //忘记密码，注册
    private TextView forgetPasswordTv;
    private TextView registerTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // 授权未过期则直接进入首页
        if(! CommonUtil.isOAuthExpired()){
            // Once authorization is still valid, the login form is never set up and the user goes
            // straight to the home screen.
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Returning here keeps the delayed version check, initView and the permission request
            // from running on an activity that is already finishing.
            return;
        }

        // The Handler is created on the main thread, so checkNewVersion runs on that thread 5000
        // ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //延迟检测是否有新版本
                checkNewVersion();
            }
        }, 5000);
        //使状态栏透明化
        CommonUtil.setStateBarTranslucent(this);
        // initView must run before keepLoginBtnNotOver and the touch listener, because rootLayout
        // and contentLayout stay null until it has run.
        initView();
        //保持登录按钮不被遮挡
        CommonUtil.keepLoginBtnNotOver(rootLayout, contentLayout);

        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtil.closeKeyboard(LoginActivity.this);
                // Returning false leaves the touch unconsumed, so the keyboard closes without
                // taking the event away from other handling.
                return false;
            }
        });

        prepareLbs();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions reads the results, calls onPermissionsGranted or onPermissionsDenied,
        // and, once every requested permission is held, calls the method annotated with the same
        // request code again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //转发接收到到权限申请结果(To forward the received permissions applying result)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        toastShort("已授权");
    }

    @Override
    public void onPermissionsDenied(int requestCode,List<String> perms) {
        toastShort("未授权");
        // This is true when the user has chosen not to be asked again; after that only the system
        // settings screen can grant the permission, so the dialog offers to open it.
        if(EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * The 123 here matches the request code passed to requestPermissions below, so prepareLbs runs
     * again after a successful grant and location starts. hasPermissions needs all six
     * permissions, so a single missing one requests the whole set again.
     */
    @AfterPermissionGranted(123)
    private void prepareLbs(){
        if(EasyPermissions.hasPermissions(this, LocPermissions)){
            LBS.getInstance().startLoc();
        } else {
            EasyPermissions.requestPermissions(this, "登录需要开启地理位置权限", 123, LocPermissions);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // For request code 16061 the permissions are checked again on return, and LBS starts
            // only if all of LocPermissions are now held.
            case 16061:
                if(!EasyPermissions.hasPermissions(this, LocPermissions)){
                    toastShort("未成功授权");
                } else {
                    toastShort("已成功授权");
                    prepareLbs();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化本地控件
     */
    private void initView() {
        rootLayout = findViewById(R.id.root_layout);
        contentLayout = findViewById(R.id.content_layout);
        accountEt =  findViewById(R.id.account_et);
        passwordEt =   findViewById(R.id.password_et);
        loginTv = findViewById(R.id.login_text);
        loginTv.setOnClickListener(this);
        registerTv = findViewById(R.id.login_register_tv);
        registerTv.setOnClickListener(this);
        // The login_lbs view only checks the account field and does not start location.
        findViewById(R.id.login_lbs).setOnClickListener(this);

        //从共享首选项中读取用户名和密码
        accountEt.setText(SharedPreferencedManager.getInstance().getString("sso_user_name", ""));
        // Both fields are prefilled from the keys that oauth_login writes after a successful
        // login; on first run the empty-string default leaves them blank.
        passwordEt.setText(SharedPreferencedManager.getInstance().getString("oauth_user_pwd", ""));

        //忘记密码
        forgetPasswordTv = findViewById(R.id.forget_passwrod_tv);
        forgetPasswordTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_passwrod_tv:
                startActivity(new Intent(this, ForgetPasswordOneActivity.class));
                break;

            case R.id.login_text://登录
                oauth_login();
                break;
            case R.id.login_register_tv://注册
                startActivity(new Intent(this, RegisterActivity.class));
                break;

            case R.id.login_lbs:
                // Trimming makes an account made only of spaces count as empty.
                if(TextUtils.isEmpty(accountEt.getText().toString().trim())){
                    Toast.makeText(LoginActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    //SSO登录
    private void oauth_login() {
        // 获取用户名与密码，并判空
        final String account = accountEt.getText().toString().trim();
        // Trimmed values are both checked and sent, so "  abc " is submitted and saved as "abc".
        final String password = passwordEt.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        //显示加载框
        CommonUtil.ShowColleagueProgressDialog(this);
        //请求授权，获取认证token
        RequestCenter.oauth_login(account, password, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // A null Content is how a rejected login shows up; Message then holds the reason.
                OAuthRspCnkiLoginMoudle oAuthRspCnkiLoginMoudle = (OAuthRspCnkiLoginMoudle) responseObj;
                OAuthCnkiLoginMoudle oAuthCnkiLoginMoudle = oAuthRspCnkiLoginMoudle.Content;

                if (oAuthCnkiLoginMoudle != null) {
                    //将用户信息写入SharedPreForencedManager
                    SharedPreferencedManager.getInstance().putString("sso_user_name", account);
                    // The saved account and password are the trimmed values, and they refill the
                    // form the next time initView runs.
                    SharedPreferencedManager.getInstance().putString("oauth_user_pwd", password);
                    SharedPreferencedManager.getInstance().putString("oauth_access_token", oAuthCnkiLoginMoudle.Access_token);
                    SharedPreferencedManager.getInstance().putString("oauth_refresh_token", oAuthCnkiLoginMoudle.Refresh_token);

                    // 计算token过期时间
                    long accessTokenExpired = CommonUtil.getTimestampL() + Integer.parseInt(oAuthCnkiLoginMoudle.Expires_in);
                    // Expires_in must be a decimal integer string for parseInt; if getTimestampL
                    // returns 1000 and Expires_in is "7200", the stored expiry is 8200, in
                    // whatever unit getTimestampL uses.
                    SharedPreferencedManager.getInstance().putLong("oauth_access_token_expired", accessTokenExpired);
                    // 移除加载框
                    CommonUtil.MissProgressDialog();
                    //获取到TOKEN后，尝试获取用户个人信息
                    getOAuthUserInfo();
                } else {
                    // Bracketed numeric codes are removed from the server message, so "Wrong
                    // password[1002]" is shown as "Wrong password".
                    toastShort(oAuthRspCnkiLoginMoudle.Message.replaceAll("\\[\\d+\\]", ""));
                    // 移除加载框
                    CommonUtil.MissProgressDialog();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // 移除加载框
                CommonUtil.MissProgressDialog();
                // The progress dialog is closed before the error toast, so the form becomes usable
                // again.
                CommonUtil.toastWrongMsg(reasonObj, LoginActivity.this);
            }
        });
    }

    /**
     * 个人TOKEN获取成功后，获取个人信息，并保存至SharedPreference中
     */
    private void getOAuthUserInfo() {
        // This runs only after the access and refresh tokens have been stored by oauth_login's
        // success callback.
        RequestCenter.getOAuthUserInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                OAuthRspUserInfoMoudle oAuthRspUserInfoMoudle = (OAuthRspUserInfoMoudle) responseObj;
                // When Success is false, nothing is stored and the user stays on the login screen
                // with the tokens already saved.
                if (oAuthRspUserInfoMoudle.Success) {
                    OAuthUserInfoMoudle oAuthUserInfoMoudle = oAuthRspUserInfoMoudle.Content;
                    //将用户信息写入SharedPreForencedManager
                    SharedPreferencedManager.getInstance().saveToShared("sso_user_instatnce", oAuthUserInfoMoudle);
                    SharedPreferencedManager.getInstance().putString("sso_user_id", oAuthUserInfoMoudle.UserId);
                    SharedPreferencedManager.getInstance().putString("sso_user_realname", oAuthUserInfoMoudle.RealName);
                    // 设置登录状态
                    SharedPreferencedManager.getInstance().putBoolean("sso_user_is_login", true);
                    // The login time is epoch milliseconds; the avatar path built next is the
                    // fixed prefix followed by UserId.
                    SharedPreferencedManager.getInstance().putLong("sso_user_login_time", System.currentTimeMillis());
                    // 头像地址
                    SharedPreferencedManager.getInstance().putString("sso_user_head_file_path", "http://sso.example/sso/pic/" + oAuthUserInfoMoudle.UserId);
                    //尝试获取组织个人信息
                    getOrgUserInfo();
                } else {
                    toastShort(oAuthRspUserInfoMoudle.Message.replaceAll("\\[\\d+\\]", ""));
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                CommonUtil.toastWrongMsg(reasonObj, LoginActivity.this);
            }
        });
    }

    /**
     * 获取组织个人信息
     */
    private void getOrgUserInfo() {
        // The account segment of the path comes from CommonUtil.getSSOUserName(), put in place of
        // %s.
        String path = String.format("http://sso.example:8040/api/account/%s/bounduser", CommonUtil.getSSOUserName());
        // The response class passed last is what makes the callback receive an
        // OAuthRspUserInfoMoudle to cast.
        RequestCenter.getOAuthRequest(path, null, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                OAuthRspUserInfoMoudle oAuthRspUserInfoMoudle = (OAuthRspUserInfoMoudle) responseObj;
                if (oAuthRspUserInfoMoudle.Success) {
                    OAuthUserInfoMoudle oAuthUserInfoMoudle = oAuthRspUserInfoMoudle.Content;
                    // The same profile model is reused here, stored under the org_ keys so it does
                    // not overwrite the sso_ profile.
                    SharedPreferencedManager.getInstance().saveToShared("org_user_instatnce", oAuthUserInfoMoudle);
                    SharedPreferencedManager.getInstance().putString("org_user_id", oAuthUserInfoMoudle.UserId);
                    SharedPreferencedManager.getInstance().putString("org_user_name", oAuthUserInfoMoudle.UserName);
                    SharedPreferencedManager.getInstance().putString("org_user_realname", oAuthUserInfoMoudle.RealName);
                    goIndex();
                } else {
                    //移除组织个人信息
                    SharedPreferencedManager.getInstance().remove("org_user_instatnce");
                    // Removing every org_ key keeps organisation data saved by an earlier account
                    // from staying behind when this account has none.
                    SharedPreferencedManager.getInstance().remove("org_user_id");
                    SharedPreferencedManager.getInstance().remove("org_user_name");
                    SharedPreferencedManager.getInstance().remove("org_user_realname");
                    CommonUtil.MissProgressDialog();
                    // Both branches end in goIndex, so a missing organisation profile still
                    // completes the login; only a failed request keeps the user on this screen.
                    goIndex();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // Here the tokens and the sso_ profile stay stored even though the screen does not
                // move on.
                CommonUtil.MissProgressDialog();
                CommonUtil.toastWrongMsg(reasonObj, LoginActivity.this);
            }
        }, OAuthRspUserInfoMoudle.class);
    }

    /**
     * 登录成功返回之前的界面，或者直接进入首页
     */
    private void goIndex() {
        // The "from" extra, when present, must be a fully qualified activity class name; without
        // it, for example when the app is opened directly, the target becomes MainActivity.
        String from = getIntent().getStringExtra("from");
        String target = TextUtils.isEmpty(from) ? MainActivity.class.getName() : from;
        //跳转至目标界面
        Intent intent = new Intent();
        // setClassName with a Context looks up the class inside this app's own package.
        intent.setClassName(this, target);
        startActivity(intent);
        // Finishing takes the login screen off the back stack, so Back from the target does not
        // come back to it.
        finish();
    }

}
