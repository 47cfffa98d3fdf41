/*
 * Sends the authentication form to the backend and passes the outcome to a CommonResultView. The
 * MainService is looked up in onViewAttached, so submitAuthInfo needs an attached view first. The
 * request goes through ResponseTransformer into a ResponseSubscriber, and that subscription is
 * kept in mSubscriptions.
 */
package com.fendatix.evpop.presenter.userinfo;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.userinfo.CommonResultView;

import java.util.HashMap;

/**
 * 提交
 */
public class SubmitAuthPresenter extends RxBasePresenter<CommonResultView> {

    private MainService mainService;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        // Reassigned on each attach; until the first attach mainService is null.
        mainService = ManagerFactory.getFactory().getManager(MainService.class);
    }

    /**
     * Shows the modal loading first. ResponseSubscriber closes it on the first response or on
     * error, and true keeps a list screen's content on an error.
     */
    public void submitAuthInfo(HashMap<String, Object> params) {
        getView().showModalLoading();
        mSubscriptions.add(mainService.submitAuthInfo(params).compose(new ResponseTransformer()).subscribe(new ResponseSubscriber<CommonDataModel>(getView(), true) {
            @Override
            public void onSuccess(CommonDataModel commonDataModel) {
                // super.onSuccess does nothing, and this only runs after onNext finds no error
                // code and a true success flag.
                super.onSuccess(commonDataModel);
                getView().showCommonData(commonDataModel);
            }

            @Override
            public void onFailure(Throwable t) {
                // super.onFailure shows the view's error state and a toast before the log line.
                super.onFailure(t);
                Log.e(TAG, "error:" + t);
            }
        }));
    }
}
