/*
 * Pages the current user's past orders into a CarOrderStatusView. getHistoryOrderList shows
 * loading in the requested refresh mode and fetches a page from MainService. On success it shows
 * content, sets the rows and reports the server's total through onStatus, and on failure it logs
 * the error and shows it. service is set in onViewAttached, so the request needs a view attached
 * first.
 */
package com.fendatix.evpop.presenter.userinfo;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.CarOrderModel;
import com.fendatix.base.model.CommonListPageDataModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.userinfo.CarOrderStatusView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 获取当前用户的历史订单
 */
public class HistoryOrderPresenter extends RxBasePresenter<CarOrderStatusView> {

    private MainService service;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }


    /**
     * <p>获得用户历史订单列表</p>
     */
    public void getHistoryOrderList(final boolean pullToRefresh, HashMap<String, Object> params) {
        // pullToRefresh is final so that the subscriber and its onFailure can still use it after
        // this method returns.
        getView().showLoading(pullToRefresh);

        mSubscriptions
                .add(service.getHistoryOrderList(params)
                        .compose(new ResponseTransformer<CommonListPageDataModel<Object, CarOrderModel>>())
                        .subscribe(new ResponseSubscriber<CommonListPageDataModel<Object, CarOrderModel>>(getView(), pullToRefresh) {
                            @Override
                            public void onSuccess(CommonListPageDataModel<Object, CarOrderModel> entity) {
                                super.onSuccess(entity);
                                Log.e(TAG, "success:" + entity.toString() + entity.list);
                                List<CarOrderModel> list;
                                // A null list becomes an empty ArrayList, so setData always gets a
                                // non-null list here, unlike in CouponListPresenter and
                                // InvoiceListPresenter.
                                if (entity.list == null){
                                     list = new ArrayList<>();
                                } else {
                                    list = entity.list;
                                }
                                // Checked again because the view may have detached while the
                                // request ran.
                                if (isViewAttached()) {
                                    getView().showContent();
                                    getView().setData(list);
                                    // onStatus receives pageInfo.total, or 0 when pageInfo is
                                    // missing. For example, a reply whose pageInfo.total is 37
                                    // gives onStatus(37).
                                    if (entity.pageInfo == null) {
                                        getView().onStatus(0);
                                    } else {
                                        getView().onStatus(entity.pageInfo.total);
                                    }

                                }
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                super.onFailure(e);
                                Log.e(TAG, "error:" + e);
                                // Errors reach the view only while it is attached, with the
                                // pullToRefresh the request started with.
                                if (isViewAttached()) {  getView().showError(e,pullToRefresh);}
                            }
                        }));
    }


}
