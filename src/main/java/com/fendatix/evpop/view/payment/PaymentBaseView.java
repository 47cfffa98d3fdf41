/*
 * Interface that adds no methods to RxBaseView.
 */
package com.fendatix.evpop.view.payment;

import com.fendatix.common.base.RxBaseView;

public interface PaymentBaseView extends RxBaseView {
}
