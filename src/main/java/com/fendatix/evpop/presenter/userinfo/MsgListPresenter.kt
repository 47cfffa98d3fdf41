/*
 * Fetches the message list, marks messages read and clears all messages through MainService,
 * keeping each Rx subscription in mSubscriptions. The service is assigned only in onViewAttached,
 * and every request dereferences it with !!, so any call before attach throws
 * NullPointerException. Each response goes through ResponseSubscriber, whose base handlers run
 * first. The list request then fills the view or shows an error, deleteAllMsg reports success to
 * the view, and readMsg does nothing beyond the base handlers.
 */
package com.fendatix.evpop.presenter.userinfo

import android.util.Log
import com.fendatix.base.data.MainService
import com.fendatix.base.model.CommonDataModel
import com.fendatix.base.model.CommonListPageDataModel
import com.fendatix.base.model.MsgModel
import com.fendatix.common.api.ManagerFactory
import com.fendatix.common.api.ResponseTransformer
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.evpop.subscriber.ResponseSubscriber
import com.fendatix.evpop.view.userinfo.MsgListView

/**
 * 控制器：消息列表
 */
class MsgListPresenter : RxBasePresenter<MsgListView>() {

    /**
     * Stays null until onViewAttached runs.
     */
    private var mService: MainService? = null

    override fun onViewAttached() {
        super.onViewAttached()
        mService = ManagerFactory.getFactory().getManager<MainService>(MainService::class.java)
    }

    /**
     * 获取私信列表

     * @param map
     */
    fun getMsgList(pullToRefresh: Boolean, map: HashMap<String, Any>) {
        // The same pullToRefresh flag goes to the loading state, to ResponseSubscriber and, on
        // failure, to showError.
        view.showLoading(pullToRefresh)
        mSubscriptions.add(mService!!.getMsgList(map).compose(ResponseTransformer<CommonListPageDataModel<Any, MsgModel>>()).subscribe(object : ResponseSubscriber<CommonListPageDataModel<Any, MsgModel>>(view, pullToRefresh) {


            override fun onSuccess(model: CommonListPageDataModel<Any, MsgModel>) {
                super.onSuccess(model)
                val list = model.list
                // The response arrives asynchronously, so the view is touched only if it is still
                // attached.
                if (isViewAttached) {
                    view.showContent()
                    view.setData(list)
                    // Reports the server's total after the page data is set, or 0 without page info.
                    view.setTotalPage(model.pageInfo?.total ?: 0)
                }
            }

            // The error is logged even when the view has detached, but it is shown only while
            // attached.
            override fun onFailure(e: Throwable) {
                super.onFailure(e)
                Log.e(TAG, "error:" + e)
                if (isViewAttached) {
                    view.showError(e, pullToRefresh)
                }
            }
        })
        )
    }

    /**
     * 读信

     * @param map
     */
    fun readMsg(map: HashMap<String, Any>) {

        // True is passed as ResponseSubscriber's pullToRefresh argument, and no result is handed
        // to the view.
        mSubscriptions.add(mService!!.readMsg(map).compose(ResponseTransformer<CommonDataModel<*>>()).subscribe(object : ResponseSubscriber<CommonDataModel<*>>(view, true) {

            override fun onSuccess(commonDataModel:CommonDataModel<*>) {
                super.onSuccess(commonDataModel)
            }

            override fun onFailure(e: Throwable) {
                super.onFailure(e)
            }
        })
        )
    }

    /**
     * 清空消息

     * @param map
     */
    fun deleteAllMsg(map:HashMap<String, Any>) {

        // On success the whole response model is handed to the view, with no attached check.
        mSubscriptions.add(mService!!.deleteAllMsg(map).compose(ResponseTransformer<CommonDataModel<*>>()).subscribe(object : ResponseSubscriber<CommonDataModel<*>>(view, true) {

            override fun onSuccess(commonDataModel:CommonDataModel<*>) {
                super.onSuccess(commonDataModel)
                view.onDeleteMsgSuccess(commonDataModel)
            }

            override fun onFailure(e: Throwable) {
                super.onFailure(e)
            }
        })
        )
    }
}
