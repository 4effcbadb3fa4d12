/*
 * Shows a note list with a time-range picker, a search box and an order checkbox, and places the
 * note list in its frame as a child fragment. The picker's choice and the submitted search text
 * are kept here and passed on to the time-ordered child, which reloads from its first page on each
 * change. The checkbox listener shows one child pane and hides the other in a single transaction.
 * At creation the checkbox is forced to the checked state and then disabled, so only the
 * time-ordered pane is ever shown.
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

public class FolderNoteFragment extends BaseFragment implements TimeSelectionPopupWindow.OnTimeSelect {

    public static FolderNoteFragment getInstance(){
        return new FolderNoteFragment();
    }

    private Button timeBtn,searchBtn;
    private TextView textType;
    private EditText editText;
    private CheckBox checkOrder;

    /**
     * Chosen range index, 0 to 3. It is handed to the popup each time it opens and compared in
     * onSelect so that picking the current range does nothing.
     */
    private int showType=0;

    /**
     * Created on first use by the checkbox listener and then kept, so later switches only hide and
     * show them instead of adding new instances.
     */
    private FolderNoteTimeFragment fragmentTime;
    private FolderNoteTitleFragment fragmentTitle;
    private FragmentManager fragmentManager;

    /**
     * Last search text sent to the time pane; it starts empty, so searching with an empty box at
     * first sends nothing.
     */
    private String fuzzyKey="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_folder_note,container,false);

        textType=(TextView)view.findViewById(R.id.text_view_note_type);
        checkOrder=(CheckBox)view.findViewById(R.id.check_note_order);
        editText=(EditText)view.findViewById(R.id.edit_folder_note_search);
        searchBtn=(Button)view.findViewById(R.id.btn_folder_note_search);
        timeBtn=(Button)view.findViewById(R.id.btn_note_type);

        fragmentManager=getChildFragmentManager();

        // The button and the label open the same popup, anchored below the label.
        timeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeSelectionPopupWindow window=new TimeSelectionPopupWindow(mContext,FolderNoteFragment.this,showType);
                window.showAsDropDown(textType,-4,-7);
            }
        });

        textType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeSelectionPopupWindow window=new TimeSelectionPopupWindow(mContext,FolderNoteFragment.this,showType);
                window.showAsDropDown(textType,-4,-7);
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key=editText.getText().toString();
                // Forward only changed text: searching "abc" twice reloads once. Text entered
                // before the time pane exists is stored but not sent.
                if(!key.equals(fuzzyKey)){
                    fuzzyKey=key;
                    if(fragmentTime!=null)
                        fragmentTime.setFuzzyKey(fuzzyKey);
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the search action, so other editor actions keep their
                // default handling.
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    String key=editText.getText().toString();
                    if(!key.equals(fuzzyKey)){
                        fuzzyKey=key;
                        if(fragmentTime!=null)
                            fragmentTime.setFuzzyKey(fuzzyKey);
                    }
                    return true;
                }
                return false;
            }
        });

        checkOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // One transaction hides the other pane, if it exists, and adds or shows this one,
                // so the two never appear together.
                FragmentTransaction transaction=fragmentManager.beginTransaction();
                if(isChecked){
                    hidgFragment(fragmentTitle,transaction);
                    if(fragmentTime==null) {
                        fragmentTime = FolderNoteTimeFragment.getInstance();
                        transaction.add(R.id.frame_layout_folder_note,fragmentTime);
                    }
                    else{
                        transaction.show(fragmentTime);
                    }
                    transaction.commit();
                }
                else{
                    hidgFragment(fragmentTime,transaction);
                    if(fragmentTitle==null) {
                        fragmentTitle = FolderNoteTitleFragment.getInstance();
                        transaction.add(R.id.frame_layout_folder_note,fragmentTitle);
                    }
                    else{
                        transaction.show(fragmentTitle);
                    }
                    transaction.commit();
                }
            }
        });
        // Unchecking first makes sure performClick toggles to checked, so the listener always runs
        // with true and adds the time pane. Disabling afterwards keeps the title pane from being
        // chosen.
        checkOrder.setChecked(false);
        checkOrder.performClick();
        checkOrder.setEnabled(false);

        return view;
    }

    /**
     * Does nothing on null, because the pane being hidden may not have been created yet.
     */
    private void hidgFragment(Fragment fragment,FragmentTransaction transaction){
        if(fragment!=null)
            transaction.hide(fragment);
    }

    @Override
    public void onSelect(int type) {
        if(showType!=type){
            showType=type;

            // Sets the label for indices 0 to 3; any other value keeps the old label but is still
            // stored and forwarded.
            switch (showType){
                case 0:
                    textType.setText("全部");
                    break;
                case 1:
                    textType.setText("一周");
                    break;
                case 2:
                    textType.setText("一个月");
                    break;
                case 3:
                    textType.setText("三个月");
                    break;
            }

            // The time pane maps this index to its own request code.
            if(fragmentTime!=null){
                fragmentTime.changeTimeType(showType);
            }

        }
    }
}
