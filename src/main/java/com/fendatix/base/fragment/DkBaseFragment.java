/*
 * Keeps the presenter that the base fragment passes to onPresenterCreated in a field typed as P,
 * so subclasses call it without casting.
 */
package com.fendatix.base.fragment;

import com.fendatix.common.base.BasePresenter;
import com.fendatix.common.base.RxBaseFragment;
import com.fendatix.common.base.RxBaseView;

/**
 * Base of the app's fragments: an {@link RxBaseFragment} whose presenter is kept typed in
 * {@link #presenter}.
 */
public abstract class DkBaseFragment<V extends RxBaseView, P extends BasePresenter> extends RxBaseFragment {
    /** The presenter from createPresenter(), or null. */
    protected P presenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onPresenterCreated(BasePresenter presenter) {
        // The cast is unchecked because of erasure, so a presenter of another type is stored
        // without error here.
        this.presenter = (P) presenter;
    }
}
