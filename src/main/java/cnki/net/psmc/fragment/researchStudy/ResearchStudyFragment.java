/*
 * Runs a two-page study screen: a ViewPager holds a recent-study page and an all-courses page, and
 * a two-button RadioGroup title and a button stay in step with it. The button is visible only on
 * the all-courses page. A checked radio moves the pager, and a swipe checks the radio, so either
 * control drives the other. The first tab comes from the "position" argument, and a
 * ResearchStudyEventMoudle posted on EventBus can switch it later. The title button toggles a
 * StudyAddPopupWindow; its type-2 callback opens an AddGroupDialog, whose text is sent to
 * RequestCenter.addStudyGroup, and a successful add reloads the all-courses page.
 */
package cnki.net.psmc.fragment.researchStudy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.fragment.base.BaseFragment;
import cnki.net.psmc.moudle.eventbusmoudle.ResearchStudyEventMoudle;
import cnki.net.psmc.moudle.study.AddStudyResponseModel;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.view.AddGroupDialog;
import cnki.net.psmc.view.StudyAddPopupWindow;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResearchStudyFragment extends BaseFragment implements AddGroupDialog.AddGroupBack, StudyAddPopupWindow.StudyCallBack {
    private ResearchStudyFragmentAdapter adapter;

    /**
     * Backing list for the pager adapter: index 0 is the recent page and index 1 is the
     * all-courses page.
     */
    private ArrayList<Fragment> fragLists = new ArrayList<>();

    private View view;
    private RadioGroup radioGroupTitle;
    private ViewPager viewPager;
    private Button btnWindow;
    private StudyAddPopupWindow popupWindow;
    private StudyNearlyFragment nearlyFragment;
    private StudyAllCourseFragment allCourseFragment;
    /**
     * Holds a RadioButton view id, not a page index; it defaults to the recent tab and is checked
     * at the end of onCreateView.
     */
    public int initSelectedPosition = R.id.radio_study_title_nearly;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the arguments have no "position" key, this falls back to the recent tab id, the
            // same as having no arguments.
            initSelectedPosition = getArguments().getInt("position", R.id.radio_study_title_nearly);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_research_study, null);

        radioGroupTitle = (RadioGroup) view.findViewById(R.id.radio_group_study);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager_study);
        btnWindow = (Button) view.findViewById(R.id.btn_study_title_window);
        // The child fragments are created once per instance of this fragment, so the same objects
        // are reused when the view is rebuilt.
        if (nearlyFragment == null) {
            nearlyFragment = StudyNearlyFragment.getInstance();
        }
        if (allCourseFragment == null) {
            allCourseFragment = StudyAllCourseFragment.getInstance();
        }
        // Cleared before adding again so that a second onCreateView keeps two pages instead of
        // four; getItem and getCount read this list directly.
        fragLists.clear();
        fragLists.add(nearlyFragment);
        fragLists.add(allCourseFragment);
        adapter = new ResearchStudyFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both pages attached while either one is shown.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Maps the page to its radio and button visibility. Checking the radio also
                // triggers onCheckedChanged, which sets the same page again.
                switch (arg0) {
                    case 0:
                        radioGroupTitle.check(R.id.radio_study_title_nearly);
                        btnWindow.setVisibility(View.GONE);
                        break;
                    case 1:
                        radioGroupTitle.check(R.id.radio_study_title_all_course);
                        btnWindow.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        radioGroupTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the radio id to its page. The button visibility is set here as well as in
                // onPageSelected, so it is correct whichever control moved first.
                switch (checkedId) {
                    case R.id.radio_study_title_nearly:
                        viewPager.setCurrentItem(0);
                        btnWindow.setVisibility(View.GONE);
                        break;
                    case R.id.radio_study_title_all_course:
                        viewPager.setCurrentItem(1);
                        btnWindow.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
        });
        btnWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built lazily on the first click and reused after that; each click
                // either shows it or dismisses it.
                if (popupWindow == null) {
                    popupWindow = new StudyAddPopupWindow(mContext, ResearchStudyFragment.this);
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // showAsDropDown places the popup's left edge at the button's left plus xoff,
                    // so -width + 44 puts the popup's right edge 44 px past the button's left
                    // edge, 12 px below it. For example, a width of 300 gives an xoff of -256.
                    int width = popupWindow.getContentView().getMeasuredWidth();
                    popupWindow.showAsDropDown(btnWindow, -width + 44, 12);

                }
            }
        });
        // Checking the saved id runs onCheckedChanged, which picks the page and the button
        // visibility. An id that matches neither case leaves the pager on page 0.
        radioGroupTitle.check(initSelectedPosition);
        // Registered with the view and unregistered in onDestroyView, so a rebuilt view registers again.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void backType(int type) {
        switch (type) {
            case 2:
                AddGroupDialog groupDialog = new AddGroupDialog(mContext);
                groupDialog.setAddGroupBack(this);
                groupDialog.show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfirmBack(String text) {
        // The outcome is chosen by errorCode, then by data.result. Code 0 with result 1 means the
        // group was added and the list is reloaded; result 2 means the name already exists; any
        // other result shows nothing. Code 1 reports a parameter error, any other code a response
        // error, and a request failure shows a generic failure toast.
        RequestCenter.addStudyGroup(text, null, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                AddStudyResponseModel addMoudle = (AddStudyResponseModel) responseObj;
                switch (addMoudle.errorCode) {
                    case 0:
                        switch (addMoudle.data.result) {
                            case 1:
                                Toast.makeText(mContext, "新建专题成功", Toast.LENGTH_SHORT).show();
                                // getItem returns the existing list entry rather than a new
                                // fragment, so the reload runs on the instance shown in the pager.
                                StudyAllCourseFragment fragment = (StudyAllCourseFragment) adapter.getItem(1);
                                fragment.getData();
                                break;
                            case 2:
                                Toast.makeText(mContext, "专题名已存在", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        Toast.makeText(mContext, "参数错误，添加失败", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(mContext, "响应异常，添加失败", Toast.LENGTH_SHORT).show();
                        break;
                }

            }

            @Override
            public void onFailure(Object reasonObj) {
                Toast.makeText(mContext, "添加失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private class ResearchStudyFragmentAdapter extends FragmentPagerAdapter {

        ResearchStudyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragLists.get(position);
        }

        @Override
        public int getCount() {
            return fragLists.size();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void switchResearchFragment(ResearchStudyEventMoudle moudle) {
        radioGroupTitle.check(moudle.position);
    }
}
