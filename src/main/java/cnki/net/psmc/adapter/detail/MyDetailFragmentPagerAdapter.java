/*
 * Feeds a ViewPager from a list of detail fragments and takes each page title from the string at
 * the same index of a parallel list. The tabs list must be at least as long as mData, or
 * getPageTitle throws for the extra pages.
 */
package cnki.net.psmc.adapter.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cnki.net.psmc.fragment.detail.FragmentDetaiFactory;

import java.util.List;

public class MyDetailFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private FragmentManager fm;
    private List<FragmentDetaiFactory> mData;
    private List<String> tabs;

    public MyDetailFragmentPagerAdapter(FragmentManager fm, List<FragmentDetaiFactory> mData, List<String> tabs) {
        super(fm);
        this.mData = mData;
        this.tabs = tabs;
        this.fm = fm;
    }

    @Override
    public Fragment getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes every page be recreated on notifyDataSetChanged, so
        // changes to the list show up.
        return POSITION_NONE;
    }
}
