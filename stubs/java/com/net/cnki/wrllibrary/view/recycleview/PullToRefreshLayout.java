// Stand-in for the maker's library com.net.cnki.wrllibrary (not published), written from the app's callers.
package com.net.cnki.wrllibrary.view.recycleview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps the list declared as its child in XML (RecyclerView, ListView, ExpandableListView).
 * Dragging down while the list is at its top, or up while it is at its bottom, moves the list;
 * released past a threshold it calls refresh() or loadMore() and stays open until finishRefresh()
 * or finishLoadMore(). showView(2) swaps the list for an empty view (an image and a text) that
 * the layout makes itself; showView(0) shows the list again.
 */
public class PullToRefreshLayout extends FrameLayout {

    private static final int NONE = 0;
    private static final int REFRESH = 1;
    private static final int LOAD_MORE = -1;

    private View contentView;
    private LinearLayout emptyView;
    private ImageView emptyIv;
    private TextView emptyTv;
    private TextView headerTv;
    private TextView footerTv;

    private BaseRefreshListener refreshListener;
    private boolean canRefresh = true;
    private boolean canLoadMore = true;

    private final int touchSlop;
    private final int threshold;
    private float lastY;
    /** REFRESH or LOAD_MORE while the user drags. */
    private int dragging = NONE;
    /** REFRESH or LOAD_MORE while the listener has not yet finished. */
    private int busy = NONE;
    private float offset;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);

        // Added below the list so they only show in the gap the drag opens.
        headerTv = makeIndicator(Gravity.TOP);
        footerTv = makeIndicator(Gravity.BOTTOM);

        emptyView = new LinearLayout(getContext());
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER);
        emptyIv = new ImageView(getContext());
        emptyView.addView(emptyIv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        emptyTv = new TextView(getContext());
        emptyTv.setTextColor(Color.parseColor("#999999"));
        emptyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        emptyTv.setGravity(Gravity.CENTER);
        emptyView.addView(emptyTv, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private TextView makeIndicator(int gravity) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#999999"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setVisibility(INVISIBLE);
        addView(tv, 0, new LayoutParams(LayoutParams.MATCH_PARENT, threshold, gravity));
        return tv;
    }

    public void setRefreshListener(BaseRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void finishRefresh() {
        if (busy == REFRESH) {
            reset();
        }
    }

    public void finishLoadMore() {
        if (busy == LOAD_MORE) {
            reset();
        }
    }

    /**
     * 0 shows the list, 2 the empty view.
     */
    public void showView(int type) {
        boolean empty = type == 2;
        contentView.setVisibility(empty ? GONE : VISIBLE);
        emptyView.setVisibility(empty ? VISIBLE : GONE);
    }

    public void setEmptyIv(int drawableRes) {
        emptyIv.setImageResource(drawableRes);
    }

    public void setEmptyTv(String text) {
        emptyTv.setText(text);
    }

    /** The child that moves with the drag: the list, or the empty view while it is shown. */
    private View target() {
        return emptyView.getVisibility() == VISIBLE ? emptyView : contentView;
    }

    /**
     * Starts a drag when the finger has moved past the touch slop in a direction the list cannot
     * scroll any further.
     */
    private boolean startDrag(float y) {
        if (busy != NONE || refreshListener == null) {
            return false;
        }
        float dy = y - lastY;
        if (dy > touchSlop && canRefresh && !target().canScrollVertically(-1)) {
            dragging = REFRESH;
        } else if (dy < -touchSlop && canLoadMore && !target().canScrollVertically(1)) {
            dragging = LOAD_MORE;
        }
        if (dragging != NONE) {
            lastY = y;
            offset = 0;
        }
        return dragging != NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragging != NONE || startDrag(ev.getY());
            default:
                return dragging != NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch (e.g. the empty view): keep it to allow a drag.
                lastY = ev.getY();
                dragging = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == NONE && !startDrag(ev.getY())) {
                    return true;
                }
                offset = (ev.getY() - lastY) / 2;
                offset = dragging == REFRESH ? Math.max(0, offset) : Math.min(0, offset);
                target().setTranslationY(offset);
                boolean past = Math.abs(offset) >= threshold;
                if (dragging == REFRESH) {
                    headerTv.setText(past ? "释放立即刷新" : "下拉刷新");
                    headerTv.setVisibility(VISIBLE);
                } else {
                    footerTv.setText(past ? "释放加载更多" : "上拉加载更多");
                    footerTv.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != NONE) {
                    int direction = dragging;
                    dragging = NONE;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(offset) >= threshold) {
                        busy = direction;
                        target().setTranslationY(direction * threshold);
                        if (direction == REFRESH) {
                            headerTv.setText("正在刷新...");
                            refreshListener.refresh();
                        } else {
                            footerTv.setText("正在加载...");
                            refreshListener.loadMore();
                        }
                    } else {
                        reset();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void reset() {
        busy = NONE;
        offset = 0;
        contentView.setTranslationY(0);
        emptyView.setTranslationY(0);
        headerTv.setVisibility(INVISIBLE);
        footerTv.setVisibility(INVISIBLE);
    }
}
