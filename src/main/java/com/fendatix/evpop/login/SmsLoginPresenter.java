/*
 * Drives SMS login for a LoginView: getSmsCode asks MainService to send a verification code, then
 * loginBySmsCode submits that code to log in. Both show a modal loading state on the view before
 * the request and add the resulting subscription to mSubscriptions. service is assigned in
 * onViewAttached, so neither call may run before a view has attached.
 */
package com.fendatix.evpop.login;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.LoginModel;
import com.fendatix.base.model.LoginMsgModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.login.LoginView;

import java.util.HashMap;

public class SmsLoginPresenter extends RxBasePresenter<LoginView> {
    /**
     * Set in onViewAttached and read by both requests.
     */
    private MainService service;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }


    /**
     * <p>获取短信验证码</p>
     */
    public void getSmsCode(HashMap<String, Object> params) {
        // Loading is shown before subscribing so that the view is in its loading state for the
        // whole request.
        getView().showModalLoading();
        mSubscriptions.add(service.getSmsCode(params).compose(new ResponseTransformer<CommonDataModel<LoginMsgModel>>())
                .subscribe(new ResponseSubscriber<CommonDataModel<LoginMsgModel>>(getView(), true) {
                    @Override
                    public void onSuccess(CommonDataModel<LoginMsgModel> entity) {
                        super.onSuccess(entity);
                        // The whole wrapper, not just its data, goes to showLoginMessage, and
                        // entity is not null-checked first.
                        getView().showLoginMessage(entity);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);

                    }
                }));
    }


    /**
     * <p>短信验证码登录</p>
     */
    public void loginBySmsCode(HashMap<String, Object> params) {
        getView().showModalLoading();
        mSubscriptions
                .add(service.loginBySmsCode(params)
                        .compose(new ResponseTransformer<CommonDataModel<LoginModel>>())
                        .subscribe(new ResponseSubscriber<CommonDataModel<LoginModel>>(getView(), true) {
                            @Override
                            public void onSuccess(CommonDataModel<LoginModel> entity) {
                                super.onSuccess(entity);
                                // Only entity.data reaches showLogin, and both this line and the
                                // log below read it without a null check, so a success here
                                // expects a non-null entity carrying data.
                                getView().showLogin(entity.data);
                                Log.e(TAG, "loginBySmsCode success:" + entity.data.toString());
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                super.onFailure(e);

                            }
                        }));
    }

}
