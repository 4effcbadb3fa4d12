/*
 * Runs the second step of password recovery: it reads the phone number and the session cookie
 * string passed from step one. It takes the new password twice and, if both entries match, sends
 * them with that cookie. On a true flag it opens LoginActivity and closes the screens registered
 * with the application. On a false flag it shows the server's message.
 */
package cnki.net.psmc.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.MyApplication;
import cnki.net.psmc.R;
import cnki.net.psmc.activity.base.BaseActivity;
import cnki.net.psmc.view.HeaderLayout;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ForgetPasswordTwoActivity extends BaseActivity implements View.OnClickListener {

    private HeaderLayout head;
    private TextView oneTv;
    private EditText oneEt;
    private TextView twoTv;
    private EditText twoEt;
    private TextView commitTv;
    String mobile;
    /**
     * The joined cookie string from step one, sent as it is in the Cookie header so the server
     * sees the session that passed the SMS check.
     */
    String cookie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_two);

        initView();

        // The extras are read after the views are built; they are only used later, when the commit
        // button is pressed.
        Intent intent = getIntent();
        this.mobile = intent.getStringExtra("mobile");
        this.cookie = intent.getStringExtra("cookie");
    }

    private void initView() {

        head = (HeaderLayout) this.findViewById(R.id.head);
        head.setTitle(getResources().getString(R.string.forget_passwrod_text));
        head.backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes only this screen, unlike step one's back button, which closes all
                // registered screens.
                finish();
            }
        });

        oneTv = (TextView) this.findViewById(R.id.one_pass_tv);
        oneEt = (EditText) this.findViewById(R.id.one_password_et);

        twoTv = (TextView) this.findViewById(R.id.two_pass_tv);
        twoEt = (EditText) this.findViewById(R.id.two_pass_et);

        commitTv = (TextView) this.findViewById(R.id.next_step_tv);
        commitTv.setOnClickListener(this);

        String oneString = oneTv.getText().toString();
        SpannableString oneSpanned = new SpannableString(oneString);
        // Colors only the first two characters of the label; setSpan throws if the label text is
        // shorter than two characters.
        oneSpanned.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white_color)),0,2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        oneTv.setText(oneSpanned);

        initMonitorEvent();

    }
    private void initMonitorEvent() {

        // Focusing a field highlights its box and its label and greys the other label; losing
        // focus greys only that field's own label.
        oneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    oneEt.setBackgroundDrawable(getResources().getDrawable(R.drawable.send_identify_background));
                    oneTv.setTextColor(getResources().getColor(R.color.title_color));
                    twoTv.setTextColor(getResources().getColor(R.color.hint_color));
                } else {

                    oneEt.setBackgroundDrawable(getResources().getDrawable(R.drawable.password_unselected_background));
                    oneTv.setTextColor(getResources().getColor(R.color.hint_color));
                }
            }
        });

        twoEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    twoEt.setBackgroundDrawable(getResources().getDrawable(R.drawable.send_identify_background));
                    oneTv.setTextColor(getResources().getColor(R.color.hint_color));
                    twoTv.setTextColor(getResources().getColor(R.color.title_color));
                } else {

                    twoEt.setBackgroundDrawable(getResources().getDrawable(R.drawable.password_unselected_background));
                    twoTv.setTextColor(getResources().getColor(R.color.hint_color));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_tv:
                postNewPassword();//提交新密码
                break;
        }
    }

    /**
     * 提交新密码 成功后跳转至登录页
     */
    private void postNewPassword() {

        // Both entries are trimmed before comparing, so "abc " and "abc" count as a match and
        // "abc" is what is sent.
        String newPassword = oneEt.getText().toString().trim();//新密码
        String confirmPassword = twoEt.getText().toString().trim();//确定密码

        // Only equality is checked here; length and content rules are left to the server.
        if (!newPassword.equals(confirmPassword)) {
            toastLong("两次输入的密码不一致!");
            return;
        }

        String url = "https://portal.example/myaccount/RealName/SubmitFindPsdByMobile.aspx?step=fourthStep"
            +"&userName="+mobile
            +"&newPsd="+Uri.encode(newPassword)
            +"&configNewPsd="+Uri.encode(confirmPassword);

        // The Referer is built here by hand with the same value step one uses, and the Cookie
        // header carries the session from step one.
        Request request = new Request.Builder()
            .header("Referer", "http://portal.example/MyAccount/RealName/FindPsd.aspx")
            .url(url)
            .header("Cookie",cookie)
            .build();

        // This client has no cookie jar, so the session reaches the server only through the
        // explicit Cookie header.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                ForgetPasswordTwoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ForgetPasswordTwoActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response)
                throws IOException {

                // A body that is not valid JSON is only printed, and the user sees no message.
                try {

                    JSONObject json = new JSONObject(response.body().string());

                    if (!json.optBoolean("flag")) {
                        final String msg = json.optString("msg");
                        ForgetPasswordTwoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                toastLong(msg);
                            }
                        });
                    } else {//成功后跳转至登录页
                        // A true flag is the only way to the login screen; this runs on the OkHttp
                        // callback thread.
                        logout();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void logout() {

        // Registers this screen too, so finishActivities below also closes it along with step one.
        MyApplication.getInstance().putActivity(this);

        Intent intent = new Intent(ForgetPasswordTwoActivity.this, LoginActivity.class);
        // LoginActivity is started before the registered screens are closed, so the app still has
        // a screen to show.
        startActivity(intent);

        MyApplication.getInstance().finishActivities();
    }

}
