/*
 * Callback receiving an ad list response with Object as its first type argument.
 */
package com.fendatix.evpop.view;

import com.fendatix.base.model.AdModel;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.common.base.RxBaseView;

/**
 * 获取广告
 */
public interface AdView extends RxBaseView {
    void showAds(CommonListDataModel<Object, AdModel> data);
}
