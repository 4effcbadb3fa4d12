/*
 * Builds an advanced-search form of input rows that are added to and removed from
 * contentViewLayout at runtime, then joins the filled rows into one query string returned to the
 * caller. Each row holds a connector picker, a text field and a range picker, and the two pickers
 * open dialogs whose choice is written back into the row that opened them. The field position
 * carries that row across from click to callback, and index tracks how many rows exist. Rows
 * always go in above contentViewLayout's last child, so child positions and row tags line up.
 */
package cnki.net.psmc.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.base.BaseActivity;
import cnki.net.psmc.util.CommonUtil;
import cnki.net.psmc.view.EmojiEditText;
import cnki.net.psmc.view.HeaderLayout;
import cnki.net.psmc.view.SearchContentDialog;
import cnki.net.psmc.view.SearchContentDialog.OnSearchContentListener;
import cnki.net.psmc.view.SearchLinkDialog;
import cnki.net.psmc.view.SearchLinkDialog.OnSearchLinkListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles clicks on the back, add, delete and search controls through one listener.
 */
public class ExpertSearchActivity extends BaseActivity implements OnClickListener {
	private HeaderLayout head;
	private ImageView addIv;
	private ImageView deleteIv;
	private TextView searchTv;
	private LinearLayout contentViewLayout;
	/**
	 * Range labels offered by the right-hand picker; a label's position here selects the query
	 * prefix at the same position in searchConditionType.
	 */
	private List<String> searchCoditionContent = new ArrayList<String>();
	private List<String> searchConditionType = new ArrayList<String>();
	/**
	 * Number of range labels, and also the most rows the add button allows.
	 */
	private int selectConditionCount = 0;
	/**
	 * Row number of the picker last tapped, read by the dialog callbacks to find which row to
	 * update.
	 */
	private int position = 0;
	/**
	 * Number of rows currently present; a new row uses it as its tag.
	 */
	private int index = 0;
	/**
	 * Every row reuses these same three ids, so a lookup must go through that row's view, not the
	 * activity.
	 */
	private int leftTvId = 1000;
	private int centerEtId = 2000;
	private int rightTvId = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_search);
		initView();
		initData();
		// The form opens with three rows; the first has its connector hidden.
		for (int i = 0; i < 3; i++) {
			addView();
		}
	}

	private void initView() {
		head = (HeaderLayout) findViewById(R.id.head);
		head.setTitle(getResources().getString(R.string.search_text));
		head.backImageView.setOnClickListener(this);
		addIv = (ImageView) findViewById(R.id.add_iv);
		addIv.setOnClickListener(this);
		deleteIv = (ImageView) findViewById(R.id.delete_iv);
		deleteIv.setOnClickListener(this);
		searchTv = (TextView) findViewById(R.id.search_tv);
		searchTv.setOnClickListener(this);
		contentViewLayout = (LinearLayout) findViewById(R.id.content_view_layout);
	}

	private void initData() {
		searchCoditionContent = Arrays.asList(getResources()
				.getStringArray(R.array.search_range));
		searchConditionType = Arrays.asList(getResources().getStringArray(
				R.array.search_type));

		selectConditionCount = searchCoditionContent.size();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back_iv:
			finish();
			break;
		case R.id.add_iv:
			// The child count includes the fixed bottom child, so with 5 range labels a sixth
			// child means 5 rows and the add is refused; rows never exceed selectConditionCount.
			if (contentViewLayout.getChildCount() <= selectConditionCount) {
				addView();
			} else {
				Toast.makeText(this, "最多添加" + selectConditionCount + "项", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.delete_iv:
			deleteView();
			break;
		case R.id.search_tv:
			assembleData();
			break;
		default:
			break;
		}
	}

	private void deleteView() {
		// Two children means one row plus the bottom child, so the last row is never removed.
		if (contentViewLayout.getChildCount() == 2) {
			Toast.makeText(this, "至少留一项", Toast.LENGTH_SHORT).show();
		} else {
			// Removes the row just above the bottom child, so only the newest row goes and the
			// tags of the remaining rows still equal their positions.
			contentViewLayout
					.removeViewAt(contentViewLayout.getChildCount() - 2);
			index--;
		}
	}

	/**
	 * Creates one row with its connector box, text field and range box, and inserts it just above
	 * the bottom child.
	 */
	private void addView() {
		LinearLayout contentView = new LinearLayout(ExpertSearchActivity.this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				CommonUtil.dp2px(ExpertSearchActivity.this, 40));
		params.topMargin = CommonUtil.dp2px(ExpertSearchActivity.this, 7);
		contentView.setOrientation(LinearLayout.HORIZONTAL);
		contentView.setLayoutParams(params);

		LinearLayout leftLayout = new LinearLayout(ExpertSearchActivity.this);
		LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
				CommonUtil.dp2px(ExpertSearchActivity.this, 61),
				LinearLayout.LayoutParams.MATCH_PARENT);
		leftLayout.setBackgroundResource(R.drawable.expert_search_background);
		leftLayout.setGravity(Gravity.CENTER);
		leftLayout.setOrientation(LinearLayout.HORIZONTAL);
		leftLayout.setLayoutParams(leftParams);
		// The tag is the row's position in contentViewLayout, which stays true because rows are
		// only added or removed at the end.
		leftLayout.setTag(index);
		leftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stored before the dialog opens so addLeftDataToView can update the row that was
				// tapped.
				position = (int) view.getTag();
				new SearchLinkDialog(ExpertSearchActivity.this)
						.setOnSearchLinkListener(new OnSearchLinkListener() {
							@Override
							public void onSearchLinkClick(String content) {
								addLeftDataToView(content);
							}
						}).show();
			}
		});
		TextView leftTv = new TextView(ExpertSearchActivity.this);
		leftTv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		leftTv.setTextColor(getResources().getColor(R.color.title_color));
		leftTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		leftTv.setText("并且");
		leftTv.setId(leftTvId);
		leftLayout.addView(leftTv);
		ImageView leftIv = new ImageView(ExpertSearchActivity.this);
		LinearLayout.LayoutParams leftTvParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		leftTvParams.leftMargin = CommonUtil
				.dp2px(ExpertSearchActivity.this, 7);
		leftIv.setLayoutParams(leftTvParams);
		leftIv.setImageResource(R.drawable.contribute_select);
		leftLayout.addView(leftIv);
		// The first row has nothing before it, so its connector is hidden, though it still takes
		// up its width.
		if (index == 0) {
			leftLayout.setVisibility(View.INVISIBLE);
		}
		contentView.addView(leftLayout);

		EmojiEditText emojiEt = new EmojiEditText(ExpertSearchActivity.this);

		LinearLayout.LayoutParams emojiEtParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		emojiEtParams.weight = 1;
		emojiEtParams.leftMargin = CommonUtil.dp2px(ExpertSearchActivity.this,
				5);
		emojiEtParams.rightMargin = CommonUtil.dp2px(ExpertSearchActivity.this,
				5);
		emojiEt.setLayoutParams(emojiEtParams);
		emojiEt.setTextColor(getResources().getColor(R.color.title_color));
		emojiEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		emojiEt.setBackgroundResource(R.drawable.expert_search_background);
		// Same id in every row; assembleData finds each row's field with findViewById on that row.
		emojiEt.setId(centerEtId);
		contentView.addView(emojiEt);

		LinearLayout rightLayout = new LinearLayout(ExpertSearchActivity.this);
		LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
				CommonUtil.dp2px(ExpertSearchActivity.this, 89),
				LinearLayout.LayoutParams.MATCH_PARENT);
		rightLayout.setBackgroundResource(R.drawable.expert_search_background);
		rightLayout.setGravity(Gravity.CENTER);
		rightLayout.setOrientation(LinearLayout.HORIZONTAL);
		rightLayout.setLayoutParams(rightParams);
		rightLayout.setTag(index);
		rightLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				position = (int) view.getTag();
				new SearchContentDialog(ExpertSearchActivity.this)
						.setOnSearchContentListener(new OnSearchContentListener() {
							@Override
							public void onSearchContentItem(String content) {
								addRightDataToView(content);
							}
						}).show();
			}
		});
		TextView rightTv = new TextView(ExpertSearchActivity.this);
		rightTv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		rightTv.setTextColor(getResources().getColor(R.color.title_color));
		rightTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		rightTv.setText("请选择");
		rightTv.setId(rightTvId);
		rightLayout.addView(rightTv);
		ImageView rightIv = new ImageView(ExpertSearchActivity.this);
		LinearLayout.LayoutParams rightTvParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rightTvParams.leftMargin = CommonUtil
				.dp2px(ExpertSearchActivity.this, 7);
		rightIv.setLayoutParams(leftTvParams);
		rightIv.setImageResource(R.drawable.contribute_select);
		rightLayout.addView(rightIv);
		contentView.addView(rightLayout);
		// the last child of contentViewLayout stays at the bottom
		contentViewLayout.addView(contentView,
				contentViewLayout.getChildCount() - 1);
		// Counted only after the tag was set, so tags run from 0.
		index++;
	}

	private void addRightDataToView(String content) {
		// position was set from the tapped row's tag, so getChildAt returns that row.
		View contentView = contentViewLayout.getChildAt(position);
		TextView rightTextView = (TextView) contentView
				.findViewById(rightTvId);
		rightTextView.setText(content);
	}

	private void addLeftDataToView(String content) {
		View contentView = contentViewLayout.getChildAt(position);
		TextView leftTextView = (TextView) contentView.findViewById(leftTvId);
		leftTextView.setText(content);

	}

	/**
	 * Walks the rows in order and builds the query, then returns it to the caller as the result
	 * and closes the screen.
	 */
	private void assembleData() {
		String filterData = "";
		// Leaves out the fixed bottom child, which is not a row.
		int childCount = contentViewLayout.getChildCount() - 1;
		for (int i = 0; i < childCount; i++) {
			View contentView = contentViewLayout.getChildAt(i);
			TextView leftTextView = (TextView) contentView
					.findViewById(leftTvId);
			EditText emojiEt = (EditText) contentView
					.findViewById(centerEtId);
			TextView rightTextView = (TextView) contentView
					.findViewById(rightTvId);
			String connector = leftTextView.getText().toString();
			String searchContent = emojiEt.getText().toString().trim();
			String range = rightTextView.getText().toString();
			// Rows with blank text are skipped even when a range was picked.
			if (TextUtils.isEmpty(searchContent)) {
				continue;
			}
			// The first row that has text but no chosen range stops the search, and nothing is
			// returned.
			if ("请选择".equals(range)) {
				Toast.makeText(ExpertSearchActivity.this, "请选择搜索的条件", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The first clause written gets no connector, whichever row it comes from.
			filterData += filterData(TextUtils.isEmpty(filterData) ? 0 : i, connector, searchContent, range);
		}
		// Every row was blank, so there is no query to return.
		if (TextUtils.isEmpty(filterData)) {
			Toast.makeText(ExpertSearchActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(ExpertSearchActivity.this,
				SearchActivity.class);
		intent.putExtra("expert_content", filterData);
		// The query goes back under the key expert_content with result code 2000, which the caller
		// is expected to check.
		setResult(2000, intent);
		finish();
	}

	/**
	 * Turns one row into a query fragment: an optional connector, the prefix for the range, a
	 * space and the text.
	 */
	private String filterData(int position, String connector, String content,
			String range) {
		String data = "";
		// Position 0 means no clause has been written yet, so no connector is added. A connector
		// other than 并且 or 或者 also adds nothing.
		if (position != 0) {
			if ("并且".equals(connector)) {
				data = data + " and ";
			} else if ("或者".equals(connector)) {
				data = data + " or ";
			}
		}
		// A local index, separate from the field; it stays 0 if the range matches no label, so the
		// first prefix is used.
		int index = 0;
		for (int i = 0; i < selectConditionCount; i++) {
			if (searchCoditionContent.get(i).equals(range)) {
				index = i;
				break;
			}
		}
		// With rows (并且, foo, label 1) and (或者, bar, label 0), the first gives type[1] + " foo"
		// and the second " or " + type[0] + " bar", joined as type[1] foo or type[0] bar.
		data = data + searchConditionType.get(index) + " " + content;
		return data;
	}
}
