/*
 * Lays out a main view and a panel anchored to the bottom, and lets the user drag the panel
 * vertically between a collapsed strip and its full height. A single state field drives
 * everything. getVisibleHeight turns it into how many pixels of the panel show, onLayout places
 * the panel that far above the bottom, and dispatchOnPanelSlide converts the same height into an
 * offset for listeners. Touch handling records the down point, starts a drag once the finger
 * passes the slop, tracks the finger while in DRAGGING, and settle commits the nearest resting
 * state through setPanelState.
 */
package com.fendatix.base.widget.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 上拉面板布局，必须恰好有两个子 View：第一个为主内容，第二个为面板。
 * 面板贴底放置，露出的高度由状态决定：HIDDEN 为 0，COLLAPSED 为折叠高度，
 * ANCHORED 为面板高度 × anchorPoint，EXPANDED 为整个面板。
 * 竖直拖动面板时为 DRAGGING，松手后停在最近的折叠 / 锚定 / 展开位置。
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * 折叠时露出的默认高度，单位 dp
     */
    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
    /**
     * 默认锚点：1 表示锚定与展开重合
     */
    private static final float DEFAULT_ANCHOR_POINT = 1.0f;

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public interface PanelSlideListener {
        /**
         * 面板位置改变：slideOffset 为 0 时折叠，1 时展开
         */
        void onPanelSlide(View panel, float slideOffset);

        /**
         * 状态改变，panel 为本布局
         */
        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * The copy-on-write list lets a callback add a listener without disturbing the iteration in
     * progress.
     */
    private final List<PanelSlideListener> panelSlideListeners = new CopyOnWriteArrayList<>();
    /**
     * 折叠时露出的高度，px
     */
    private final int panelHeight;
    /**
     * Minimum vertical travel in pixels before a move counts as a drag, taken from the platform's
     * scaled touch slop.
     */
    private final int touchSlop;

    private PanelState slideState = PanelState.COLLAPSED;
    /**
     * getAnchorPoint 返回的锚点
     */
    private float anchorPoint = DEFAULT_ANCHOR_POINT;
    /**
     * 锚定状态下布局实际使用的锚点（setAnchorPoint(x, false) 只改 anchorPoint，下次 setPanelState(ANCHORED) 才生效）
     */
    private float appliedAnchorPoint = DEFAULT_ANCHOR_POINT;

    /**
     * Per-gesture values set in onDown: the down point and whether it landed inside the panel.
     */
    private float downX;
    private float downY;
    private boolean touchOnPanel;
    /**
     * dragging stays true from startDrag until setPanelState. dragStartY and
     * dragStartVisibleHeight anchor the finger offset, and dragVisibleHeight is the clamped height
     * used while the state is DRAGGING.
     */
    private boolean dragging;
    private float dragStartY;
    private int dragStartVisibleHeight;
    private int dragVisibleHeight;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 68 dp rounded to pixels, for example 204 px at density 3. It serves both as the
        // collapsed height and as the strip kept free below the main view.
        panelHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PANEL_HEIGHT_DP,
                context.getResources().getDisplayMetrics()) + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        panelSlideListeners.add(listener);
    }

    public float getAnchorPoint() {
        return anchorPoint;
    }

    /**
     * 设置锚点（0 &lt; anchorPoint ≤ 1，面板高度的比例），锚定中的面板立即移到新位置
     */
    public void setAnchorPoint(float anchorPoint) {
        setAnchorPoint(anchorPoint, true);
    }

    /**
     * 设置锚点；relayout 为 false 时面板先不动，等下次 setPanelState(ANCHORED) 再移到新锚点
     */
    public void setAnchorPoint(float anchorPoint, boolean relayout) {
        // Values outside (0, 1] are silently ignored and leave both anchor fields unchanged.
        if (anchorPoint > 0 && anchorPoint <= 1) {
            this.anchorPoint = anchorPoint;
            if (relayout) {
                appliedAnchorPoint = anchorPoint;
                requestLayout();
                // Only an anchored panel moves, so listeners hear a new offset only in that state.
                // The offset uses the last measured height, before the requested layout runs.
                if (slideState == PanelState.ANCHORED) {
                    dispatchOnPanelSlide();
                }
            }
        }
    }

    public PanelState getPanelState() {
        return slideState;
    }

    /**
     * 切换到给定状态（不可为 null 或 DRAGGING），状态变化时通知监听器
     */
    public void setPanelState(PanelState state) {
        // DRAGGING is set only by the touch handling.
        if (state == null || state == PanelState.DRAGGING) {
            throw new IllegalArgumentException("Panel state cannot be null or DRAGGING.");
        }
        // Entering ANCHORED is the point where an anchor deferred by setAnchorPoint(x, false)
        // takes effect.
        if (state == PanelState.ANCHORED) {
            appliedAnchorPoint = anchorPoint;
        }
        // Clearing dragging stops onTouchEvent from moving the panel; a later move must pass
        // shouldStartDrag again.
        dragging = false;
        PanelState previous = slideState;
        slideState = state;
        requestLayout();
        // The slide offset is sent even when the state is unchanged, so listeners also hear about
        // a re-applied anchor.
        dispatchOnPanelSlide();
        if (previous != state) {
            dispatchOnPanelStateChanged(previous, state);
        }
    }

    private View getMainView() {
        return getChildAt(0);
    }

    private View getPanelView() {
        return getChildAt(1);
    }

    /**
     * The collapsed height never exceeds the panel, so a 100 px panel with a 204 px setting
     * collapses to 100.
     */
    private int getCollapsedHeight(int panelViewHeight) {
        return Math.min(panelHeight, panelViewHeight);
    }

    /**
     * 面板当前露出的高度
     */
    private int getVisibleHeight(int panelViewHeight) {
        switch (slideState) {
            case HIDDEN:
                return 0;
            case EXPANDED:
                return panelViewHeight;
            case ANCHORED:
                // An anchor cannot sit below the collapsed strip: with a 1000 px panel, 204 px
                // collapsed and an anchor of 0.1, the 100 px result is raised to 204.
                return Math.max(getCollapsedHeight(panelViewHeight), (int) (panelViewHeight * appliedAnchorPoint));
            case DRAGGING:
                return dragVisibleHeight;
            case COLLAPSED:
            default:
                return getCollapsedHeight(panelViewHeight);
        }
    }

    private float computeSlideOffset(int visibleHeight, int panelViewHeight) {
        int collapsed = getCollapsedHeight(panelViewHeight);
        // Maps the collapsed height to 0 and the full panel to 1. With panel 1000, collapsed 200
        // and visible 600, the offset is (600-200)/800 = 0.5. HIDDEN, showing 0 px, gives a
        // negative value such as -0.25. A panel no taller than the collapsed height always reports
        // 0.
        int range = panelViewHeight - collapsed;
        if (range <= 0) {
            return 0;
        }
        return (float) (visibleHeight - collapsed) / range;
    }

    private void dispatchOnPanelSlide() {
        // Listeners are skipped until both children exist, because the panel height comes from the
        // second child.
        if (getChildCount() != 2) {
            return;
        }
        View panel = getPanelView();
        // This is the measured height, which is 0 before the first measure pass.
        int panelViewHeight = panel.getMeasuredHeight();
        float slideOffset = computeSlideOffset(getVisibleHeight(panelViewHeight), panelViewHeight);
        for (PanelSlideListener listener : panelSlideListeners) {
            listener.onPanelSlide(panel, slideOffset);
        }
    }

    private void dispatchOnPanelStateChanged(PanelState previousState, PanelState newState) {
        for (PanelSlideListener listener : panelSlideListeners) {
            listener.onPanelStateChanged(this, previousState, newState);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Checked here because every other method reads the two children by index.
        if (getChildCount() != 2) {
            throw new IllegalStateException("SlidingUpPanelLayout must have exactly 2 children!");
        }
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int layoutWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int layoutHeight = heightSize - getPaddingTop() - getPaddingBottom();

        View main = getMainView();
        MarginLayoutParams mainParams = (MarginLayoutParams) main.getLayoutParams();
        // The main view is shortened by the collapsed strip unless the panel is HIDDEN, not by how
        // far the panel is open, so a raised panel overlaps it.
        int mainHeight = layoutHeight - (slideState == PanelState.HIDDEN ? 0 : panelHeight);
        main.measure(
                childSpec(mainParams.width, layoutWidth - mainParams.leftMargin - mainParams.rightMargin),
                childSpec(mainParams.height, mainHeight - mainParams.topMargin - mainParams.bottomMargin));

        View panel = getPanelView();
        MarginLayoutParams panelParams = (MarginLayoutParams) panel.getLayoutParams();
        // The panel may be as tall as the whole content area; onLayout then pushes everything but
        // its visible part below the bottom edge.
        panel.measure(
                childSpec(panelParams.width, layoutWidth - panelParams.leftMargin - panelParams.rightMargin),
                childSpec(panelParams.height, layoutHeight - panelParams.topMargin - panelParams.bottomMargin));

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * MATCH_PARENT fills the available space exactly and WRAP_CONTENT is capped by it, while a
     * fixed size is used as given even if it is larger. Negative space is clamped to 0 first.
     */
    private static int childSpec(int size, int available) {
        available = Math.max(0, available);
        if (size == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        } else if (size == LayoutParams.WRAP_CONTENT) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
        }
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();

        View main = getMainView();
        MarginLayoutParams mainParams = (MarginLayoutParams) main.getLayoutParams();
        int mainLeft = paddingLeft + mainParams.leftMargin;
        int mainTop = paddingTop + mainParams.topMargin;
        main.layout(mainLeft, mainTop, mainLeft + main.getMeasuredWidth(), mainTop + main.getMeasuredHeight());

        View panel = getPanelView();
        MarginLayoutParams panelParams = (MarginLayoutParams) panel.getLayoutParams();
        int panelViewHeight = panel.getMeasuredHeight();
        int panelLeft = paddingLeft + panelParams.leftMargin;
        // The panel's top is raised from the bottom padding edge by the visible height, so the
        // rest of the panel sits below the layout's bottom.
        int panelTop = bottom - getVisibleHeight(panelViewHeight);
        panel.layout(panelLeft, panelTop, panelLeft + panel.getMeasuredWidth(), panelTop + panelViewHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A hidden panel cannot be dragged, so touches pass straight to the children.
        if (!isEnabled() || getChildCount() != 2 || slideState == PanelState.HIDDEN) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // The down is never intercepted, so children still receive it and taps on them
                // work; interception begins only once a move starts a drag.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && shouldStartDrag(ev)) {
                    startDrag(ev.getY());
                }
                // Once dragging, returning true takes the rest of the gesture from the child,
                // which then receives a cancel.
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || getChildCount() != 2 || slideState == PanelState.HIDDEN) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Runs again when no child consumed the down; recomputing the same values is
                // harmless.
                onDown(ev);
                // 只接管落在面板上的触摸
                return touchOnPanel;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && shouldStartDrag(ev)) {
                    startDrag(ev.getY());
                }
                if (dragging) {
                    int panelViewHeight = getPanelView().getMeasuredHeight();
                    // Moving the finger up raises the visible height by the same amount: starting
                    // at 204 px and moving up 100 px gives 304. The result is then clamped between
                    // the collapsed height and the full panel.
                    int visible = dragStartVisibleHeight - (int) (ev.getY() - dragStartY);
                    dragVisibleHeight = Math.max(getCollapsedHeight(panelViewHeight), Math.min(panelViewHeight, visible));
                    // Each move lays the panel out again at the new height and reports the offset.
                    requestLayout();
                    dispatchOnPanelSlide();
                }
                return touchOnPanel;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release without a drag leaves the state alone, so a tap on the panel does not
                // move it.
                if (dragging) {
                    settle();
                }
                return touchOnPanel;
            default:
                return touchOnPanel;
        }
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        View panel = getPanelView();
        // The hit test uses the panel's laid-out bounds in this layout's coordinates.
        touchOnPanel = downX >= panel.getLeft() && downX < panel.getRight()
                && downY >= panel.getTop() && downY < panel.getBottom();
    }

    private boolean shouldStartDrag(MotionEvent ev) {
        if (!touchOnPanel) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Requires vertical travel beyond the slop that is also larger than the horizontal travel,
        // so sideways swipes stay with the children.
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        if (slideState == PanelState.EXPANDED) {
            // 展开后向上滑交给面板内容；向下滑时内容还能向上滚动也交给内容
            return dy > 0 && !canScrollUpAt(getPanelView(), (int) downX, (int) downY);
        }
        return true;
    }

    /**
     * (x, y) 为 view 父容器中的坐标；该点下有可向上滚动的 View 时返回 true
     */
    private static boolean canScrollUpAt(View view, int x, int y) {
        // Hit test in parent coordinates; invisible views and points outside the bounds never
        // count.
        if (view.getVisibility() != VISIBLE
                || x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y >= view.getBottom()) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Converts to the group's content coordinates by subtracting its left and top and
            // adding its scroll offset, before testing the children.
            int childX = x - view.getLeft() + view.getScrollX();
            int childY = y - view.getTop() + view.getScrollY();
            // Scans children from last to first, the top of the drawing order, and stops at the
            // first match.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (canScrollUpAt(group.getChildAt(i), childX, childY)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startDrag(float y) {
        // The drag starts from the current resting height, so the panel does not jump when it
        // begins.
        dragStartVisibleHeight = getVisibleHeight(getPanelView().getMeasuredHeight());
        dragVisibleHeight = dragStartVisibleHeight;
        dragStartY = y;
        dragging = true;
        if (getParent() != null) {
            // Keeps ancestors such as scrolling parents from taking the gesture away mid-drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        PanelState previous = slideState;
        slideState = PanelState.DRAGGING;
        // Listeners see the change into DRAGGING here; the change out of it comes from settle
        // through setPanelState.
        dispatchOnPanelStateChanged(previous, PanelState.DRAGGING);
    }

    /**
     * 松手后停到最近的折叠、锚定或展开位置
     */
    private void settle() {
        int panelViewHeight = getPanelView().getMeasuredHeight();
        int collapsed = getCollapsedHeight(panelViewHeight);
        // The candidates are the collapsed height, the anchored height (never below collapsed) and
        // the full panel height.
        int anchored = Math.max(collapsed, (int) (panelViewHeight * anchorPoint));
        PanelState target = PanelState.COLLAPSED;
        // ANCHORED wins only when it is strictly nearer than collapsed, but EXPANDED also wins a
        // tie. With heights 200, 600 and 1000 and a release at 800, anchored and expanded are both
        // 200 away, so EXPANDED is chosen. With the default anchor of 1, a drag never ends in
        // ANCHORED.
        int best = Math.abs(dragVisibleHeight - collapsed);
        if (Math.abs(dragVisibleHeight - anchored) < best) {
            target = PanelState.ANCHORED;
            best = Math.abs(dragVisibleHeight - anchored);
        }
        if (Math.abs(dragVisibleHeight - panelViewHeight) <= best) {
            target = PanelState.EXPANDED;
        }
        setPanelState(target);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children get margin params, which onMeasure and onLayout cast to. checkLayoutParams
        // makes the framework convert any other params through generateLayoutParams(p).
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
