/*
 * Declares the callback HistoryOrderListPresenterkt uses to deliver a page of car orders, possibly
 * null.
 */
package com.fendatix.evpop.view.userinfo

import com.fendatix.base.model.CarOrderModel
import com.fendatix.base.model.CommonListPageDataModel
import com.fendatix.common.base.RxBaseView

/**
 * 视图接口：历史订单
 */
interface HistoryOrderListViewkt : RxBaseView {
    fun onGetOrderListSuccess(t: CommonListPageDataModel<Any, CarOrderModel>?)
}
