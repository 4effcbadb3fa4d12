/*
 * Stores the Context passed to onAttach in mContext so subclasses can use it once attached.
 */
package cnki.net.psmc.fragment.base;

import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    public Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
}
