/*
 * Callback RxRecyclerView calls when scrolling stops with its footer on screen.
 */
package com.fendatix.common.widget.loadmore;

import android.view.View;

public interface OnLoadMoreListener {

    /**
     * @param loadMoreView the list's load-more footer
     */
    void onLoadMore(View loadMoreView);
}
