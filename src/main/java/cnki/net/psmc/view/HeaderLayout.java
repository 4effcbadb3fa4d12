package cnki.net.psmc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cnki.net.psmc.R;

/**
 * Title bar from XML: a back arrow (id head_back_iv) on the left and a centred title. The screens
 * wire the back arrow themselves.
 */
public class HeaderLayout extends RelativeLayout {

    public ImageView backImageView;
    private TextView titleTv;

    public HeaderLayout(Context context) {
        this(context, null);
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_header_layout, this, true);
        backImageView = (ImageView) findViewById(R.id.head_back_iv);
        titleTv = (TextView) findViewById(R.id.head_title_tv);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }
}
