/*
 * Builds a centred row holding a small spinner and a label in code, and switches both between four
 * footer states. setStatus is the one place that records the state and updates visibility and
 * text. canLoadMore reads that stored state, so callers should move the footer through setStatus
 * and check canLoadMore before starting another load.
 */
package com.fendatix.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendatix.base.R;

/**
 * Footer of a load-more list: hidden, loading (spinner), failed to load, or at the end of the
 * list. More can be loaded while it is hidden or showing an error.
 */
public class LoadMoreFooterView extends FrameLayout {

    public enum Status {
        GONE, LOADING, ERROR, THE_END
    }

    private final ProgressBar progressBar;
    private final TextView textView;
    private Status status = Status.GONE;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels and truncates; at density 2.0 this gives 24 px of padding on
        // every side of the row.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        textView = new TextView(context);
        textView.setPadding(padding, 0, 0, 0);
        row.addView(progressBar);
        row.addView(textView);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts hidden, so the footer takes no space until a load begins.
        setStatus(Status.GONE);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        switch (status) {
            case LOADING:
                setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                textView.setText(R.string.common_loading);
                break;
            case ERROR:
                setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                textView.setText(R.string.common_load_more_error);
                break;
            case THE_END:
                setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                textView.setText(R.string.common_load_more_end);
                break;
            // GONE hides the whole footer but leaves the spinner and text as they were; the next
            // visible state overwrites both.
            default:
                setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Loading is allowed from GONE or ERROR, so a failed page can be retried. LOADING blocks
     * duplicate requests and THE_END stops further ones.
     */
    public boolean canLoadMore() {
        return status == Status.GONE || status == Status.ERROR;
    }
}
