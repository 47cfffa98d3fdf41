/*
 * Declares a view contract that adds nothing beyond RxBaseView's members.
 */
package com.fendatix.evpop.view.base;

import com.fendatix.common.base.RxBaseView;

public interface AltPlainRxView extends RxBaseView {
}
