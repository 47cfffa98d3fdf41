/*
 * Callback receiving a list response of OutletsModel items, with Object as its first type
 * argument.
 */
package com.fendatix.evpop.view;

import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.OutletsModel;
import com.fendatix.common.base.RxBaseView;

public interface OutletsView extends RxBaseView {
    void showOutlets(CommonListDataModel<Object, OutletsModel> data);
}
