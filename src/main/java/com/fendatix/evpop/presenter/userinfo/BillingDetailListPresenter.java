/*
 * Loads one page of account movements. getBillingDetailList shows a modal loader, sends params to
 * MainService, unwraps the reply with ResponseTransformer and hands the result to the view through
 * ResponseSubscriber. The service is fetched from ManagerFactory when the view attaches, and each
 * request's subscription is kept in the inherited mSubscriptions.
 */
package com.fendatix.evpop.presenter.userinfo;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.BillingDetailModel;
import com.fendatix.base.model.CommonListPageDataModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.userinfo.BillingDetailListView;

import java.util.HashMap;

/**
 * Presenter for the account detail list. The paged response goes to BillingDetailListView.
 */
public class BillingDetailListPresenter extends RxBasePresenter<BillingDetailListView> {
    private MainService service;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        // service is only assigned here, so getBillingDetailList must follow attachment.
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }


    /**
     * <p>获取账户明细</p>
     */
    public void getBillingDetailList(HashMap<String, Object> params) {
        // The loader is shown before the request is built, so it appears even if the request then
        // fails, and nothing in this method hides it.
        getView().showModalLoading();
        mSubscriptions
                .add(service.getBillingDetailList(params)
                        .compose(new ResponseTransformer<CommonListPageDataModel<Object, BillingDetailModel>>())
                        .subscribe(new ResponseSubscriber<CommonListPageDataModel<Object, BillingDetailModel>>(getView(), true) {
                            @Override
                            public void onSuccess(CommonListPageDataModel<Object, BillingDetailModel> entity) {
                                // super.onSuccess runs before the log and the view call, so
                                // ResponseSubscriber handles the result first.
                                super.onSuccess(entity);
                                // entity must be non-null, because this log line dereferences it
                                // before the view sees the result; entity.list may be null.
                                Log.e(TAG, "success:" + entity.toString() + entity.list);
                                // The whole paged wrapper is passed on, so the view reads both the
                                // list and the paging itself.
                                getView().showBillingDetailList(entity);
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                super.onFailure(e);
                                // Beyond super.onFailure, failures are only logged, and this
                                // presenter makes no view call for them.
                                Log.e(TAG, "error:" + e);
                            }
                        }));
    }
}
