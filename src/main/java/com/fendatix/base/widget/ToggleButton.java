/*
 * Draws an on/off switch as a rounded track with a circular knob, and flips its state on every
 * click. toggle holds the state change: it inverts toggleOn, requests a redraw and then notifies
 * the listener, so the listener sees the new value. onMeasure gives wrap_content a default size,
 * and onDraw fits the track inside the padding.
 */
package com.fendatix.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 开关按钮：圆角轨道加圆形滑块，点击切换开/关
 */
public class ToggleButton extends View {

    private static final int ON_COLOR = Color.parseColor("#4EBB7F");
    private static final int OFF_COLOR = Color.parseColor("#DADBDA");
    private static final int KNOB_COLOR = Color.WHITE;
    /**
     * wrap_content 时的默认大小，单位 dp
     */
    private static final float DEFAULT_WIDTH_DP = 50f;
    private static final float DEFAULT_HEIGHT_DP = 30f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean toggleOn;
    private OnToggleChanged listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clicks route to toggle, so a tap redraws the switch and calls the listener exactly as a
        // call from code would.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /**
     * 开关状态改变（点击或 toggle()）时回调
     */
    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        listener = onToggleChanged;
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    /**
     * 切换开关状态并通知监听器
     */
    public void toggle() {
        toggleOn = !toggleOn;
        invalidate();
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses the 50×30 dp default for wrap_content, the given size for an exact
        // spec, and the smaller of the two under AT_MOST.
        int width = resolveSize(dp(DEFAULT_WIDTH_DP), widthMeasureSpec);
        int height = resolveSize(dp(DEFAULT_HEIGHT_DP), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // Skips drawing when the padding leaves no width or height.
        if (right <= left || height <= 0) {
            return;
        }
        // Half the height turns the track ends into semicircles; a 30 px tall track gets a corner
        // radius of 15.
        float corner = height / 2f;
        track.set(left, top, right, bottom);
        paint.setColor(toggleOn ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(track, corner, corner, paint);

        // The knob is inset by height/15. With a height of 30, the radius is 15 - 2 = 13, which
        // leaves a 2 px rim. Its centre sits one corner radius in from the right end when on and
        // from the left end when off.
        float knobRadius = corner - height / 15f;
        float knobX = toggleOn ? right - corner : left + corner;
        paint.setColor(KNOB_COLOR);
        canvas.drawCircle(knobX, top + corner, knobRadius, paint);
    }

    private int dp(float value) {
        // Adding 0.5 before truncating rounds to the nearest pixel.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()) + 0.5f);
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }
}
