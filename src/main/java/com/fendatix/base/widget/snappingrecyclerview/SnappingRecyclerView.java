/*
 * Makes the item at the centre the selection of a horizontal list. A LinearSnapHelper settles each
 * fling on the child nearest the centre. Each layout first measures the first child to size equal
 * side padding, so the first and last items can reach the centre, and posts that change. Scaling
 * and the one-off initial report wait for the relayout the padding change causes. After that,
 * every scroll step rescales the children and each idle state reports the centred item, while
 * selectedPosition stops the same position from being reported twice.
 */
package com.fendatix.base.widget.snappingrecyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向列表：滑动停止后居中的一项即为选中项（LinearSnapHelper 对齐），
 * 左右留出半屏内边距，首尾两项也能居中；开启缩放时离中心越远的项越小。
 * 选中项改变时（滑动停下后，以及 setInitialized(true) 之后的首次布局）回调 OnViewSelectedListener。
 */
public class SnappingRecyclerView extends RecyclerView {

    /**
     * 离中心一个项宽及以上时的缩放比例
     */
    private static final float MIN_SCALE = 0.8f;

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private boolean viewScaling;
    /**
     * 为 true 时，下一次有子项的布局完成后回报居中项
     */
    private boolean initialized;
    /**
     * The adapter position last reported. NO_POSITION makes the next centred item get reported
     * even when its position is the same as before.
     */
    private int selectedPosition = NO_POSITION;
    private OnViewSelectedListener onViewSelectedListener;

    public SnappingRecyclerView(Context context) {
        this(context, null);
    }

    public SnappingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnappingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout must be horizontal: padding and scaling measure only widths, and the padding
        // runnable casts the layout manager to LinearLayoutManager.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Lets children draw into the side padding, so items scrolled there stay visible instead
        // of being cut off at the padded edge.
        setClipToPadding(false);
        snapHelper.attachToRecyclerView(this);
    }

    /**
     * 是否按离中心的距离缩放各项
     */
    public void enableViewScaling(boolean enabled) {
        viewScaling = enabled;
        applyScaling();
    }

    /**
     * 设为 true 后（通常紧接着 setAdapter），首次布局完成时回报居中项
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
        if (initialized) {
            // Clearing the last report makes the first layout report the centred item even when
            // its position equals the previous one.
            selectedPosition = NO_POSITION;
        }
    }

    public void setOnViewSelectedListener(OnViewSelectedListener listener) {
        onViewSelectedListener = listener;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // A new adapter may hold other data at the same positions, so the next centred item must
        // be reported even if its position is unchanged.
        selectedPosition = NO_POSITION;
        super.setAdapter(adapter);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() == 0) {
            return;
        }
        if (updateCenterPadding()) {
            // 内边距变化后会重新布局，届时再回报
            return;
        }
        applyScaling();
        // Cleared at once so that only this layout posts a report; later selections come from
        // scroll idle.
        if (initialized) {
            initialized = false;
            // 回报放到布局之后：监听器改动的其他视图（重设适配器的列表）要在下一次布局里才会重排
            post(new Runnable() {
                @Override
                public void run() {
                    notifySelected();
                }
            });
        }
    }

    /**
     * 左右内边距设为 (宽度 - 项宽) / 2；有改动时返回 true
     */
    private boolean updateCenterPadding() {
        // Every item is taken to be as wide as the first child plus its margins. E.g. a view 1080
        // wide with a child of 300 and margins of 10 and 10 gives (1080 - 320) / 2 = 380 on each
        // side. A child wider than the view gives 0.
        View child = getChildAt(0);
        MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
        int childWidth = child.getWidth() + params.leftMargin + params.rightMargin;
        final int padding = Math.max(0, (getWidth() - childWidth) / 2);
        if (padding == getPaddingLeft() && padding == getPaddingRight()) {
            return false;
        }
        // 布局过程中不直接改内边距，放到下一帧；改后把原来的项（未加内边距时为第一个可见项）移到中间
        post(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                int position;
                // Zero left padding means the first pass, where the first visible item sits at the
                // left edge. On later changes, such as a resize, the snapped item is the one kept
                // centred.
                if (getPaddingLeft() == 0) {
                    position = layoutManager.findFirstVisibleItemPosition();
                } else {
                    View snapView = snapHelper.findSnapView(layoutManager);
                    position = snapView == null ? NO_POSITION : getChildAdapterPosition(snapView);
                }
                setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
                if (position != NO_POSITION) {
                    // Offset 0 puts the item's left edge at the left padding, which centres an
                    // item of the measured width.
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        return true;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyScaling();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Reporting only on idle skips the positions passed mid-fling and reports the item the
        // snap helper settled on.
        if (state == SCROLL_STATE_IDLE) {
            notifySelected();
        }
    }

    /**
     * 居中项与上次回报的不同时回调监听器
     */
    private void notifySelected() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        int position = getChildAdapterPosition(snapView);
        if (position == NO_POSITION || position == selectedPosition) {
            return;
        }
        selectedPosition = position;
        if (onViewSelectedListener != null) {
            onViewSelectedListener.onSelected(snapView, position);
        }
    }

    private void applyScaling() {
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float scale = 1f;
            if (viewScaling && child.getWidth() > 0) {
                float childCenter = (child.getLeft() + child.getRight()) / 2f;
                // Distance from the centre in item widths, capped at 1. E.g. a 300-wide item 150
                // px off centre gives 0.5 and scale 1 - 0.2 * 0.5 = 0.9. At 300 px or more the
                // scale is 0.8.
                float fraction = Math.min(1f, Math.abs(childCenter - center) / child.getWidth());
                scale = 1f - (1f - MIN_SCALE) * fraction;
            }
            // Scale 1 is written when scaling is off or the child is unmeasured, which is how
            // enableViewScaling(false) restores full size.
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    public interface OnViewSelectedListener {
        /**
         * @param view     居中的项
         * @param position 其在适配器中的位置
         */
        void onSelected(View view, int position);
    }
}
