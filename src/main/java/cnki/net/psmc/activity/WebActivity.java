/*
 * Shows a web page whose URL and title come from the launching intent, with a back button that
 * closes the screen. When the intent has a "cookie" extra, its value is not read; session cookies
 * are removed and a fresh LID cookie built from the current access token is set for a fixed host
 * before the page loads.
 */
package cnki.net.psmc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;

import cnki.net.psmc.R;
import cnki.net.psmc.util.CommonUtil;

public class WebActivity extends AppCompatActivity {
    TextView lblTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        lblTitle = (TextView) findViewById(R.id.lbl_title);

        Intent intent = getIntent();

        String title = intent.getStringExtra("title");
        // An empty or absent title keeps the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            lblTitle.setText(title);
        }

        // Without a url extra the web view is never loaded.
        if (intent.hasExtra("url")) {
            WebView wv = (WebView) findViewById(R.id.web);
            wv.getSettings().setJavaScriptEnabled(true);

            if(intent.hasExtra("cookie")){
                CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(wv.getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // Old session cookies go before the new one is set, and sync runs before loadUrl
                // so the first request carries the cookie.
                cookieManager.removeSessionCookie();
                cookieManager.setCookie("x.journal.example", "LID="+ CommonUtil.getOAuthAccessToken());
                cookieSyncManager.sync();
            }
            wv.loadUrl(intent.getStringExtra("url"));
        }

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
