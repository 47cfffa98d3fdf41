// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base): a small working
// RecyclerView.Adapter (support v7) over a list the app owns and changes in place.
// - Each row is inflated from the layout id and bound through convert(holder, item).
// - While the list is empty and an empty view is set, that view is the only row.
// - A tap on a row calls the item-click listener with the row's position in the list.
// - Load more: once the last row is bound, the load-more listener is called (posted on the given
//   RecyclerView), once, until loadMoreComplete (more pages may follow) or loadMoreEnd (no more).
// - openLoadAnimation(SLIDEIN_BOTTOM) slides each row in from below the first time it appears.
// Rows are plain BaseViewHolders (the only holder type the app uses); there is no load-more footer.
package com.chad.library.adapter.base;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int SLIDEIN_BOTTOM = 0x00000003;

    private static final int EMPTY_VIEW = 0x00000555;
    private static final int ITEM_VIEW = 0;

    private final int layoutResId;
    private final List<T> mData;

    private FrameLayout emptyLayout;
    private OnItemClickListener onItemClickListener;
    private RequestLoadMoreListener requestLoadMoreListener;
    private RecyclerView recyclerView;
    private boolean nextLoadEnable;
    private boolean loading;
    private int animationType;
    private int lastAnimatedPosition = -1;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup.LayoutParams emptyParams = emptyView.getLayoutParams();
            if (emptyParams != null) {
                params.width = emptyParams.width;
                params.height = emptyParams.height;
            }
            emptyLayout.setLayoutParams(params);
        }
        emptyLayout.removeAllViews();
        emptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return emptyLayout;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.requestLoadMoreListener = listener;
        this.recyclerView = recyclerView;
        this.nextLoadEnable = true;
        this.loading = false;
    }

    /**
     * Only clears the flags; the library also redraws its load-more footer.
     */
    public void loadMoreComplete() {
        loading = false;
        nextLoadEnable = true;
    }

    /**
     * No end-of-list footer is shown, unlike the library, whose loadMoreEnd shows one unless told
     * to hide it.
     */
    public void loadMoreEnd() {
        loading = false;
        nextLoadEnable = false;
    }

    public void openLoadAnimation(int animationType) {
        this.animationType = animationType;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    private boolean showsEmptyView() {
        return mData.isEmpty() && emptyLayout != null && emptyLayout.getChildCount() > 0;
    }

    @Override
    public int getItemCount() {
        return showsEmptyView() ? 1 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmptyView() ? EMPTY_VIEW : ITEM_VIEW;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EMPTY_VIEW)
            return (K) new BaseViewHolder(emptyLayout);
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        final K holder = (K) new BaseViewHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION)
                onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == EMPTY_VIEW)
            return;
        convert(holder, mData.get(position));
        // Asks for more when the last data row is bound; the library adds a load-more footer row
        // and asks when that footer is bound.
        if (position == mData.size() - 1 && requestLoadMoreListener != null && nextLoadEnable && !loading) {
            loading = true;
            if (recyclerView != null)
                recyclerView.post(requestLoadMoreListener::onLoadMoreRequested);
            else
                requestLoadMoreListener.onLoadMoreRequested();
        }
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        // Unlike the library, the empty row gets no full span, so in a grid or staggered layout it
        // fills only one cell.
        if (holder.getItemViewType() == EMPTY_VIEW)
            return;
        if (animationType == SLIDEIN_BOTTOM && holder.getLayoutPosition() > lastAnimatedPosition) {
            View view = holder.itemView;
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", view.getMeasuredHeight(), 0);
            animator.setDuration(300);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
            lastAnimatedPosition = holder.getLayoutPosition();
        }
    }
}
