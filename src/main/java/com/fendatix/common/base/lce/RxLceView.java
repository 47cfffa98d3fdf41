/*
 * loadData starts a load, and showContent or showError report its result. pullToRefresh tells a
 * refresh apart from a first load.
 */
package com.fendatix.common.base.lce;

import com.fendatix.common.base.RxBaseView;

/**
 * A screen that shows loaded content, or an error in place of it.
 */
public interface RxLceView<M> extends RxBaseView {

    void showContent();

    /**
     * @param pullToRefresh true keeps the content on screen
     */
    void showError(Throwable e, boolean pullToRefresh);

    void loadData(boolean pullToRefresh);
}
