package com.fendatix.evpop.view.base;

import com.fendatix.common.base.RxBaseView;

/**
 * 普通的Rxjava View
 *
 */

public interface PlainRxView extends RxBaseView {
}
