/*
 * Submits an evaluation through MainService and passes the server's reply to a PaymentResultView.
 * service is set when the view attaches, so submitEvaluate must run after onViewAttached. The view
 * shows a modal loading state first. A non-null reply calls showResult, and failures are logged
 * after super.onFailure.
 */
package com.fendatix.evpop.order;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.payment.PaymentResultView;

import java.util.HashMap;

public class EvaluatePresenter extends RxBasePresenter<PaymentResultView> {
    private MainService service;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }

    /**
     * <p>提交评论</p>
     */
    public void submitEvaluate(HashMap<String, Object> params) {
        getView().showModalLoading();
        // CommonDataModel is used as a raw type here, so the type of the reply's data is not
        // checked at compile time.
        mSubscriptions.add(service.submitEvaluate(params).compose(new ResponseTransformer<CommonDataModel>())
                .subscribe(new ResponseSubscriber<CommonDataModel>(getView(), true) {
                    @Override
                    public void onSuccess(CommonDataModel entity) {
                        super.onSuccess(entity);
                        if (entity != null) {
                            getView().showResult(entity);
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
