/*
 * Callback that is given app information wrapped in a CommonDataModel response.
 */
package com.fendatix.evpop.view;

import com.fendatix.base.model.AppInfoModel;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.common.base.RxBaseView;

public interface AppInfoView extends RxBaseView {
    void showAppInfo(CommonDataModel<AppInfoModel> data);
}
