/*
 * Callbacks for the order-placing screen: one order, the user's companies, outlets, an order list
 * and ads. Each method receives the whole response wrapper, so implementations read the data out
 * of CommonDataModel or CommonListDataModel themselves.
 */
package com.fendatix.evpop.view.car;

import com.fendatix.base.model.AdModel;
import com.fendatix.base.model.CarOrderModel;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.OutletsModel;
import com.fendatix.base.model.UserCompanyModel;
import com.fendatix.base.model.UserModel;
import com.fendatix.common.base.RxBaseView;

/**
 * 下单接口
 */
public interface CarOrderView extends RxBaseView {
    void showOrder(CommonDataModel<CarOrderModel> data);

    /**
     * Same response type that UserInfoPresenter.loadUserInfo passes to its view.
     */
    void showUserCompanies(CommonListDataModel<UserModel, UserCompanyModel> data);

    //获取网点
    void showOutlets(CommonListDataModel<Object, OutletsModel> data);

    //获取订单，展示订单状态
    void showOrders(CommonListDataModel<Object, CarOrderModel> data);

    //获取广告
    void showAds(CommonListDataModel<Object, AdModel> data);
}
