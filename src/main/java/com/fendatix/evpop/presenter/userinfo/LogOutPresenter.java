/*
 * Logs the user out through MainService and reports the outcome to a CommonDataErrorView. Success
 * passes the whole reply to onLogOut after super.onSuccess, and failure goes to onLogOutError.
 * service is set in onViewAttached, so logOut needs a view attached first, and the subscription is
 * added to mSubscriptions.
 */
package com.fendatix.evpop.presenter.userinfo;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.userinfo.CommonDataErrorView;

import java.util.HashMap;

public class LogOutPresenter extends RxBasePresenter<CommonDataErrorView> {
    private MainService service;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }


    /**
     * <p>注销登陆</p>
     */
    public void logOut(HashMap<String, Object> params) {
        // No loading state is shown before the request, and entity reaches onLogOut without a null
        // check.
        mSubscriptions.add(service.logOut(params)
                .compose(new ResponseTransformer<CommonDataModel>())
                .subscribe(new ResponseSubscriber<CommonDataModel>(getView(), true) {
                    @Override
                    public void onSuccess(CommonDataModel entity) {
                        super.onSuccess(entity);
                        getView().onLogOut(entity);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // super.onFailure is not called. The error is logged and handed to
                        // onLogOutError, which needs the view to still be attached.
                        Log.e(TAG, "error:" + e);
                        getView().onLogOutError(e);
                    }
                }));
    }

}
