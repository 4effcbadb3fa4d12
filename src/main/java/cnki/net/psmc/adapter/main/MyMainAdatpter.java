/*
 * Pages a fixed list of fragments in a ViewPager (the old home screen's statistics pages).
 */
package cnki.net.psmc.adapter.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class MyMainAdatpter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragments;

    public MyMainAdatpter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
