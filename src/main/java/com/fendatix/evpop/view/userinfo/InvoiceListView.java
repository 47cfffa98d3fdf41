package com.fendatix.evpop.view.userinfo;

import com.fendatix.base.model.InvoiceListModel;
import com.fendatix.common.base.lcee.RxLceeView;

/**
 *发票列表
 *
 */
public interface InvoiceListView extends RxLceeView<InvoiceListModel> {
}
