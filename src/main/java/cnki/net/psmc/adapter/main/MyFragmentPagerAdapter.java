/*
 * Pages main-screen fragments in a ViewPager and takes each tab title from the word field of the
 * HotWordMoudle at the same position. The hot-word list must be at least as long as the fragment
 * list, and a null word gives a null title.
 */
package cnki.net.psmc.adapter.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cnki.net.psmc.fragment.main.FragmentFactory;
import cnki.net.psmc.moudle.main.HotWordMoudle;

import java.util.List;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private FragmentManager fm;
    private List<FragmentFactory> mData;
    private List<HotWordMoudle> tabs;

    public MyFragmentPagerAdapter(FragmentManager fm, List<FragmentFactory> mData, List<HotWordMoudle> list) {
        super(fm);
        this.mData = mData;
        this.tabs = list;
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
        return tabs.get(position).word;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE forces every page to be rebuilt on notifyDataSetChanged, so a changed
        // fragment list is shown.
        return POSITION_NONE;
    }
}
