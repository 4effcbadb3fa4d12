/*
 * Shows a bottom sheet holding a tree-structured list built from the course items passed in, and
 * reports the tapped tree node to a listener. Unlike the other dialogs here, layout inflation and
 * view setup wait until onCreate, which Dialog runs when the dialog is first shown or created. The
 * tree is therefore built from the list's contents at that moment, not at construction.
 */
package cnki.net.psmc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import cnki.net.psmc.R;
import cnki.net.psmc.adapter.study.SimpleTreeAdapter;
import cnki.net.psmc.moudle.study.CourseItemModel;
import cnki.net.psmc.util.treenode.Node;
import cnki.net.psmc.util.treenode.TreeListViewAdapter;

import java.util.ArrayList;

public class SpecialDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    /**
     * Held by reference until onCreate, so changes made to this same list before the dialog is
     * first shown are what the tree is built from.
     */
    private ArrayList<CourseItemModel> specialData;
    private ImageView closeIv;
    private ListView mLv;
    private OnSpecialClickListener onSpecialClickListener;
    public SpecialDialog(Context context, ArrayList<CourseItemModel> data) {
        super(context, R.style.Dialog);
        mContext = context;
        specialData = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_special);
        initView();
    }

    private void initView() {
        closeIv = (ImageView) findViewById(R.id.specila_dialog_close_iv);
        closeIv.setOnClickListener(this);
        mLv = (ListView) findViewById(R.id.special_dialog_lv);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ios_bottom_dialog_anim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        // Runs last, after mLv has been looked up, because the adapter is built around that
        // ListView.
        initData();
    }


    //根据专题生成树状目录
    private void initData() {
        // If the adapter constructor throws IllegalAccessException, the stack trace is printed and
        // no adapter is set, leaving the list empty.
        try {
            SimpleTreeAdapter<CourseItemModel> adapter =
                    new SimpleTreeAdapter<>(mLv,
                            mContext,
                            specialData,
                            0);
            adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // A node tap closes the dialog only when a listener is set; otherwise the
                    // dialog stays open.
                    if (onSpecialClickListener != null) {
                        onSpecialClickListener.onSpecialClick(node);
                        dismiss();
                    }
                }
            });
            mLv.setAdapter(adapter);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.specila_dialog_close_iv:
                dismiss();
                break;
        }
    }

    /**
     * The listener is read at tap time, so it may be set before or after the dialog is shown.
     */
    public SpecialDialog setOnSpecialClickListener(OnSpecialClickListener onSpecialClickListener) {
        this.onSpecialClickListener = onSpecialClickListener;
        return this;
    }

    public interface OnSpecialClickListener{
        void onSpecialClick(Node node);
    }
}
