/*
 * Lets the base screens attach and detach presenters without knowing the view type of each
 * presenter.
 */
package com.fendatix.common.base;

/**
 * A presenter as the base screens see it: they attach themselves after creating it and detach on
 * destroy.
 */
public interface BasePresenter {

    void attachView(RxBaseView view);

    void detachView();
}
