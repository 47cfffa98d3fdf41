/*
 * Finds the four state views once and switches their visibility together, so the activity and
 * fragment variants follow the same rules. A pull-to-refresh load or error keeps the content
 * visible and leaves the empty view as it was. A full load or error hides both the content and the
 * empty view.
 */
package com.fendatix.common.base.lcee;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendatix.base.R;

/**
 * The loading, content, error and empty views of a list screen and the switches between them,
 * shared by {@link RxLceeActivity} and {@link RxLceeFragment}.
 */
final class LceeViews {
    final View content;
    final View loading;
    final View error;
    final View empty;

    /** Finds the views in the screen's root and fills and wires the empty and error views. */
    LceeViews(View root, int emptyImage, String emptyMessage, Runnable onEmptyClicked,
              Runnable onErrorClicked) {
        // All four ids must exist in the root, because the constructor and the switches use them
        // without null checks.
        content = root.findViewById(R.id.contentView);
        loading = root.findViewById(R.id.loadingView);
        error = root.findViewById(R.id.errorView);
        empty = root.findViewById(R.id.emptyView);
        ((ImageView) empty.findViewById(R.id.empty_img)).setImageResource(emptyImage);
        ((TextView) empty.findViewById(R.id.empty_text)).setText(emptyMessage);
        // Clicks are forwarded through Runnables, so the owning screen decides what a retry does.
        empty.setOnClickListener(v -> onEmptyClicked.run());
        error.setOnClickListener(v -> onErrorClicked.run());
    }

    /**
     * @param pullToRefresh true keeps the content while the refresh spinner runs; false shows the
     *                      loading view instead of it
     */
    void showLoading(boolean pullToRefresh) {
        // The error view is hidden first, so a retry started from it never shows error and loading
        // together.
        error.setVisibility(View.GONE);
        if (pullToRefresh) {
            content.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        }
    }

    void showContent() {
        loading.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
        // The empty view keeps its current visibility here.
        content.setVisibility(View.VISIBLE);
    }

    /**
     * @param pullToRefresh true keeps the content; false shows the error view instead of it
     */
    void showError(boolean pullToRefresh) {
        loading.setVisibility(View.GONE);
        if (!pullToRefresh) {
            content.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
            error.setVisibility(View.VISIBLE);
        }
    }
}
