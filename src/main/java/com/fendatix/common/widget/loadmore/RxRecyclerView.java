/*
 * Puts the caller's adapter inside a private wrapper that adds one footer row, and a data observer
 * forwards every change of the inner adapter to the wrapper so both keep the same positions. A
 * single inflated footer view is reused for the footer's holder. A scroll listener checks each
 * time scrolling stops whether the last attached child is the footer, and the empty view is
 * rechecked when the adapter or empty view is set and on whole-list, insert and remove changes.
 */
package com.fendatix.common.widget.loadmore;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendatix.base.R;

/**
 * RecyclerView with a load-more footer and an empty view.
 * <p>
 * The footer is inflated from {@code common_load_more_footer} when the view is created and sits
 * after the rows of the adapter given to {@link #setIAdapter}. When load-more is enabled and the
 * list comes to rest with the footer on screen, the listener gets {@code onLoadMore(footer)}. The
 * empty view is shown while the adapter has no rows and hidden otherwise.
 */
public class RxRecyclerView extends RecyclerView {
    /**
     * Must differ from every view type of the inner adapter, since onCreateViewHolder tells the
     * footer apart by type alone.
     */
    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 1;

    private final View loadMoreFooterView;
    private Adapter<ViewHolder> iAdapter;
    private View emptyView;
    private boolean loadMoreEnabled;
    private OnLoadMoreListener onLoadMoreListener;

    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            // A full change may alter the count, so the empty view is rechecked; the footer row is
            // refreshed along with the rest.
            wrapperAdapter.notifyDataSetChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Positions pass through unchanged because the footer comes after all inner rows; the
            // count does not change, so the empty view is not rechecked.
            wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeInserted(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapperAdapter.notifyItemRangeRemoved(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Moves are reported as a full change, which redraws every row.
            wrapperAdapter.notifyDataSetChanged();
        }
    };

    private final Adapter<ViewHolder> wrapperAdapter = new Adapter<ViewHolder>() {
        @Override
        public int getItemCount() {
            // One more than the inner count: with 0 rows the wrapper still has the footer at
            // position 0. iAdapter must be set before the wrapper is attached, which setIAdapter
            // does in that order.
            return iAdapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Example: with 3 rows, positions 0 to 2 use the inner types and position 3 is the
            // footer.
            return position == iAdapter.getItemCount() ? TYPE_LOAD_MORE_FOOTER : iAdapter.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_LOAD_MORE_FOOTER) {
                // A view can have only one parent, so the single footer view is detached from its
                // old place before a new holder takes it.
                if (loadMoreFooterView.getParent() != null) {
                    ((ViewGroup) loadMoreFooterView.getParent()).removeView(loadMoreFooterView);
                }
                // Anonymous subclass because ViewHolder is abstract.
                return new ViewHolder(loadMoreFooterView) {
                };
            }
            return iAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Nothing is bound to the footer; its content is left to whoever handles onLoadMore.
            if (position != iAdapter.getItemCount()) {
                iAdapter.onBindViewHolder(holder, position);
            }
        }
    };

    public RxRecyclerView(Context context) {
        this(context, null);
    }

    public RxRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RxRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without a parent: the layout params of a RecyclerView child need its LayoutManager.
        loadMoreFooterView = LayoutInflater.from(context).inflate(R.layout.common_load_more_footer, null);
        // Full width and its own height, set here since no parent supplied params at inflation.
        loadMoreFooterView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked only on reaching IDLE, so a fling fires once when it stops rather than
                // on every frame; each later stop with the footer still on screen fires again.
                if (newState == SCROLL_STATE_IDLE && loadMoreEnabled && onLoadMoreListener != null
                        && iAdapter != null && isFooterShown()) {
                    onLoadMoreListener.onLoadMore(loadMoreFooterView);
                }
            }
        });
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    /**
     * @return the adapter given to {@link #setIAdapter}, or null before
     */
    public Adapter getIAdapter() {
        return iAdapter;
    }

    @SuppressWarnings("unchecked")
    public void setIAdapter(Adapter adapter) {
        if (iAdapter != null) {
            // Detaches the observer from the old adapter so its changes stop reaching the wrapper.
            iAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        iAdapter = adapter;
        iAdapter.registerAdapterDataObserver(dataObserver);
        // The same wrapper is set each time, so RecyclerView rebinds every row against the new
        // inner adapter.
        setAdapter(wrapperAdapter);
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    private boolean isFooterShown() {
        int childCount = getChildCount();
        // True when the last laid-out child is at the wrapper's last position. Example: 20 rows
        // put the footer at 20, and a last child at 20 means the footer is on screen.
        return childCount > 0
                && getChildAdapterPosition(getChildAt(childCount - 1)) == wrapperAdapter.getItemCount() - 1;
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // Before any adapter is set the empty view is hidden, not shown.
            emptyView.setVisibility(iAdapter != null && iAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
