/*
 * Single callback receiving a CommonDataModel used without a type argument.
 */
package com.fendatix.evpop.view.payment;

import com.fendatix.base.model.CommonDataModel;
import com.fendatix.common.base.RxBaseView;

public interface PaymentResultView extends RxBaseView {

    void showResult(CommonDataModel data);
}
