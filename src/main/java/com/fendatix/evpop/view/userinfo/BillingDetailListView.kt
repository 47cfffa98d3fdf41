/*
 * Declares the single callback that receives one page of billing details, which may be null.
 */
package com.fendatix.evpop.view.userinfo

import com.fendatix.base.model.BillingDetailModel
import com.fendatix.base.model.CommonListPageDataModel
import com.fendatix.common.base.RxBaseView

/**
 * 视图接口：账单明细列表
 */
interface BillingDetailListView : RxBaseView {

    fun showBillingDetailList(t: CommonListPageDataModel<Any, BillingDetailModel>?)



}
