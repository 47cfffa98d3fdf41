/*
 * Fetches ad entries through the agreement endpoint of MainService and hands the whole list model
 * to an AdView. The service is looked up when the view attaches, so loadAgreement works only after
 * that. The request's subscription joins the base class's mSubscriptions.
 */
package com.fendatix.evpop.presenter;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.AdModel;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.AdView;

import java.util.HashMap;

/**
 * desc: 获取广告信息
 */

public class AgreementPresenter extends RxBasePresenter<AdView> {
    /**
     * Null until onViewAttached runs, and loadAgreement dereferences it without a check.
     */
    private MainService service;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }

    /**
     * Puts the view into modal loading before the request starts. On success the unfiltered model
     * goes to showAds, even when its list is empty. On failure the error is only logged, after the
     * base handling.
     */
    public void loadAgreement(HashMap<String, Object> params) {
        // 显示loading对话框
        getView().showModalLoading();
        mSubscriptions.add(service.getAgreement(params)
                .compose(new ResponseTransformer())
                .subscribe(new ResponseSubscriber<CommonListDataModel<Object, AdModel>>(getView(), true) {
                    @Override
                    public void onSuccess(CommonListDataModel<Object, AdModel> model) {
                        super.onSuccess(model);
                        getView().showAds(model);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        Log.e(AgreementPresenter.TAG, "error:" + e);
                    }
                }));
    }
}
