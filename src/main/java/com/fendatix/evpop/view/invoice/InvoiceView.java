/*
 * Single callback receiving an InvoiceModel wrapped in a CommonDataModel response.
 */
package com.fendatix.evpop.view.invoice;

import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.InvoiceModel;
import com.fendatix.common.base.RxBaseView;

/**
 * 获取发票
 */
public interface InvoiceView extends RxBaseView {
    void onSubmitSuccess(CommonDataModel<InvoiceModel> data);
}
