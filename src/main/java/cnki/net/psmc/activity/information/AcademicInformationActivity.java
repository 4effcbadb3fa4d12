/*
 * Shows a static screen from activity_academicinformation whose only behaviour is closing itself
 * when the header back icon is tapped.
 */
package cnki.net.psmc.activity.information;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.base.InnerActivity;

public class AcademicInformationActivity extends InnerActivity implements View.OnClickListener{

    private ImageView backIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_academicinformation);
        backIv = (ImageView) findViewById(R.id.head_back_iv);
        backIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other clicked view is ignored.
        if (v.getId() == R.id.head_back_iv) {
            finish();
        }
    }
}
