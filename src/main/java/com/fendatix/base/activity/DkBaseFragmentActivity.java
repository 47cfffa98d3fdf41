package com.fendatix.base.activity;

import com.fendatix.common.base.BasePresenter;
import com.fendatix.common.base.RxBaseView;

/**
 * Base of the screens that host fragments (through getSupportFragmentManager()).
 */
public abstract class DkBaseFragmentActivity<V extends RxBaseView, P extends BasePresenter> extends DkBaseActivity<V, P> {
}
