/*
 * Hosts the digest view: a search box, a time-range popup and a check box that switches between a
 * time-ordered child fragment and a title-ordered one inside a single frame. Children are created
 * on first display and afterwards only hidden or shown, so each keeps its state. Search text and
 * the chosen time type are pushed into the time-ordered child through setFuzzyKey and
 * changeTimeType. At creation the check box is forced to checked and then disabled, so the
 * time-ordered child is what appears.
 */
package cnki.net.psmc.fragment.folder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cnki.net.psmc.R;
import cnki.net.psmc.fragment.base.BaseFragment;
import cnki.net.psmc.view.TimeSelectionPopupWindow;

/**
 * 我的文集-文摘
 */
public class FolderDigestFragment extends BaseFragment implements TimeSelectionPopupWindow.OnTimeSelect {
    private TextView textTime;
    private EditText editText;
    private Button searchBtn;
    private Button timeBtn;
    private CheckBox checkOrder;

    /**
     * Each child stays null until first shown; after that it remains added to the frame.
     */
    private FolderDigestTimeFragment fragmentTime;
    private FolderDigestTitleFragment fragmentTitle;

    /**
     * Same 0 to 3 time type as the popup, forwarded to fragmentTime.
     */
    private int showType = 0;
    private String fuzzyKey = "";
    private FragmentManager fragmentManager;

    public static FolderDigestFragment getInstance() {
        return new FolderDigestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_digest, container, false);

        checkOrder = view.findViewById(R.id.check_digest_order);
        editText = view.findViewById(R.id.edit_folder_digest_search);
        searchBtn = view.findViewById(R.id.btn_folder_digest_search);
        timeBtn = view.findViewById(R.id.btn_digest_type);
        textTime = view.findViewById(R.id.text_view_digest_type);

        fragmentManager = getChildFragmentManager();

        textTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TimeSelectionPopupWindow(mContext, FolderDigestFragment.this, showType).showAsDropDown(textTime, -4, -7);
            }
        });
        timeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TimeSelectionPopupWindow(mContext, FolderDigestFragment.this, showType).showAsDropDown(textTime, -4, -7);
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = editText.getText().toString();
                // Only a changed key is forwarded, and only to fragmentTime; if that child does
                // not exist yet, the key is kept here but not passed on.
                if (!text.equals(fuzzyKey)) {
                    fuzzyKey = text;
                    if (fragmentTime != null) {
                        fragmentTime.setFuzzyKey(fuzzyKey);
                    }
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    String text = editText.getText().toString();
                    if (!text.equals(fuzzyKey)) {
                        fuzzyKey = text;
                        if (fragmentTime != null) {
                            fragmentTime.setFuzzyKey(fuzzyKey);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        checkOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bl) {
                // The other child is hidden first, then the wanted one is added on first use or
                // shown again, all in one committed transaction.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (bl) {
                    hidgFragment(fragmentTitle, transaction);

                    if (fragmentTime == null) {
                        fragmentTime = FolderDigestTimeFragment.getInstance();
                        transaction.add(R.id.frame_layout_folder_digest, fragmentTime);
                    } else {
                        transaction.show(fragmentTime);
                    }
                    transaction.commit();
                } else {
                    hidgFragment(fragmentTime, transaction);

                    if (fragmentTitle == null) {
                        fragmentTitle = FolderDigestTitleFragment.getInstance();
                        transaction.add(R.id.frame_layout_folder_digest, fragmentTitle);
                    } else {
                        transaction.show(fragmentTitle);
                    }
                    transaction.commit();
                }
            }
        });
        // setChecked(false) followed by performClick toggles the box to checked, which fires the
        // listener with true and adds fragmentTime; disabling it afterwards stops the user from
        // switching to the title view.
        checkOrder.setChecked(false);
        checkOrder.performClick();
        checkOrder.setEnabled(false);

        return view;
    }

    /**
     * Skips null, so hiding a child that was never created is a no-op.
     */
    private void hidgFragment(Fragment fragment, FragmentTransaction transaction) {
        if (fragment != null) {
            transaction.hide(fragment);
        }
    }

    @Override
    public void onSelect(int type) {
        // Picking the current type does nothing; otherwise the label is updated for known types
        // and the new type is passed to fragmentTime if it exists.
        if (showType != type) {
            showType = type;
            switch (showType) {
                case 0:
                    textTime.setText("全部");
                    break;
                case 1:
                    textTime.setText("一周");
                    break;
                case 2:
                    textTime.setText("一个月");
                    break;
                case 3:
                    textTime.setText("三个月");
                    break;
            }

            if (fragmentTime != null) {
                fragmentTime.changeTimeType(showType);
            }
        }
    }
}
