package com.fendatix.evpop.view.login;

import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.LoginModel;
import com.fendatix.base.model.LoginMsgModel;
import com.fendatix.common.base.RxBaseView;

public interface LoginView extends RxBaseView {
    default void showLoginMessage(CommonDataModel<LoginMsgModel> data) {
        onGetSmsCodeSuccess(data);
    }

    /**
     * Receives LoginModel directly, unlike showLoginMessage, which gets the CommonDataModel
     * wrapper.
     */
    default void showLogin(LoginModel data) {
        onLoginSuccess(data);
    }

    default void onGetSmsCodeSuccess(CommonDataModel<LoginMsgModel> data) {
    }

    default void onLoginSuccess(LoginModel data) {
    }
}
