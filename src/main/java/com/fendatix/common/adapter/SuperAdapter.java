/*
 * The caller's list is held as given, without a copy, so outside changes reach the screen only
 * through a notify call. The mutators here change the list and send the matching notification. An
 * IMulItemViewType supplies both the type of each item and the layout for each type; without one,
 * every row has the default type and mLayoutResId.
 */
package com.fendatix.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendatix.common.adapter.internal.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list: it inflates the row layout (one per view type with an
 * {@link IMulItemViewType}), binds each row through {@link #onBind} and reports row clicks as
 * {@code onItemClick(itemView, viewType, position)}. A null list counts as empty.
 */
public abstract class SuperAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {
    protected Context mContext;
    private final List<T> mData;
    private int mLayoutResId;
    private IMulItemViewType<T> mMulItemViewType;
    private OnItemClickListener mOnItemClickListener;

    public SuperAdapter(Context context, List<T> items, int layoutResId) {
        this.mContext = context;
        // Null becomes a new empty list, so every method can use mData without a null check.
        this.mData = items == null ? new ArrayList<T>() : items;
        this.mLayoutResId = layoutResId;
    }

    public SuperAdapter(Context context, List<T> items, IMulItemViewType<T> mulItemViewType) {
        this.mContext = context;
        this.mData = items == null ? new ArrayList<T>() : items;
        this.mMulItemViewType = mulItemViewType;
    }

    public abstract void onBind(SuperViewHolder holder, int viewType, int layoutPosition, T item);

    public Context getContext() {
        return mContext;
    }

    public List<T> getList() {
        return mData;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void set(int index, T item) {
        mData.set(index, item);
        notifyItemChanged(index);
    }

    public void addAll(List<T> items) {
        int start = mData.size();
        mData.addAll(items);
        // The inserted range starts at the old size. E.g. 5 rows plus 3 new ones notifies
        // positions 5 to 7.
        notifyItemRangeInserted(start, items.size());
    }

    public void replaceAll(List<T> items) {
        mData.clear();
        mData.addAll(items);
        // A full change notification, since the old and new lists may differ at any position.
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mMulItemViewType != null) {
            return mMulItemViewType.getItemViewType(position, mData.get(position));
        }
        return super.getItemViewType(position);
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        int layoutId = mMulItemViewType != null ? mMulItemViewType.getLayoutId(viewType) : mLayoutResId;
        // Inflating against the parent with attachToRoot false gives the row the layout params of
        // its layout and leaves attaching to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        final SuperViewHolder holder = new SuperViewHolder(itemView);
        itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // The position is read from the holder at click time, because a holder is reused
                // for other positions. It can be NO_POSITION while the row is being removed or
                // updated.
                mOnItemClickListener.onItemClick(v, viewType, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        // onBind receives the view type so a multi-type subclass can choose which views to fill.
        onBind(holder, getItemViewType(position), position, mData.get(position));
    }
}
