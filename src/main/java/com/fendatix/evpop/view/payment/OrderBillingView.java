/*
 * Callback contract for a screen that needs only an order's billing, delivered as one
 * OrderBillingModel.
 */
package com.fendatix.evpop.view.payment;

import com.fendatix.base.model.OrderBillingModel;
import com.fendatix.common.base.RxBaseView;

public interface OrderBillingView extends RxBaseView {
    /**
     * Same signature as PaymentView.showBilling, without the other payment callbacks.
     */
    void onGetOrderBilling(OrderBillingModel data);
}
