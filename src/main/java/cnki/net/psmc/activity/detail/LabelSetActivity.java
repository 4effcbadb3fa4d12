/*
 * Lets the user edit the labels of one document. One flow layout shows the labels already on it,
 * with a text field at its end; another shows every label of the topic, marking those already
 * added. Two requests start together, and whichever answers second builds both flows. Additions
 * come from the text field or a tap on the topic list; deletions come from a long press and then
 * the delete icon. Both go to the server first and change the local lists only on success.
 */
package cnki.net.psmc.activity.detail;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.base.InnerActivity;
import cnki.net.psmc.adapter.detail.AddFlowAdapter;
import cnki.net.psmc.moudle.label.AddBaseResModule;
import cnki.net.psmc.moudle.label.AllSignsModel;
import cnki.net.psmc.moudle.label.BaseSignModel;
import cnki.net.psmc.moudle.label.DelResModule;
import cnki.net.psmc.network.http.RequestCenter;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.util.Util;
import cnki.net.psmc.view.AutoFlowLayout;

import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataListener;

import java.util.ArrayList;

public class LabelSetActivity extends InnerActivity
        implements View.OnClickListener {
    private ImageView mIvBack;
    private TextView mTvFinish;
    private EditText mEt;
    private AutoFlowLayout mAddFlow;
    private AutoFlowLayout mAllFlow;
    /**
     * Every label of the topic, in server order; index i matches child i of mAllFlow.
     */
    private ArrayList<String> mAllData = new ArrayList<>();
    /**
     * Labels on this document; index i matches child i of mAddFlow and the server id
     * mDataId.get(i).
     */
    private ArrayList<String> mAddedData = new ArrayList<>();
    private ArrayList<String> mDataId = new ArrayList<>();
    private ArrayList<AllSignsModel> addResult;
    private AddFlowAdapter addFlowAdapter;
    private AddFlowAdapter allFlowAdapter;
    /**
     * One flag per mAllData entry: 1 if that label is in mAddedData, 0 if not.
     */
    private ArrayList<Integer> isContainList = new ArrayList<>();
    private boolean isContain = false;
    /**
     * Each response sets its own flag and then checks the other, so the views are built only after
     * both lists are in.
     */
    private boolean isHasAllData;
    private boolean isHasAddData;
    private ImageView ivDel;
    private RelativeLayout mLayout;
    private String dbcode;
    private String filecode;
    private String topic = "";
    private String fst = "1";
    private String tablename;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lable_set);
        getIntentData();
        initView();
    }

    /**
     * getStringExtra returns null for a missing key, so an intent without "fileSourceType" or
     * "topic" replaces the defaults above with null.
     */
    private void getIntentData() {
        if (getIntent() == null) return;
        dbcode = getIntent().getStringExtra("dbcode");
        filecode = getIntent().getStringExtra("filename");
        fst = getIntent().getStringExtra("fileSourceType");
        tablename = getIntent().getStringExtra("tablename");
        topic = getIntent().getStringExtra("topic");
    }

    private void initView() {
        mLayout = (RelativeLayout) findViewById(R.id.layout_lable);
        mIvBack = (ImageView) findViewById(R.id.label_back);
        mIvBack.setOnClickListener(this);
        mTvFinish = (TextView) findViewById(R.id.label_finish);
        mTvFinish.setOnClickListener(this);
        mAddFlow = (AutoFlowLayout) findViewById(R.id.add_flow);
        mAllFlow = (AutoFlowLayout) findViewById(R.id.lable_flow);
        // One progress dialog covers both requests; the first callback to run, success or failure,
        // dismisses it.
        CommonUtil.ShowColleagueProgressDialog(this);
        getData();
    }

    public void getData() {
        // 获取所有标签
        RequestCenter.getLabelByStudyId(topic, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

                CommonUtil.MissProgressDialog();
                BaseSignModel signs = (BaseSignModel) responseObj;
                ArrayList<AllSignsModel> allSigns = signs.Data.Lables;
                if (allSigns != null && allSigns.size() > 0) {

                    for (int i = 0; i < allSigns.size(); i++) {
                        mAllData.add(allSigns.get(i).Label);
                    }
                }

                isHasAllData = true;
                if (isHasAddData) {
                    addDataToView();
                }

            }

            // If either request fails, its flag stays false and the flows and text field are never
            // built.
            @Override
            public void onFailure(Object reasonObj) {
                CommonUtil.MissProgressDialog();
                CommonUtil.toastWrongMsg(reasonObj, LabelSetActivity.this);
            }
        });
        // 获取原文的标签
        RequestCenter.getLabelByFileCode(filecode, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

                CommonUtil.MissProgressDialog();
                BaseSignModel signs = (BaseSignModel) responseObj;
                // addResult keeps the models; the text and id of each are split into the two
                // parallel lists.
                addResult = signs.Data.Lables;
                if (addResult != null && addResult.size() > 0) {
                    for (int i = 0; i < addResult.size(); i++) {
                        mAddedData.add(addResult.get(i).Label);
                        mDataId.add(addResult.get(i).Id);

                    }

                }
                isHasAddData = true;
                if (isHasAllData) {
                    addDataToView();

                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                CommonUtil.MissProgressDialog();
                CommonUtil.toastWrongMsg(reasonObj, LabelSetActivity.this);
            }
        });

    }

    /**
     * Fills isContainList in mAllData order, one flag for every label; it stays empty only when
     * the topic has no labels, and the caller then uses the plain adapter.
     */
    private void fillContainList() {
        if (mAllData.size() == 0) {
            return;
        }
        for (int i = 0; i < mAllData.size(); i++) {
            isContain = false;
            for (int j = 0; j < mAddedData.size(); j++) {
                // Example: mAllData [A, B, C] with mAddedData [C] gives isContainList [0, 0, 1].
                if (mAddedData.get(j).equals(mAllData.get(i))) {
                    isContainList.add(1);
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                isContainList.add(0);
            }
        }
    }


    // 向FlowLayout添加标签
    private void addDataToView() {
        fillContainList();
        // Mode 1 is used for the added flow; the topic flow gets the per-label flags instead.
        addFlowAdapter = new AddFlowAdapter(this, mAddedData, 1);
        //已有标签的adapter已设置
        mAddFlow.setAdapter(addFlowAdapter);
        mAddFlow.setOnLongItemClickListener(mAddItemLongClick);
        if (isContainList.size() != 0) {
            allFlowAdapter = new AddFlowAdapter(this, mAllData, isContainList);
        } else {
            allFlowAdapter = new AddFlowAdapter(this, mAllData, 0);
        }
        mAllFlow.setAdapter(allFlowAdapter);
        //所有标签的adapter设置
        mAllFlow.setOnItemClickListener(mAllItemClick);
        // Tapping the added flow itself removes a delete icon left by a long press, without
        // deleting anything.
        mAddFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ivDel != null) {
                    mLayout.removeView(ivDel);
                    ivDel = null;
                }
            }
        });
        // The text field is added after the label views, so label positions equal their mAddedData
        // indices.
        setEditStyle();
    }

    // 添加编辑标签
    private void addEditLabel(String editData) {
        // Input is rejected if the Util regex does not accept it, if it is empty, or if it equals
        // the add_label string; regexMatches runs before the empty check.
        if (!Util.regexMatches(editData) || editData.isEmpty()
                || editData.equals(getString(R.string.add_label))) {
            // Empty text gets the label_not toast and the field is kept; any other rejected text
            // gets label_limit and the field is cleared.
            if (editData.equals("")) {
                toastShort(getString(R.string.label_not));
            } else {
                toastShort(getString(R.string.label_limit));
                mEt.setText("");
            }
        } else {
            // A label already on the document is not sent again.
            if (mAddedData.contains(editData)) {
                toastShort("已添加");
            } else {
                addLabelData(editData);
            }
        }
    }

    private void addLabel(String data) {
        mAddedData.add(data);
        addFlowAdapter.refresh(mAddedData, 1);
        mAddFlow.addView(addFlowAdapter.getView(mAddedData.size() - 1));
        // bringToFront moves the text field to the end of the flow's children, after the new
        // label, keeping view positions aligned with mAddedData.
        mEt.bringToFront();
        mEt.setText("");
        mEt.requestFocus();
    }

    private void addLabelData(final String data) {
        RequestCenter.addLabel(dbcode, filecode, fst, data, tablename, topic, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if (responseObj != null) {
                    addLabel(data);
                    toastShort("添加成功");
                    AddBaseResModule base = (AddBaseResModule) responseObj;
                    // The server id goes in at the same index as the label just added, keeping
                    // mDataId aligned with mAddedData.
                    mDataId.add(base.Data.OutSignId);
                    // A label from the topic list is only restyled in place at its index; a new
                    // one is appended to mAllData, isContainList and the flow so all three stay
                    // aligned.
                    if (mAllData.contains(data)) {
                        int pos = mAllData.indexOf(data);
                        isContainList.set(pos, 1);
                        allFlowAdapter.setTv(mAllFlow.getChildAt(pos), 1);
                    } else {
                        mAllData.add(data);
                        isContainList.add(1);
                        allFlowAdapter.refresh(mAllData, isContainList, 1);
                        mAllFlow.addView(allFlowAdapter.getView(mAllData.size() - 1));
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                toastShort("添加失败，请重试");

            }
        });
    }

    private void delLabel(final int pos) {
        // pos indexes both mAddedData and mDataId, and is the position captured at the long press.
        RequestCenter.delLabel(dbcode, filecode, fst, mDataId.get(pos), topic, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                DelResModule base = (DelResModule) responseObj;
                toastShort(base.Data);
                // The local lists change only when the response text is exactly this success
                // message; any other text is just shown.
                if (base.Data.equals("删除标签成功!")) {
                    mAddFlow.deleteView(pos);
                    // The flag must be cleared before mAddedData.remove, since the label text is
                    // looked up by pos.
                    if (mAllData.contains(mAddedData.get(pos))) {
                        int position = mAllData.indexOf(mAddedData.get(pos));
                        isContainList.set(position, 0);
                        allFlowAdapter.setTv(mAllFlow.getChildAt(position), 0, position);
                    }

                    // Both parallel lists lose the same index, so later ids still match their
                    // labels.
                    mAddedData.remove(pos);
                    addFlowAdapter.refresh(mAddedData);
                    mDataId.remove(pos);
                }

            }

            @Override
            public void onFailure(Object reasonObj) {
                toastShort("删除失败");

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.label_back:
                finish();
                break;
            case R.id.label_finish:
                // 输入框在标签数据加载完成后才创建
                if (mEt != null && !mEt.getText().toString().equals("")) {
                    addEditLabel(mEt.getText().toString());
                }
                // Text still in the field is submitted as a label, and the screen closes without
                // waiting for the response.
                finish();
                break;
        }
    }

    private void setEditStyle() {
        mEt = (EditText) LayoutInflater.from(this).inflate(R.layout.edit_label, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the gap is 14 pixels on every screen.
        params.setMargins(14, 14, 0, 0);
        mEt.setLayoutParams(params);
        mEt.setInputType(InputType.TYPE_CLASS_TEXT);
        mEt.setSingleLine();
        mEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mAddFlow.addView(mEt);
        mEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    addEditLabel(mEt.getText().toString());
                }
                // Returning false lets the default Done handling proceed after the label is
                // submitted.
                return false;
            }
        });
    }

    AutoFlowLayout.OnLongItemClickListener mAddItemLongClick = new AutoFlowLayout.OnLongItemClickListener() {
        @Override
        public void onLongItemClick(final int position, View childView) {
            // Positions from mAddedData.size onward belong to the text field, which gets no delete
            // icon.
            if (position >= mAddedData.size()) {
                return;
            }
            // Only one delete icon is shown: the one of an earlier long press goes.
            if (ivDel != null) {
                mLayout.removeView(ivDel);
            }
            ivDel = new ImageView(LabelSetActivity.this);

            ivDel.setBackgroundResource(R.drawable.del_label);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int[] pos = new int[2];
            childView.getLocationOnScreen(pos);
            // The icon goes 60 px right of and 180 px above the pressed label's screen position,
            // used directly as margins in mLayout.
            params.leftMargin = pos[0] + 60;
            params.topMargin = pos[1] - 180;
            ivDel.setLayoutParams(params);
            mLayout.addView(ivDel);
            // State 2 is applied to the pressed view through allFlowAdapter.
            allFlowAdapter.setTv(childView, 2);
            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete request uses the position captured at the long press; the icon is
                    // removed at once, before the server answers.
                    delLabel(position);
                    mLayout.removeView(ivDel);
                    ivDel = null;
                }
            });
        }
    };

    AutoFlowLayout.OnItemClickListener mAllItemClick = new AutoFlowLayout.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            if (mAddedData.contains(mAllData.get(position))) {
                Toast.makeText(LabelSetActivity.this, "已添加", Toast.LENGTH_SHORT).show();
            } else {
                addLabelData(mAllData.get(position));
            }

        }
    };

}
