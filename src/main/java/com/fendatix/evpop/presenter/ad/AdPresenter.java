/*
 * Loads ads from the same agreement endpoint that AgreementPresenter uses, but shows no loading
 * dialog and gives an AdListView only the list of AdModel entries. The service is fetched when the
 * view attaches, and the request is tracked in mSubscriptions.
 */
package com.fendatix.evpop.presenter.ad;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.AdModel;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.ad.AdListView;

import java.util.HashMap;

/**
 * desc: App广告请求处理类
 */

public class AdPresenter extends RxBasePresenter<AdListView> {
    private MainService service;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }

    public void loadAds(HashMap<String, Object> params) {
        // 不显示loading对话框
        mSubscriptions.add(service.getAgreement(params)
                .compose(new ResponseTransformer())
                .subscribe(new ResponseSubscriber<CommonListDataModel<Object, AdModel>>(getView(), true) {
                    @Override
                    public void onSuccess(CommonListDataModel<Object, AdModel> model) {
                        super.onSuccess(model);
                        // Skips the view when the list is null or empty, so showAds always
                        // receives at least one entry; with zero items nothing changes on screen.
                        // The model itself is assumed to be non-null here.
                        if (model.list != null && model.list.size() != 0) {
                            // 显示广告数据
                            getView().showAds(model.list);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        Log.e(AdPresenter.TAG, "error:" + e);
                    }
                }));
    }
}
