/*
 * View contract for a logout request: onLogOut gets the resulting CommonDataModel, and
 * onLogOutError gets the failure.
 */
package com.fendatix.evpop.view.userinfo;

import com.fendatix.base.model.CommonDataModel;
import com.fendatix.common.base.RxBaseView;

/**
 * 普通请求(错误会回调)
 *
 */
public interface CommonDataErrorView extends RxBaseView {
    void onLogOut(CommonDataModel model);

    void onLogOutError(Throwable e);
}
