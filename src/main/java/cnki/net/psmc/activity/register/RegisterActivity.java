/*
 * Runs a phone-number sign-up screen: four inputs (phone, password, image captcha, SMS code) must
 * all be filled before the register button is enabled. One OkHttp client with a cookie jar fetches
 * the captcha image, checks whether the number is free, asks for an SMS code and submits the form,
 * so all of these calls share one server session. After a successful submit it logs in through
 * RequestCenter, stores tokens and profile data in SharedPreferencedManager, loads bound
 * organization data and opens MainActivity. A Handler counts down 120 seconds before another SMS
 * can be requested, and OkHttp callbacks return to the main thread through runOnUiThread.
 */
package cnki.net.psmc.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.MainActivity;
import cnki.net.psmc.activity.base.BaseActivity;
import cnki.net.psmc.moudle.login.OAuthCnkiLoginMoudle;
import cnki.net.psmc.moudle.login.OAuthRspCnkiLoginMoudle;
import cnki.net.psmc.moudle.login.OAuthRspUserInfoMoudle;
import cnki.net.psmc.moudle.login.OAuthUserInfoMoudle;
import cnki.net.psmc.network.http.CookieContainer;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.util.SharedPreferencedManager;
import cnki.net.psmc.view.HeaderLayout;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout rootLayout;
    private HeaderLayout headerLayout;
    private LinearLayout contentLayout;
    private EditText phoneEt;
    private View phoneView;
    private EditText passwordEt;
    private View passwordView;
    private ImageView passwordIv;
    /**
     * Tracks whether the password is shown in plain text; onClick flips it on every tap of the eye
     * icon, and it starts false, so the first tap reveals the password.
     */
    private boolean isShownPassword = false;
    private EditText identfiyEt;
    private View identifyView;
    private ImageView identifyImage;
    private EditText messageEt;
    private View messageView;
    private TextView sendIdentifyTv;
    private TextView registerTv;

    /**
     * Built in onCreate around cookieJar; every request in this screen goes through it, so cookies
     * set by the captcha response travel with the SMS and submit requests.
     */
    OkHttpClient cookieOkHttp;
    /**
     * Keeps the cookies for cookieOkHttp across requests for as long as this activity instance
     * lives.
     */
    CookieContainer cookieJar = new CookieContainer();
    /**
     * Shared empty POST body for requests that carry all their data in the query string; it is
     * static so the inner ReqSmsCodeTask can use it, and onCreate reassigns it.
     */
    static RequestBody emptyPost;
    /**
     * Six-digit value made once per activity instance in onCreate; it is sent as num when the SMS
     * is requested and as cnkiSmsCodeFlag on submit, so both requests carry the same value.
     */
    String smsCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The client has to exist before initView runs, because initView calls reqValidCode, which
        // uses cookieOkHttp right away.
        cookieOkHttp = new OkHttpClient().newBuilder().cookieJar(cookieJar).build();
        emptyPost = RequestBody.create(null, "");
        // nextInt(900000) gives 0..899999 and adding 100000 shifts this to 100000..999999, so the
        // string always has six digits; for example 42 becomes "100042".
        smsCode = (new SecureRandom().nextInt(900000) + 100000) + "";
        // initView has to run before the listener setup below, because those methods use the view
        // fields it assigns.
        initView();
        initInputSoft();
        initMonitorEvent();
        initInputTextEvent();
    }

    /**
     * Looks up every view, wires the click listeners and starts the first captcha download, so an
     * image appears without user action.
     */
    private void initView() {
        headerLayout = (HeaderLayout) findViewById(R.id.head);
        headerLayout.setTitle(getResources().getString(R.string.register_text));
        headerLayout.backImageView.setOnClickListener(this);
        rootLayout = (LinearLayout) findViewById(R.id.register_root_layout);
        contentLayout = (LinearLayout) findViewById(R.id.register_content_layout);
        phoneEt = (EditText) findViewById(R.id.phone_number_et);
        phoneView = findViewById(R.id.phone_number_view);
        passwordEt = (EditText) findViewById(R.id.password_et);
        passwordView = findViewById(R.id.password_view);
        passwordIv = (ImageView) findViewById(R.id.password_is_see_iv);
        passwordIv.setOnClickListener(this);
        identfiyEt = (EditText) findViewById(R.id.identify_et);
        identifyView = findViewById(R.id.identify_view);
        identifyImage = (ImageView) findViewById(R.id.send_identify_tv);
        identifyImage.setOnClickListener(this);
        // The request is asynchronous, so it is fine that messageEt and the later views are not
        // assigned yet; only identifyImage is touched when the image arrives.
        reqValidCode();
        messageEt = (EditText) findViewById(R.id.message_identify_et);
        messageView = findViewById(R.id.message_identify_view);
        sendIdentifyTv = (TextView) findViewById(R.id.send_message_identify_tv);
        sendIdentifyTv.setOnClickListener(this);
        registerTv = (TextView) findViewById(R.id.register_tv);
        registerTv.setOnClickListener(this);
    }

    /**
     * Each of the four inputs colors its matching underline view with the highlight color while it
     * has focus and with the plain color when focus leaves.
     */
    private void initMonitorEvent() {
        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    phoneView.setBackgroundColor(getResources().getColor(R.color.hint_view_color));
                } else {
                    phoneView.setBackgroundColor(getResources().getColor(R.color.hint_view_unselected_color));
                }
            }
        });

        passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    passwordView.setBackgroundColor(getResources().getColor(R.color.hint_view_color));
                } else {
                    passwordView.setBackgroundColor(getResources().getColor(R.color.hint_view_unselected_color));
                }
            }
        });

        identfiyEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    identifyView.setBackgroundColor(getResources().getColor(R.color.hint_view_color));
                } else {
                    identifyView.setBackgroundColor(getResources().getColor(R.color.hint_view_unselected_color));
                }
            }
        });

        messageEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    messageView.setBackgroundColor(getResources().getColor(R.color.hint_view_color));
                } else {
                    messageView.setBackgroundColor(getResources().getColor(R.color.hint_view_unselected_color));
                }
            }
        });
    }

    /**
     * Every edit, including deletion, re-runs showAndHideRegisterButton, so the button state
     * follows the current contents of all four fields.
     */
    private void initInputTextEvent() {
        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                showAndHideRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                showAndHideRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        identfiyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                showAndHideRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        messageEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                showAndHideRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Empty hook called from onCreate; it has no effect.
     */
    private void initInputSoft() {
    }

    /**
     * Dispatches on view id: the eye icon toggles password visibility, the captcha image reloads
     * it, the SMS text requests a code, the register text submits, and the header back arrow
     * closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_is_see_iv:
                if (this.isShownPassword) {
                    passwordIv.setImageDrawable(getResources().getDrawable(R.drawable.password_invisible));
                    passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Swapping the transformation method can move the caret, so it is put back at
                    // the end of the text after each switch.
                    passwordEt.setSelection(passwordEt.getText().toString().length());
                    this.isShownPassword = false;
                } else {
                    passwordIv.setImageDrawable(getResources().getDrawable(R.drawable.password_visible));
                    passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEt.setSelection(passwordEt.getText().toString().length());
                    this.isShownPassword = true;
                }
                break;
            case R.id.register_tv:
                postSmsCode();
                break;
            case R.id.send_identify_tv:
                reqValidCode();
                break;
            case R.id.send_message_identify_tv:
                reqSmsCode();
                break;
            case R.id.head_back_iv:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Downloads a captcha image asynchronously, decodes the bytes into a Bitmap on the OkHttp
     * thread, then sets it on the main thread; any cookies in the response go into cookieJar for
     * the requests that follow.
     */
    private void reqValidCode() {
        Request request = new Request.Builder()
                .url("https://my.portal.example/Register/CheckCode.aspx?id=1522813542438")
                .build();
        cookieOkHttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls onFailure on a worker thread, so the toast is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        toastLong(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] valid_code = response.body().bytes();
                // BitmapFactory returns null when the bytes are not a decodable image, in which
                // case the ImageView is cleared rather than updated.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(valid_code, 0, valid_code.length);
                runOnUiThread(new Runnable() {
                    public void run() {
                        identifyImage.setImageBitmap(bitmap); //设置图片
                    }
                });
            }
        });
    }

    /**
     * Trimmed phone number read by whichever of reqSmsCode or postSmsCode ran last.
     */
    String mobile;
    /**
     * Seconds left before another SMS may be requested; the Handler resets it to 120 when it
     * reaches zero.
     */
    private int countdownSeconds = 120;
    /**
     * Drives the resend countdown on the main thread, one tick per message with what 0. Each tick
     * decrements the counter and schedules itself again one second later until it hits zero.
     * Starting from 120, the first tick shows 119s, and the tick that takes 1 to 0 re-enables the
     * button, restores its text and color, and resets the counter.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with other what values are ignored, so only countdown ticks change the
            // counter.
            if (msg.what != 0) {
                return;
            }
            countdownSeconds--;
            if (countdownSeconds != 0) {
                sendIdentifyTv.setText(countdownSeconds + "s后重新发送");
                mHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                sendIdentifyTv.setEnabled(true);
                sendIdentifyTv.setText(getResources().getString(R.string.send_identify_text));
                sendIdentifyTv.setTextColor(getResources().getColor(R.color.title_color));
                countdownSeconds = 120;
            }
        }
    };

    /**
     * Checks in order that the phone is not empty, that CommonUtil.isMobile accepts it, and that a
     * captcha has been typed, showing the first matching toast; only when all pass does it start
     * ReqSmsCodeTask. The captcha text is only checked for presence here; its value is sent on
     * submit.
     */
    private void reqSmsCode() {
        mobile = phoneEt.getText().toString().trim();
        if (!("".equals(mobile)) && mobile != null) {
            if (!CommonUtil.isMobile(mobile)) {
                Toast.makeText(this, "手机号不合法", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(identfiyEt.getText().toString().trim())) {
                Toast.makeText(this, "图形验证码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                new ReqSmsCodeTask(cookieOkHttp, this, smsCode).execute(mobile);
            }
        } else {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inner, non-static AsyncTask, so besides the passed Activity it also updates the outer
     * sendIdentifyTv and mHandler. It makes two blocking POSTs on a background thread through the
     * shared cookie client.
     */
    class ReqSmsCodeTask extends AsyncTask<String, Integer, String> {
        OkHttpClient httpClient;
        String _SmsCode;
        Activity cxt;

        public ReqSmsCodeTask(OkHttpClient httpClient, Activity cxt, String smsCode) {
            this.cxt = cxt;
            this.httpClient = httpClient;
            this._SmsCode = smsCode;
        }

        /**
         * The first call checks the number; any reply other than "0" ends the task with a fixed
         * already-registered message. Otherwise the second call asks for the SMS with _SmsCode and
         * returns its raw body. Any exception is turned into its message, which can be null.
         */
        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                String mobile = params[0];
                //0表示未注册
                String checkUrl = "https://my.portal.example/Register/Server.aspx?mobile=" + mobile + "&temp=1522813610908&operatetype=3";
                Request request = new Request.Builder().url(checkUrl).post(emptyPost).build();
                // execute() blocks, which is acceptable here because doInBackground runs off the
                // main thread.
                result = httpClient.newCall(request).execute().body().string();
                if (!"0".equals(result)) {
                    return "该手机号码已注册或绑定，可直接登录或更换手机号码注册";
                }
                String phoneCodeUrl = "https://my.portal.example/Register/Server.aspx?mobile=" + mobile + "&temp=1522813913724&num=" + _SmsCode + "&operatetype=2";
                Request phoneCodeRequest = new Request.Builder().url(phoneCodeUrl).post(emptyPost).build();
                result = httpClient.newCall(phoneCodeRequest).execute().body().string();
            } catch (Exception e) {
                result = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            TextView registerView = (TextView) cxt.findViewById(R.id.register_tv);
            registerView.setBackgroundDrawable(cxt.getResources().getDrawable(R.drawable.register_unselected_background));
            registerView.setTextColor(cxt.getResources().getColor(R.color.hint_color));
            registerView.setEnabled(false);
            // The pattern accepts an optional minus sign followed by digits, so "3" and "-7" are
            // parsed, while null, empty or text replies skip the mapping.
            if (result != null && result.matches("-?\\d+")) {
                int resNum = Integer.parseInt(result);
                HashMap<Integer, String> codeMap = new HashMap<>();
                codeMap.put(1, "验证码已发送，请查收短信");
                codeMap.put(2, "该手机号码当日还可获取1次验证码，请尽快完成验证");
                codeMap.put(3, "验证码已发送，请查收短信");
                codeMap.put(-1, "短信发送失败！");
                codeMap.put(-7, "不存在stype配置");
                codeMap.put(-8, "该手机号码获取验证码已达上限，请24小时后重试");
                // For numbers that are not keys in the map, get returns null.
                result = codeMap.get(resNum);
                if (resNum > 0) {
                    registerView.setBackgroundDrawable(cxt.getResources().getDrawable(R.drawable.register_selected_background));
                    registerView.setTextColor(cxt.getResources().getColor(R.color.white_color));
                    registerView.setEnabled(true);
                    sendIdentifyTv.setEnabled(false);
                    sendIdentifyTv.setText(countdownSeconds + "s后重新发送");
                    sendIdentifyTv.setTextColor(getResources().getColor(R.color.register_view_single_color));
                    // The text already shows the full countdownSeconds value; the first Handler
                    // tick one second later starts lowering it.
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
            Toast.makeText(cxt, result, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads all four fields and builds the submit URL. Each user value goes through Uri.encode so
     * characters such as & or spaces cannot break the query, and the request is a POST with an
     * empty body. The JSON reply decides the next step: any error text is toasted, otherwise login
     * starts.
     */
    private void postSmsCode() {
        String checkCode = messageEt.getText().toString().trim();
        String validCode = identfiyEt.getText().toString().trim();
        String password = passwordEt.getText().toString().trim();
        mobile = phoneEt.getText().toString().trim();
        String url = "https://my.portal.example/Register/SubmitRegister.aspx" +
                "?registerflag=1" +
                "&registerType=2" +
                "&cnkiUserName=" + Uri.encode(mobile) +
                "&cnkiPsd=" + Uri.encode(password) +
                "&cnkiValidate=" + Uri.encode(validCode) +
                "&cnkiSmsCode=" + Uri.encode(checkCode) +
                "&cnkiSmsCodeFlag=" + Uri.encode(smsCode) +
                "&cnkiCheckBind=0" +
                "&type= ";
        Request request = new Request.Builder().url(url).post(emptyPost).build();
        cookieOkHttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        toastLong(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String msg = "";
                try {
                    // If the body is not valid JSON, the exception is caught below and its message
                    // is shown as the error.
                    JSONObject object = new JSONObject(response.body().string());
                    if (!object.optBoolean("success"))
                        msg = object.optString("msg");
                } catch (Exception e) {
                    msg = e.getMessage();
                }
                // An empty msg lets login go ahead; this covers success true and also a false
                // success whose msg field is missing or empty.
                if (!TextUtils.isEmpty(msg)) {
                    final String err = msg;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            toastLong(err);
                        }
                    });
                    return;
                }
                oauth_login();
            }
        });
    }

    /**
     * 登录
     */
    private void oauth_login() {
        // Logs in with the phone number and password that were just registered. When the reply has
        // Content, it stores the credentials and both tokens, then fetches the profile; when it
        // does not, it shows the server message.
        CommonUtil.ShowColleagueProgressDialog(this);
        final String account = phoneEt.getText().toString().trim();
        final String password = passwordEt.getText().toString().trim();
        RequestCenter.oauth_login(account, password, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                OAuthRspCnkiLoginMoudle loginRes = (OAuthRspCnkiLoginMoudle) responseObj;
                OAuthCnkiLoginMoudle loginContent = loginRes.Content;
                if (loginContent != null) {
                    SharedPreferencedManager.getInstance().putString("sso_user_name", account);
                    SharedPreferencedManager.getInstance().putString("oauth_user_pwd", password);
                    SharedPreferencedManager.getInstance().putString("oauth_access_token", loginContent.Access_token);
                    SharedPreferencedManager.getInstance().putString("oauth_refresh_token", loginContent.Refresh_token);
                    // The expiry is CommonUtil.getTimestampL() plus Expires_in parsed as an int;
                    // for example a timestamp of 1000 and "3600" store 4600.
                    long expired = CommonUtil.getTimestampL() + Integer.parseInt(loginContent.Expires_in);
                    SharedPreferencedManager.getInstance().putLong("oauth_access_token_expired", expired);
                    // The dialog is closed here because getOAuthUserInfo opens its own one right
                    // after.
                    CommonUtil.MissProgressDialog();
                    getOAuthUserInfo();
                } else {
                    toastShort(loginRes.Message);
                    CommonUtil.MissProgressDialog();
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                CommonUtil.MissProgressDialog();
                CommonUtil.toastWrongMsg(responseObj, RegisterActivity.this);
            }
        });
    }

    /**
     * 下载用户信息，并保存到本地配置中
     */
    private void getOAuthUserInfo() {
        // Loads the signed-in user's profile. When Success is set, it stores the object, id, real
        // name, login flag, login time and an avatar path built from UserId, then starts the
        // organization lookup. The dialog closes and goIndex runs after any onSuccess reply,
        // whatever its Success flag; only onFailure stops short of the main screen.
        CommonUtil.ShowColleagueProgressDialog(this);
        RequestCenter.getOAuthUserInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                OAuthRspUserInfoMoudle userInfoRes = (OAuthRspUserInfoMoudle) responseObj;
                if (userInfoRes.Success) {
                    OAuthUserInfoMoudle userInfoContent = userInfoRes.Content;
                    SharedPreferencedManager.getInstance().saveToShared("sso_user_instatnce", userInfoContent);
                    SharedPreferencedManager.getInstance().putString("sso_user_id", userInfoContent.UserId);
                    SharedPreferencedManager.getInstance().putString("sso_user_realname", userInfoContent.RealName);
                    SharedPreferencedManager.getInstance().putBoolean("sso_user_is_login", true);
                    SharedPreferencedManager.getInstance().putLong("sso_user_login_time", System.currentTimeMillis());
                    SharedPreferencedManager.getInstance().putString("sso_user_head_file_path", "http://sso.portal.example/sso/pic/" + userInfoContent.UserId);
                    // getOrgUserInfo is asynchronous and goIndex does not wait for it, so the main
                    // screen may open before the organization data is saved.
                    getOrgUserInfo();
                }
                CommonUtil.MissProgressDialog();
                goIndex();
            }

            @Override
            public void onFailure(Object responseObj) {
                CommonUtil.MissProgressDialog();
                CommonUtil.toastWrongMsg(responseObj, RegisterActivity.this);
            }
        });
    }

    /**
     * 获取用户绑定的机构用户信息，并保存到本地配置中
     */
    private void getOrgUserInfo() {
        // Requests the organization account bound to the SSO user name from CommonUtil. A
        // successful reply stores its object, id, user name and real name. An unsuccessful reply
        // removes those four keys, so values from an earlier binding do not remain. onFailure
        // changes nothing.
        RequestCenter.getOAuthRequest(
                String.format("http://sso.portal.example:8040/api/account/%s/bounduser", CommonUtil.getSSOUserName()),
                null,
                new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        OAuthRspUserInfoMoudle userInfoRes = (OAuthRspUserInfoMoudle) responseObj;
                        if (userInfoRes.Success) {
                            OAuthUserInfoMoudle userInfoContent = userInfoRes.Content;
                            SharedPreferencedManager.getInstance().saveToShared("org_user_instatnce", userInfoContent);
                            SharedPreferencedManager.getInstance().putString("org_user_id", userInfoContent.UserId);
                            SharedPreferencedManager.getInstance().putString("org_user_name", userInfoContent.UserName);
                            SharedPreferencedManager.getInstance().putString("org_user_realname", userInfoContent.RealName);
                        } else {
                            SharedPreferencedManager.getInstance().remove("org_user_instatnce");
                            SharedPreferencedManager.getInstance().remove("org_user_id");
                            SharedPreferencedManager.getInstance().remove("org_user_name");
                            SharedPreferencedManager.getInstance().remove("org_user_realname");
                        }
                    }

                    @Override
                    public void onFailure(Object responseObj) {
                    }
                },
                OAuthRspUserInfoMoudle.class);
    }

    /**
     * 注册成功，进入首页
     */
    private void goIndex() {
        // Shows the success toast and opens MainActivity; this method does not call finish.
        toastShort("注册成功");
        Intent mainIntent = new Intent(RegisterActivity.this, MainActivity.class);
        startActivity(mainIntent);
    }

    /**
     * Turns the register button on, with the selected background and white text, only when all
     * four fields have text; otherwise it uses the unselected look and disables it.
     */
    private void showAndHideRegisterButton() {
        if (isShownRegisterButton()) {
            registerTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_selected_background));
            registerTv.setTextColor(getResources().getColor(R.color.white_color));
            registerTv.setEnabled(true);
        } else {
            registerTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_unselected_background));
            registerTv.setTextColor(getResources().getColor(R.color.hint_color));
            registerTv.setEnabled(false);
        }
    }

    /**
     * True only when all four inputs are non-empty; a single empty field is enough to return
     * false.
     */
    private boolean isShownRegisterButton() {
        if (isContent(phoneEt) &&
                isContent(identfiyEt) &&
                isContent(passwordEt) &&
                isContent(messageEt)) {
            return true;
        }
        return false;
    }

    /**
     * Checks the raw, untrimmed text, so a field holding only spaces counts as filled, even though
     * the submit code trims the same values.
     */
    private boolean isContent(EditText editText) {
        String content = editText.getText().toString();
        if (content != null && content.length() > 0) {
            return true;
        }
        return false;
    }
}
