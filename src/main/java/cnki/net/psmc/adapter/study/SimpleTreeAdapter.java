/*
 * Draws each row of a course tree for the tree adapter it extends. The superclass supplies the
 * node and position of each visible row, as well as mInflater, mContext and expandOrCollapse.
 * getConvertView reuses a recycled row through a TreeViewHolder kept in the view's tag, then
 * styles it by whether the node is a root and whether it is expanded. Taps on the count or on the
 * state arrow toggle that row through expandOrCollapse.
 */
package cnki.net.psmc.adapter.study;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cnki.net.psmc.R;
import cnki.net.psmc.util.treenode.Node;
import cnki.net.psmc.util.treenode.TreeListViewAdapter;

import java.util.List;

public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

	/**
	 * Passes all arguments to the superclass constructor. Its checked IllegalAccessException has
	 * to be handled by whoever creates this adapter.
	 */
	public SimpleTreeAdapter(ListView mTree, Context context,
                             List<T> datas, int defaultExpandLevel) throws IllegalArgumentException,
        IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
	}

	@Override
	public View getConvertView(final Node node, final int position, View convertView, ViewGroup parent) {
        TreeViewHolder holder;
        // A row is inflated and its views cached in the tag only when nothing can be recycled;
        // otherwise the cached holder is reused and no lookups are repeated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_study_all_course_root,
                    parent, false);
            holder = new TreeViewHolder();
            holder.relaItem = (RelativeLayout) convertView.findViewById(R.id.rela_study_all_course_item);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_all_course_root_book);
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_all_course_root_title);
            holder.textCount = (TextView) convertView.findViewById(R.id.text_all_course_root_count);
            holder.imageState = (ImageView) convertView.findViewById(R.id.image_study_all_course_state);
            convertView.setTag(holder);
        } else {
            holder = (TreeViewHolder) convertView.getTag();
        }

        // Only roots show the book image and switch colour between open and closed; every child
        // row uses the dark_item colour.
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
        holder.textTitle.setText(node.getName());
        holder.textCount.setText(node.getFileNum() + "");
        // The listeners are set again on every bind, so a recycled row toggles the position it
        // shows now, not the one it showed before.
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

        // INVISIBLE rather than GONE keeps the arrow's space in the row for nodes without
        // children.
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
		return convertView;
    }

    private class TreeViewHolder {
        RelativeLayout relaItem;
        ImageView imageView;
        TextView textTitle;
        TextView textCount;
        ImageView imageState;
    }
}
