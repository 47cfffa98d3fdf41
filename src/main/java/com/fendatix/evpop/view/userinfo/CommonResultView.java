/*
 * One-callback view contract, like CommonDataView, that receives a raw CommonDataModel result.
 */
package com.fendatix.evpop.view.userinfo;

import com.fendatix.base.model.CommonDataModel;
import com.fendatix.common.base.RxBaseView;

/**
 * 普通请求
 *
 */
public interface CommonResultView extends RxBaseView {
    void showCommonData(CommonDataModel model);
}
