/*
 * Shows a course tree filtered by a search key in a ListView, with every branch opened at the
 * start. The constructor copies the given nodes into mAllNodes, expands each non-leaf node and
 * derives mNodes, the rows actually shown, through TreeHelper.filterVisibleNode. expandOrCollapse
 * flips one node, derives mNodes again from mAllNodes and then notifies the list. mAllNodes holds
 * the whole tree, and mNodes is only ever recomputed from it, never edited. getView colours
 * matches of fuzzyKey, indents rows by level and opens CourseDetailActivity when a row is tapped.
 */
package cnki.net.psmc.adapter.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cnki.net.psmc.R;
import cnki.net.psmc.activity.study.CourseDetailActivity;
import cnki.net.psmc.util.Util;
import cnki.net.psmc.util.treenode.Node;
import cnki.net.psmc.util.treenode.TreeHelper;

import java.util.ArrayList;
import java.util.List;

public class TreeSearchListAdapter extends BaseAdapter {

    /**
     * A separate list, but it holds the caller's Node objects, so expanding them here also changes
     * the caller's nodes.
     */
    private List<Node> mAllNodes = new ArrayList<>();
    /**
     * Row source for getCount, getItem and getView; an index here is a ListView position.
     */
    private List<Node> mNodes = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * An empty key leaves titles plain; any other key is passed to Util.matcherSearchText together
     * with the red colour.
     */
    private String fuzzyKey = "";

    public TreeSearchListAdapter(Context context, List<Node> mAllNodes, String key) {
        this.mContext = context;
        this.fuzzyKey = key;
        mInflater = LayoutInflater.from(mContext);

        /**
         * 复制所有的Node并全部展开
         */
        this.mAllNodes.addAll(mAllNodes);
        // Expanding has to come before filtering so the first mNodes is built from opened
        // branches; filtering first would use the nodes' previous expand states.
        expandList(this.mAllNodes);
        /**
         * 过滤出可见的Node
         */
        this.mNodes = TreeHelper.filterVisibleNode(this.mAllNodes);
    }

    /**
     * 展开所有非叶子节点
     */
    private void expandList(List<Node> lists) {
        for (Node node : lists) {
            // Leaves are skipped because they have no children to show.
            if (!node.isLeaf()) {
                node.setExpand(true);
            }
        }
    }

    /**
     * 展开或关闭指定位置的节点
     */
    public void expandOrCollapse(int position) {
        // position must be a current row index; List.get throws for an index at or past
        // mNodes.size().
        Node n = mNodes.get(position);
        if (n != null) {
            // 根据节点的情况来展开或者关闭树
            n.setExpand(!n.isExpand());

            // 再次过滤，并刷新界面
            mNodes = TreeHelper.filterVisibleNode(mAllNodes);
            // The refresh makes getView bind again with the new positions, so the click listeners
            // capture the updated indices.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        TreeSearchHolder holder;
        // A row is inflated and its views cached in the tag only when there is nothing to recycle.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_study_course_search,
                    viewGroup, false);
            holder = new TreeSearchHolder();
            holder.relaItem = (RelativeLayout) view.findViewById(R.id.rela_study_course_search_item);
            holder.imageView = (ImageView) view.findViewById(R.id.image_study_course_search_book);
            holder.textTitle = (TextView) view.findViewById(R.id.text_study_course_search_title);
            holder.textCount = (TextView) view.findViewById(R.id.text_study_course_search_count);
            holder.imageState = (ImageView) view.findViewById(R.id.image_study_course_search_state);
            view.setTag(holder);
        } else {
            holder = (TreeSearchHolder) view.getTag();
        }
        //收缩时和打开时切换背景颜色
        final Node node = mNodes.get(position);
        // Only roots show the book image and change colour when opened; children always use
        // dark_item.
        if (node.isRoot()) {
            holder.imageView.setVisibility(View.VISIBLE);
            if (node.isExpand()) {
                holder.relaItem.setBackgroundColor(mContext.getResources().getColor(R.color.dark_select));
            } else {
                holder.relaItem.setBackgroundColor(mContext.getResources().getColor(R.color.white_color));
            }
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.relaItem.setBackgroundColor(mContext.getResources().getColor(R.color.dark_item));
        }

        String title = node.getName();
        if (!fuzzyKey.isEmpty()) {
            SpannableString spannableString = Util.matcherSearchText(mContext.getResources().getColor(R.color.red), title, fuzzyKey);
            holder.textTitle.setText(spannableString);
        } else {
            holder.textTitle.setText(title);
        }

        holder.textCount.setText(node.getFileNum() + "");
        // The count and the arrow both toggle the node. They are rebound on every call so a
        // recycled row acts on its current position.
        holder.textCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapse(position);
            }
        });
        holder.imageState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapse(position);
            }
        });
        // A tap anywhere else on the row opens the course detail with the node's name as "title"
        // and its id as "groupId".
        holder.relaItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CourseDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", node.getName());
                bundle.putString("groupId", node.getId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        // INVISIBLE keeps the arrow's space for nodes without children, where GONE would remove
        // it.
        if (node.getChildren().size() > 0) {
            holder.imageState.setVisibility(View.VISIBLE);
        } else {
            holder.imageState.setVisibility(View.INVISIBLE);
        }
        if (node.isExpand()) {
            holder.imageState.setImageResource(R.drawable.folder_open_down);
        } else {
            holder.imageState.setImageResource(R.drawable.folder_open_right);
        }

        //根据level设置padding ,不设置时不明显
        if (node.getLevel() == 0) {
            // Padding is in pixels. Level 0 gets no left padding, and deeper levels get 20 per
            // level plus 30, so level 1 starts at 50 and level 2 at 70.
            view.setPadding(node.getLevel() * 20, 3, 3, 3);
        } else {
            view.setPadding(node.getLevel() * 20 + 30, 3, 3, 3);
        }
        return view;
    }

    private class TreeSearchHolder {
        RelativeLayout relaItem;
        ImageView imageView;
        TextView textTitle;
        TextView textCount;
        ImageView imageState;
    }
}
