/*
 * Requests a deposit refund through MainService and shows the reply on a CommonDataView. The
 * anonymous subscriber overrides onNext to call its own onSuccess, which runs super.onSuccess and
 * then showCommonData. Failures are logged after super.onFailure. service is set in
 * onViewAttached, so depositReturn needs the view attached first.
 */
package com.fendatix.evpop.presenter.userinfo;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.userinfo.CommonDataView;

import java.util.HashMap;

public class DepositReturnPresenter extends RxBasePresenter<CommonDataView> {
    private MainService service;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }


    /**
     * <p>退押金</p>
     */
    public void depositReturn(HashMap<String, Object> params) {
        mSubscriptions.add(service.depositReturn(params)
                .compose(new ResponseTransformer<CommonDataModel>())
                .subscribe(new ResponseSubscriber<CommonDataModel>(getView(), true) {
                    // handles the result directly instead of the default onNext handling, then logs it
                    @Override
                    public void onNext(CommonDataModel entity) {
                        // super.onNext is never called, so any handling the base onNext adds is
                        // skipped, and the view is updated before the reply is logged.
                        onSuccess(entity);
                        Log.e("depositReturn", String.valueOf(entity));
                    }

                    @Override
                    public void onSuccess(CommonDataModel entity) {
                        super.onSuccess(entity);
                        // entity is not null-checked, so showCommonData may receive null.
                        getView().showCommonData(entity);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        Log.e(TAG, "error:" + e);
                    }
                }));
    }

}
