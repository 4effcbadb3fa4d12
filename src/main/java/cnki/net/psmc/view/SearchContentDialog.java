/*
 * Presents a bottom-anchored list of choices taken from the search_range string array and passes
 * the tapped entry's text to a listener. The constructor must run initView before initData,
 * because initData sets the adapter on the ListView that initView looks up. The inner adapter
 * reads the shared datas list, which is filled once at construction. Each row's click both
 * notifies the listener, if one is set, and dismisses the dialog.
 */
package cnki.net.psmc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cnki.net.psmc.R;

import java.util.ArrayList;

public class SearchContentDialog extends Dialog {
    private Context mContext;
    /**
     * Backing list for the adapter; its order follows the string array resource.
     */
    private ArrayList<String> datas = new ArrayList<>();
    private ListView listView;
    private OnSearchContentListener listener;
    public SearchContentDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_search_content);
        mContext = context;
        initView();
        initData();
    }

    private void initView() {
        listView = findViewById(R.id.search_listview);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ios_bottom_dialog_anim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    private void initData() {
        String[] array = mContext.getResources().getStringArray(R.array.search_range);
        // Copies every entry, so an empty array gives an empty list and a dialog with no rows.
        for (int i = 0; i < array.length; i++) {
            datas.add(array[i]);
        }
        listView.setAdapter(new DialogListViewAdapter());
    }

    class DialogListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder kept in a recycled row's tag, so findViewById runs only when a row
            // is first inflated.
            DialogHolder holder = null;
            if (convertView == null) {
                holder = new DialogHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_search_content_listview_item,parent,false);
                holder.tv = convertView.findViewById(R.id.tv);
                holder.view = convertView.findViewById(R.id.tv_below_view);
                convertView.setTag(holder);
            } else {
                holder = (DialogHolder) convertView.getTag();
            }
            // Final so the click listener created below captures this position's text.
            final String content = datas.get(position);
            holder.tv.setText(content);
            // Hides the divider under the last row; with three entries, positions 0 and 1 show it
            // and position 2 does not. The VISIBLE branch is needed because a recycled row may
            // last have been used as the final row.
            if (position == datas.size() - 1) {
                holder.view.setVisibility(View.GONE);
            } else {
                holder.view.setVisibility(View.VISIBLE);
            }
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSearchContentItem(content);
                    }
                    dismiss();
                }
            });
            return convertView;
        }
    }

    class DialogHolder {
        TextView tv;
        View view;
    }

    public SearchContentDialog setOnSearchContentListener(OnSearchContentListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnSearchContentListener{
        void onSearchContentItem(String content);
    }
}
