/*
 * Shows the activity_org layout; InnerActivity's onCreate runs the token refresh check before it.
 */
package cnki.net.psmc.activity.account;

import android.os.Bundle;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.base.InnerActivity;

public class OrgActivity extends InnerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org);
    }

}
