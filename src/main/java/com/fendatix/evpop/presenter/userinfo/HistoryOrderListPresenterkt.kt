/*
 * Loads one page of history car orders through MainService and passes it to the attached
 * HistoryOrderListViewkt. The service is set only in onViewAttached, so getOrderList must run
 * after attach; otherwise the lateinit read throws. Each request's subscription goes into
 * mSubscriptions from RxBasePresenter. ResponseSubscriber's own handlers run before the view
 * callback or the log line.
 */
package com.fendatix.evpop.presenter.userinfo

import android.util.Log
import com.fendatix.base.data.MainService
import com.fendatix.base.model.CarOrderModel
import com.fendatix.base.model.CommonListPageDataModel
import com.fendatix.common.api.ManagerFactory
import com.fendatix.common.api.ResponseTransformer
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.evpop.subscriber.ResponseSubscriber
import com.fendatix.evpop.view.userinfo.HistoryOrderListViewkt

/**
 * 控制器：历史订单
 */
class HistoryOrderListPresenterkt : RxBasePresenter<HistoryOrderListViewkt>() {

    private lateinit var mService: MainService

    override fun onViewAttached() {
        super.onViewAttached()
        mService = ManagerFactory.getFactory().getManager<MainService>(MainService::class.java)
    }

    /**
     * 获取历史订单列表

     * @param pullToRefresh
     * *
     * @param params
     */
    fun getOrderList(pullToRefresh: Boolean, params: HashMap<String, Any>) {
        // The modal loading indicator is shown whether or not this is a pull-to-refresh; the flag
        // only goes to ResponseSubscriber.
        view.showModalLoading()
        mSubscriptions.add(mService.getHistoryOrderList(params).compose(ResponseTransformer<CommonListPageDataModel<Any, CarOrderModel>>()).subscribe(object : ResponseSubscriber<CommonListPageDataModel<Any, CarOrderModel>>(view, pullToRefresh) {

            override fun onSuccess(model: CommonListPageDataModel<Any, CarOrderModel>?) {
                super.onSuccess(model)
                // The model is passed on as received and may be null.
                view.onGetOrderListSuccess(model)
            }

            override fun onFailure(e: Throwable?) {
                super.onFailure(e)
                Log.e(TAG, e.toString())
            }
        })
        )
    }
}
