/*
 * Runs the first step of password recovery by phone: it shows an image code, checks the phone
 * number and image code and asks the server to text a code, then checks the texted code. One
 * OkHttp client with one cookie jar sends every request, so all of these calls share one server
 * session. On success it passes the number and that session's cookies to
 * ForgetPasswordTwoActivity. The six-digit smsCode is made once per screen and sent both when the
 * text is requested and when it is checked. A Handler runs the 120-second resend countdown after a
 * text is sent.
 */
package cnki.net.psmc.activity.login;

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
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.MyApplication;
import cnki.net.psmc.R;
import cnki.net.psmc.activity.base.BaseActivity;
import cnki.net.psmc.network.http.CookieContainer;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.view.HeaderLayout;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ForgetPasswordOneActivity extends BaseActivity implements View.OnClickListener {

    private HeaderLayout headerLayout;
    private LinearLayout rootLayout;
    private LinearLayout contentLayout;
    private EditText phoneEt;
    private View phoneView;
    private EditText identfiyEt;
    private View identifyView;
    private EditText messageEt;
    private View messageView;
    private TextView send_message_identify_tv;
    private TextView nextStepTv;
    private ImageView identifyImage;

    /**
     * Holds the session cookies for every request on this screen; postSmsCode later reads them
     * back to hand the session to step two.
     */
    CookieContainer cookieJar = new CookieContainer();
    OkHttpClient cookieOkHttp ;
    String smsCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_one);

        // Must be built before initView, because initView calls reqValidCode at once and that uses
        // this client.
        cookieOkHttp = new OkHttpClient().newBuilder()
            .cookieJar(cookieJar)
            .build();
        // nextInt(900000) gives 0..899999 and adding 100000 gives 100000..999999, so the string
        // always has six digits (e.g. 42 becomes "100042"). It is made once here, so the requested
        // text and the later check both use the same value.
        smsCode = (new SecureRandom()).nextInt(900000) + 100000 + "";//生成6位随机数字
        initView();

        initMonitorEvent();

        initInputTextEvent();

        // Touching the background hides the keyboard; returning false leaves the touch unconsumed,
        // so child views still get it.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                CommonUtil.closeKeyboard(ForgetPasswordOneActivity.this);

                return false;
            }
        });

        CommonUtil.keepLoginBtnNotOver(rootLayout, contentLayout, headerLayout);
        // Registers this screen with the application so a later finishActivities call (the back
        // button here, or the success path in step two) also closes it.
        MyApplication.getInstance().putActivity(this);
    }

    private void initView() {

        rootLayout = (LinearLayout) this.findViewById(R.id.root_layout);
        contentLayout = (LinearLayout) this.findViewById(R.id.content_layout);
        identifyImage = (ImageView) this.findViewById(R.id.send_identify_tv);
        identifyImage.setOnClickListener(this);
        // Loads the first image code as soon as its view exists; tapping the image loads a new
        // one.
        reqValidCode();//显示图片验证码

        headerLayout = (HeaderLayout) this.findViewById(R.id.head);
        headerLayout.setTitle(getResources().getString(R.string.forget_passwrod));
        headerLayout.backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops any pending countdown tick before the screens close, so the Handler does
                // not update views of a finished activity.
                mHandler.removeMessages(0);
                MyApplication.getInstance().finishActivities();
            }
        });

        phoneEt = (EditText) this.findViewById(R.id.phone_number_et);
        phoneView = this.findViewById(R.id.phone_number_view);
        identfiyEt = (EditText) this.findViewById(R.id.identify_et);
        identifyView = this.findViewById(R.id.identify_view);
        messageEt = (EditText) this.findViewById(R.id.message_identify_et);
        messageView = this.findViewById(R.id.message_identify_view);
        send_message_identify_tv = (TextView) this.findViewById(R.id.send_message_identify_tv);
        send_message_identify_tv.setOnClickListener(this);

        nextStepTv = (TextView) this.findViewById(R.id.next_step_tv);
        nextStepTv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.send_identify_tv:
                reqValidCode();//手动显示图片验证码
                break;
            case R.id.send_message_identify_tv:
                reqSmsCode();//发送短信验证码
                break;
            case R.id.next_step_tv:
                postSmsCode();//验证短信验证码
                break;
        }
    }

    /**
     * Every request on this screen starts from this builder, so each one carries the same Referer
     * header.
     */
    private Request.Builder getReq(){
        return new Request.Builder().header("Referer", "http://portal.example/MyAccount/RealName/FindPsd.aspx");
    }

    /**
     * 请求图像校验码 成功后显示图片
     */
    private void reqValidCode() {

        Request request = getReq()
            .url("https://portal.example/myaccount/BuildImageCode.aspx?code=0.721588430815556")
            .build();

        // enqueue runs the call on an OkHttp thread, so both callbacks go through runOnUiThread
        // before touching views or showing toasts.
        cookieOkHttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toastLong(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response)
                throws IOException {

                byte[] bytes = response.body().bytes();
                // decodeByteArray returns null if the body is not an image, and the image view is
                // then cleared instead of showing a new code.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                ForgetPasswordOneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        identifyImage.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Written by reqSmsCode and by postSmsCode, and read in postSmsCode's response callback to
     * pass the number to step two.
     */
    String mobile;

    /**
     * 发送短信验证码
     */
    private void reqSmsCode() {

        mobile = phoneEt.getText().toString().trim();//手机号码
        String identifyCode = identfiyEt.getText().toString().trim();//图片验证码

        // The checks run in order and only the first one that fails is shown as a toast; the task
        // starts only when the number is non-empty, passes CommonUtil.isMobile and the image code
        // is non-empty.
        if ("".equals(mobile) || mobile == null) {
            Toast.makeText(this,"手机号不能为空",Toast.LENGTH_SHORT).show();
        } else if (!CommonUtil.isMobile(mobile)) {
            Toast.makeText(this,"手机号不合法",Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(identifyCode)) {
            Toast.makeText(this,"图片验证码不能为空",Toast.LENGTH_SHORT).show();
        } else {
            // The number and the image code reach doInBackground as p[0] and p[1]; smsCode goes in
            // through the constructor.
            new ReqSmsCodeTask(cookieOkHttp,this,smsCode).execute(mobile,identifyCode);
        }
    }

    /**
     * 校验短信验证码
     */
    private void postSmsCode() {

        // No local check here; the texted code, the number and this screen's smsCode all go to the
        // server, which decides.
        String checkCode = messageEt.getText().toString().trim();//短信验证码
        mobile = phoneEt.getText().toString().trim();//手机号码

        // codeFlag carries the same smsCode that ReqSmsCodeTask sent as num, and every value is
        // URL-encoded.
        String url = "https://portal.example/myaccount/RealName/SubmitFindPsdByMobile.aspx?step=thirdStep"
            +"&phoneNum="+Uri.encode(mobile)
            +"&checkCode="+Uri.encode(checkCode)
            +"&codeFlag="+Uri.encode(smsCode);

        Request request = getReq()
            .url(url)
            .build();

        cookieOkHttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                ForgetPasswordOneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toastLong(e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response)
                throws IOException {

                // Only a non-empty err blocks moving on: it holds the server's msg when flag is
                // false, or the exception text when the body is not valid JSON.
                String err = "";
                try {
                    JSONObject json = new JSONObject(response.body().string());

                    if (!json.optBoolean("flag")) {
                        err = json.optString("msg");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    err = e.getMessage();
                }
                final String msg = err;

                if (!TextUtils.isEmpty(msg)) {

                    ForgetPasswordOneActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toastLong(msg);
                        }
                    });
                } else {

                    Intent intent = new Intent(ForgetPasswordOneActivity.this, ForgetPasswordTwoActivity.class);
                    intent.putExtra("mobile",mobile);

                    String cookie = "";
                    // Each cookie gets a leading ";" and the first character is cut off below, so
                    // cookies a and b become "a;b"; with no cookies the string stays empty.
                    for (Cookie c : cookieJar.loadForRequest()) {
                        cookie += ";" + c.toString();
                    }
                    intent.putExtra("cookie",cookie.length()>1 ? cookie.substring(1) : cookie);

                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Counts down from 120, and the Handler puts it back to 120 when it reaches zero.
     */
    private int countdownSeconds = 120;
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 0 is the only one sent: onPostExecute shows "120s..." and posts the first
            // tick, and each tick counts down and posts another one second later. At zero the
            // button is enabled again and no further tick is posted, so the countdown lasts about
            // 120 seconds.
            if (msg.what == 0) {
                countdownSeconds--;

                if (countdownSeconds != 0) {

                    send_message_identify_tv.setText(countdownSeconds + "s后重新发送");
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else {

                    send_message_identify_tv.setEnabled(true);
                    send_message_identify_tv.setText(getResources().getString(R.string.send_identify_text));
                    send_message_identify_tv.setTextColor(getResources().getColor(R.color.title_color));
                    countdownSeconds = 120;
                }
            }
        }
    };

    /**
     * Each field's underline view takes the highlight color while that field has focus and the
     * plain color when it loses focus.
     */
    private void initMonitorEvent() {

        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    phoneView.setBackgroundColor(getResources().getColor(R.color.hint_view_color));
                } else {

                    phoneView.setBackgroundColor(getResources().getColor(R.color.hint_view_unselected_color));
                }
            }
        });

        identfiyEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    identifyView.setBackgroundColor(getResources().getColor(R.color.hint_view_color));
                } else {

                    identifyView.setBackgroundColor(getResources().getColor(R.color.hint_view_unselected_color));
                }
            }
        });

        messageEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {

                    messageView.setBackgroundColor(getResources().getColor(R.color.hint_view_color));
                } else {

                    messageView.setBackgroundColor(getResources().getColor(R.color.hint_view_unselected_color));
                }
            }
        });
    }


    /**
     * Every edit in any of the three fields re-checks whether the next-step button should be
     * enabled.
     */
    private void initInputTextEvent() {

        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                showAndHideNextStepButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        identfiyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                showAndHideNextStepButton();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        messageEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                showAndHideNextStepButton();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void showAndHideNextStepButton() {

        showAndHideNextStepButton(isShownNextStepButton());
    }

    /**
     * The enabled state and the look change together, so a grey button cannot be pressed.
     */
    private void showAndHideNextStepButton(boolean isShownNextStepButton) {

        if (isShownNextStepButton) {

            nextStepTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_selected_background));
            nextStepTv.setTextColor(getResources().getColor(R.color.white_color));
            nextStepTv.setEnabled(true);
        } else {

            nextStepTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_unselected_background));
            nextStepTv.setTextColor(getResources().getColor(R.color.hint_color));
            nextStepTv.setEnabled(false);
        }
    }


    private boolean isShownNextStepButton() {

        // The button turns on only when the phone, image-code and texted-code fields are all
        // non-empty.
        return isContent(phoneEt) && isContent(identfiyEt) && isContent(messageEt);
    }

    private boolean isContent(EditText editText) {

        // The text is not trimmed, so a field holding only spaces still counts as filled.
        String content = editText.getText().toString();

        return null == content || content.length() <= 0 ? false : true;
    }

    /**
     * 异步请求短信验证码
     */
    class ReqSmsCodeTask extends AsyncTask<String, Integer, String> {
        /**
         * Runs the three blocking calls for sending a text off the UI thread; it reaches the outer
         * activity's countdown fields and Handler, and cxt is used for the view lookups and
         * toasts.
         */
        OkHttpClient httpClient;
        Activity cxt;
        String _SmsCode;
        public ReqSmsCodeTask(OkHttpClient httpClient, Activity cxt, String _smsCode) {
            this.cxt = cxt;
            this.httpClient = httpClient;
            _SmsCode = _smsCode;
        }

        @Override
        protected String doInBackground(String... p) {
            // Any step that fails returns a message at once and skips the rest; an exception at
            // any step returns its message instead.
            String result = "";
            try {
                String mobile = p[0];
                String identifyCode = p[1];

                //先检测手机号码是否存在
                String url = "https://portal.example/myaccount/RealName/Server.aspx?mobile="+mobile+"&temp=802&operatetype=4";
                Request request = getReq()
                        .url(url)
                        .build();

                String json = httpClient.newCall(request).execute().body().string();

                // The server must answer exactly "1" to this first call before the image code is
                // checked.
                if(! "1".equals(json)) {
                    return "当前手机号不存在绑定账号";
                }

                //再检测验证码是否正确
                String url1 = "https://portal.example/myaccount/RealName/SubmitFindPsdByMobile.aspx?step=secondStep"
                        +"&phoneNum="+mobile
                        +"&checkCode="+Uri.encode(identifyCode);

                Request request1 = getReq()
                        .url(url1)
                        .build();
                Response res = httpClient.newCall(request1).execute();
                JSONObject jsObj = new JSONObject(res.body().string());

                // A false flag returns the server's msg, for example about a wrong image code, and
                // no text is requested.
                if (!jsObj.optBoolean("flag")) {
                    return jsObj.optString("msg");
                }

                //发送短信验证码
                String url2 = "https://portal.example/myaccount/RealName/Server.aspx?mobile="+mobile+"&num="+_SmsCode+"&operatetype=2";
                Request request2 = getReq()
                        .url(url2)
                        .build();

                // On success this is the raw body of the send call, which onPostExecute reads as a
                // numeric result code.
                result = httpClient.newCall(request2).execute().body().string();
            } catch (Exception e) {
                result = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // The next-step button is turned off first and turned back on only when the result
            // code is positive.
            TextView nextStepTv = (TextView) cxt.findViewById(R.id.next_step_tv);
            nextStepTv.setBackgroundDrawable(cxt.getResources().getDrawable(R.drawable.register_unselected_background));
            nextStepTv.setTextColor(cxt.getResources().getColor(R.color.hint_color));
            nextStepTv.setEnabled(false);

            // 服务器返回的结果码可能为负数
            if (result != null && result.matches("-?\\d+")) {
                int resNum = Integer.parseInt(result);
                HashMap<Integer,String> codeMap = new HashMap<Integer, String>();
                codeMap.put(1, "验证码已发送，请查收短信");
                codeMap.put(2, "该手机号码当日还可获取1次验证码，请尽快完成验证");
                codeMap.put(3, "验证码已发送，请查收短信");
                codeMap.put(-1, "短信发送失败！");
                codeMap.put(-7, "不存在stype配置");
                codeMap.put(-8, "该手机号码获取验证码已达上限，请24小时后重试");
                codeMap.put(-9, "远程服务器超时或当前账号不存在绑定账户，请刷新后重试");
                // A number missing from the map leaves result null here, but a positive one still
                // starts the countdown below.
                result = codeMap.get(resNum);

                // Positive codes mean the text went out, so resend is disabled and the first
                // countdown tick is posted a second from now.
                if (resNum > 0) {
                    nextStepTv.setBackgroundDrawable(cxt.getResources().getDrawable(R.drawable.register_selected_background));
                    nextStepTv.setTextColor(cxt.getResources().getColor(R.color.white_color));
                    nextStepTv.setEnabled(true);

                    send_message_identify_tv.setEnabled(false);
                    send_message_identify_tv.setText(countdownSeconds + "s后重新发送");
                    send_message_identify_tv.setTextColor(getResources().getColor(R.color.register_view_single_color));
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }

            // Shows the mapped message, or the error text from doInBackground when the result was
            // not numeric.
            Toast.makeText(cxt,result,Toast.LENGTH_LONG).show();
        }
    }
}
