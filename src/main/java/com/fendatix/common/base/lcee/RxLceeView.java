/*
 * Contract a presenter drives for a list screen: loading, content and error states, the rows
 * through setData, and the reload entry point loadData.
 */
package com.fendatix.common.base.lcee;

import com.fendatix.common.base.RxBaseView;

import java.util.List;

/**
 * A list screen: loading, content, error and, when the list is empty, the empty view.
 */
public interface RxLceeView<M> extends RxBaseView {

    /**
     * @param pullToRefresh true keeps the content while the refresh spinner runs
     */
    void showLoading(boolean pullToRefresh);

    void showContent();

    /**
     * @param pullToRefresh true keeps the content; false shows the error view instead of it
     */
    void showError(Throwable e, boolean pullToRefresh);

    /**
     * An empty list is the case in which the list widget shows the empty view.
     */
    void setData(List<M> data);

    void loadData(boolean pullToRefresh);

    /**
     * The number of pages the server reports.
     */
    default void setTotalPage(int totalPage) {
    }
}
