/*
 * View contract whose single callback receives a CommonDataModel from a plain request.
 */
package com.fendatix.evpop.view.userinfo;

import com.fendatix.base.model.CommonDataModel;
import com.fendatix.common.base.RxBaseView;

/**
 * 普通请求
 *
 */
public interface CommonDataView extends RxBaseView {
    void showCommonData(CommonDataModel model);
}
