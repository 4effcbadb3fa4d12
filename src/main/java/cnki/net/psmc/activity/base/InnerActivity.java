/*
 * Refreshes the OAuth token when a screen of this kind is created, if the stored expiry is near
 * and stored SSO credentials exist. The login request runs asynchronously. On success it writes
 * the new access token, refresh token and expiry to shared preferences.
 */
package cnki.net.psmc.activity.base;

import android.os.Bundle;
import android.text.TextUtils;

import cnki.net.psmc.MyApplication;
import cnki.net.psmc.moudle.login.OAuthCnkiLoginMoudle;
import cnki.net.psmc.moudle.login.OAuthRspCnkiLoginMoudle;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.util.SharedPreferencedManager;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;

public class InnerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag = getClass().getSimpleName();
        app = MyApplication.getInstance();
        RefreshToken();
    }

    private void RefreshToken() {
        long lastTime = CommonUtil.getOAuthExpiredTime();
        long currentTime = CommonUtil.getTimestampL();
        // Time left until expiry, in whatever unit the two timestamps share; it is negative once
        // expired.
        long interval = lastTime - currentTime;

        String sso_user_name = SharedPreferencedManager.getInstance().getString("sso_user_name", "");
        String oauth_user_psw = SharedPreferencedManager.getInstance().getString("oauth_user_pwd", "");

        // Refresh when fewer than 1800 of those units remain, or the token has already expired,
        // and both the saved user name and password are non-empty.
        if (interval < 1800 && !TextUtils.isEmpty(sso_user_name) && !TextUtils.isEmpty(oauth_user_psw)) {
            RequestCenter.oauth_login(sso_user_name, oauth_user_psw, new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    OAuthCnkiLoginMoudle moudle = ((OAuthRspCnkiLoginMoudle) responseObj).Content;
                    if (moudle != null) {
                        SharedPreferencedManager.getInstance().putString("oauth_access_token", moudle.Access_token);
                        SharedPreferencedManager.getInstance().putString("oauth_refresh_token", moudle.Refresh_token);
                        // The new expiry is now plus Expires_in; parseInt throws if that field is
                        // not a number.
                        SharedPreferencedManager.getInstance().putLong("oauth_access_token_expired", CommonUtil.getTimestampL() + Integer.parseInt(moudle.Expires_in));
                    }
                }

                // A failed refresh is silent, and the previously stored values stay as they are.
                @Override
                public void onFailure(Object reasonObj) {

                }
            });
        }
    }

}
