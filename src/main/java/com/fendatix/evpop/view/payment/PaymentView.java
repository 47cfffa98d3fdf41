/*
 * Callbacks for the payment screen: order details, the user's companies, billing, coupons, the
 * paid order and a pay request. Three methods take response wrappers, while showBilling,
 * showCoupons and showPaidOrder take bare models or a list, so those are unwrapped before the view
 * gets them.
 */
package com.fendatix.evpop.view.payment;

import com.fendatix.base.model.CarOrderModel;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.CouponModel;
import com.fendatix.base.model.OrderBillingModel;
import com.fendatix.base.model.PayRequestModel;
import com.fendatix.base.model.UserCompanyModel;
import com.fendatix.base.model.UserModel;
import com.fendatix.common.base.RxBaseView;

import java.util.List;

public interface PaymentView extends RxBaseView {
    void showOrder(CommonDataModel<CarOrderModel> data);

    void showUserCompanies(CommonListDataModel<UserModel, UserCompanyModel> data);

    void showBilling(OrderBillingModel data);

    void showCoupons(List<CouponModel> data);

    void showPaidOrder(CarOrderModel data);

    void showPayRequest(CommonDataModel<PayRequestModel> data);
}
