/*
 * Fetches the billing details for a trip through MainService and hands them to the attached view.
 * service comes from ManagerFactory in onViewAttached, so getOrderBilling needs the view attached
 * first. A modal loading state is shown before the request, and the subscription joins
 * mSubscriptions.
 */
package com.fendatix.evpop.order;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.OrderBillingModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.payment.OrderBillingView;

import java.util.HashMap;

/**
 * Presenter for the trip billing screen. It fetches an OrderBillingModel for OrderBillingView.
 */
public class OrderBillingPresenter extends RxBasePresenter<OrderBillingView> {
    /**
     * Null until onViewAttached runs.
     */
    private MainService service;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }

    /**
     * Only entity.data is passed on, so onGetOrderBilling may receive null when the reply has no
     * data. A null entity skips the view call entirely, and failures are logged after
     * super.onFailure.
     */
    public void getOrderBilling(HashMap<String, Object> params) {
        getView().showModalLoading();
        mSubscriptions
                .add(service.getOrderBilling(params)
                        .compose(new ResponseTransformer<CommonDataModel<OrderBillingModel>>())
                        .subscribe(new ResponseSubscriber<CommonDataModel<OrderBillingModel>>(getView(), false) {
                            @Override
                            public void onSuccess(CommonDataModel<OrderBillingModel> entity) {
                                super.onSuccess(entity);
                                if (entity != null) {
                                    getView().onGetOrderBilling(entity.data);
                                }
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                super.onFailure(e);
                                Log.e(TAG, "error:" + e);
                            }
                        }));
    }

}
