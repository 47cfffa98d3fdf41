/*
 * Loads the outlet list behind a modal loading dialog, passes it to an OutletsView, and lets the
 * caller cancel the request in flight. loadOutlets records its subscription both in a field and in
 * mSubscriptions. cancelOutletsRequest works through that field, so it reaches only the most
 * recent request.
 */
package com.fendatix.evpop.presenter;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.OutletsModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.OutletsView;

import rx.Subscription;

import java.util.HashMap;

/**
 * desc: 网点信息请求处理类
 */

public class OutletsPresenter extends RxBasePresenter<OutletsView> {
    private MainService service;
    /**
     * Overwritten by each loadOutlets call, and null until the first one.
     */
    private Subscription subscription;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }

    /**
     * Requires onViewAttached to have run first, since service is used without a check.
     */
    public void loadOutlets(HashMap<String, Object> params) {
        // 显示loading对话框
        getView().showModalLoading();
        // 网络请求，获取网点数据
        subscription = service.getOutletsList(params)
                .compose(new ResponseTransformer())
                .subscribe(new ResponseSubscriber<CommonListDataModel<Object, OutletsModel>>(getView(), true) {
                    @Override
                    public void onSuccess(CommonListDataModel<Object, OutletsModel> model) {
                        super.onSuccess(model);
                        Log.e(OutletsPresenter.TAG, "success:" + model.toString());
                        // 显示网点数据
                        getView().showOutlets(model);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        e.printStackTrace();
                        Log.e(OutletsPresenter.TAG, "error:" + e);
                    }
                });
        // 加入订阅集合，统一管理
        mSubscriptions.add(subscription);
    }

    // 取消网点请求
    public void cancelOutletsRequest() {
        // The null check covers cancelling before any load. The isUnsubscribed check skips a
        // request that has already finished or been cancelled. The request is then dropped from
        // the shared mSubscriptions collection as well.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            mSubscriptions.remove(subscription);
        }
    }
}
