/*
 * Requests app information without a loading dialog and forwards the wrapped AppInfoModel to an
 * AppInfoView. The service comes from ManagerFactory when the view attaches. Each request is kept
 * in a field and also added to mSubscriptions.
 */
package com.fendatix.evpop.presenter;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.AppInfoModel;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.AppInfoView;

import rx.Subscription;

import java.util.HashMap;

/**
 * desc: 获取App信息
 */

public class AppInfoPresenter extends RxBasePresenter<AppInfoView> {
    private MainService service;
    /**
     * Holds only the latest request; a second call replaces it, while the earlier one stays in
     * mSubscriptions.
     */
    private Subscription subscription;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }
    public void loadAppInfo(HashMap<String, Object> params) {
        // 不显示loading对话框
        subscription = service.getAppInfo(params)
                .compose(new ResponseTransformer())
                .subscribe(new ResponseSubscriber<CommonDataModel<AppInfoModel>>(getView(),true) {
                    @Override
                    public void onSuccess(CommonDataModel<AppInfoModel> model) {
                        super.onSuccess(model);
                        Log.e(AppInfoPresenter.TAG, "success:" + model.toString());
                        // 显示App信息
                        getView().showAppInfo(model);
                    }
                    // After the base handling, failure prints the stack trace and writes a log
                    // line; this code makes no separate call to the view.
                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        e.printStackTrace();
                        Log.e(AppInfoPresenter.TAG, "error:" + e);
                    }
                });
        // 加入订阅集合，统一管理
        mSubscriptions.add(subscription);
    }
}
