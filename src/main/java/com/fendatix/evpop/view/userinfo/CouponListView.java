/*
 * View contract for a CouponModel list through RxLceeView, with one extra gift-code callback.
 */
package com.fendatix.evpop.view.userinfo;

import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.CouponModel;
import com.fendatix.base.model.NormalResponseModel;
import com.fendatix.common.base.lcee.RxLceeView;

/**
 * 优惠券列表
 *
 */
public interface CouponListView extends RxLceeView<CouponModel> {
    /**
     * Called when an exchange succeeds, with the typed response model.
     */
    void giftCodeExchangeSuccess(CommonDataModel<NormalResponseModel> model);
}
