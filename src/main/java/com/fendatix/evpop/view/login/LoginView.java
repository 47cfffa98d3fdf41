/*
 * Two callbacks: one takes a wrapped LoginMsgModel response, the other a bare LoginModel with no
 * response wrapper.
 */
package com.fendatix.evpop.view.login;

import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.LoginModel;
import com.fendatix.base.model.LoginMsgModel;
import com.fendatix.common.base.RxBaseView;

public interface LoginView extends RxBaseView {
    void showLoginMessage(CommonDataModel<LoginMsgModel> data);

    void showLogin(LoginModel data);
}
