/*
 * Hosts four child pages in a ViewPager kept in step with a RadioGroup: a page swipe checks the
 * matching button, and a checked button moves the pager. The starting button comes from the
 * "position" argument. While the view exists, an EventBus event can check another button. Pages
 * are created with Fragment.instantiate from the classes of the fragments built in onCreate.
 */
package cnki.net.psmc.fragment.folder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cnki.net.psmc.R;
import cnki.net.psmc.fragment.base.BaseFragment;
import cnki.net.psmc.moudle.eventbusmoudle.FolderFragmentEventMoudle;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FolderFragment extends BaseFragment {

    private RadioGroup radioGroup;
    private ViewPager viewPager;
    private View view;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private FolderFragmentAdapter adpapter;
    /**
     * Holds a RadioButton id, not a page index; read from the "position" argument and checked once
     * the listeners exist.
     */
    public int initSelectedPosition = R.id.radio_button_note;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initSelectedPosition = getArguments().getInt("position", R.id.radio_button_note);
        }
        // Cleared first, so the list always ends with exactly four entries in page order: note,
        // digest, assembler, produce.
        fragments.clear();
        fragments.add(FolderNoteFragment.getInstance());
        fragments.add(FolderDigestFragment.getInstance());
        fragments.add(FolderAssemblerFragment.getInstance());
        fragments.add(FolderProduceFragment.getInstance());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_folder, null);
        viewPager = view.findViewById(R.id.view_pager_folder);
        radioGroup = view.findViewById(R.id.radio_group_folder);
        adpapter = new FolderFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(adpapter);
        // A limit of 4 covers the three neighbours any page has, so all four pages stay created
        // while switching.
        viewPager.setOffscreenPageLimit(4);
        initListener();
        // Checked after initListener so the radio listener moves the pager to the starting page.
        radioGroup.check(initSelectedPosition);
        // Registered with each new view and unregistered in onDestroyView, so a rebuilt view does
        // not register the same subscriber twice, which EventBus rejects.
        EventBus.getDefault().register(this);
        return view;
    }

    void initListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Maps the selected page index to its button; the indexes follow the order of
                // fragments.
                switch (i) {
                    case 0:
                        radioGroup.check(R.id.radio_button_note);
                        break;
                    case 1:
                        radioGroup.check(R.id.radio_button_digest);
                        break;
                    case 2:
                        radioGroup.check(R.id.radio_button_assembler);
                        break;
                    case 3:
                        radioGroup.check(R.id.radio_button_produce);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Maps a checked button id back to its page index; any other id leaves the pager
                // where it is.
                switch (i) {
                    case R.id.radio_button_note:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.radio_button_digest:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.radio_button_assembler:
                        viewPager.setCurrentItem(2);
                        break;
                    case R.id.radio_button_produce:
                        viewPager.setCurrentItem(3);
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void switchFolderFragment(FolderFragmentEventMoudle moudle) {
        radioGroup.check(moudle.position);
    }

    private class FolderFragmentAdapter extends FragmentPagerAdapter {
        FolderFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Builds a new fragment of the same class as entry i through its no-argument
            // constructor with no arguments, so the instance stored in fragments is never itself
            // shown.
            return Fragment.instantiate(mContext, fragments.get(i).getClass().getName());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
