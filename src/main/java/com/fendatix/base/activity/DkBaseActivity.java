/*
 * Keeps the presenter that the base class passes to onPresenterCreated in a field typed as P, so
 * subclasses can call its methods without casting.
 */
package com.fendatix.base.activity;

import com.fendatix.common.base.BasePresenter;
import com.fendatix.common.base.RxBaseActivity;
import com.fendatix.common.base.RxBaseView;

/**
 * Base of the app's screens: an {@link RxBaseActivity} whose presenter is kept typed in
 * {@link #presenter}.
 */
public abstract class DkBaseActivity<V extends RxBaseView, P extends BasePresenter> extends RxBaseActivity {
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
