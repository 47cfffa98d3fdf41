/*
 * Drives a CarOrderView with several independent requests: outlets, current orders, user info with
 * a company list, order submission, city list and ads. All of them share one MainService fetched
 * when the view attaches and add their subscriptions to mSubscriptions. Only the outlets request
 * is kept in a field and can be cancelled. Only loadCityList fetches the service itself when it is
 * still null, so the other loaders rely on onViewAttached having run first. The city list is
 * stored in App instead of being passed to the view.
 */
package com.fendatix.evpop.presenter.car;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.AdModel;
import com.fendatix.base.model.CarOrderModel;
import com.fendatix.base.model.CityModel;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.OutletsModel;
import com.fendatix.base.model.UserCompanyModel;
import com.fendatix.base.model.UserModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.app.App;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.car.CarOrderView;

import rx.Subscription;

import java.util.HashMap;

public class HomePresenter extends RxBasePresenter<CarOrderView> {
    private MainService service;
    /**
     * Tracks the outlets request alone; the order, user, city and ad requests are never stored
     * here.
     */
    private Subscription subscription;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }

    /**
     * Runs without a loading dialog and replaces the stored subscription on each call, so only the
     * latest outlets request can be cancelled.
     */
    public void loadOutlets(HashMap<String, Object> params) {
        // 网络请求，获取网点数据
        subscription = service.getOutletsList(params)
                .compose(new ResponseTransformer())
                .subscribe(new ResponseSubscriber<CommonListDataModel<Object, OutletsModel>>(getView(), true) {
                    @Override
                    public void onSuccess(CommonListDataModel<Object, OutletsModel> model) {
                        super.onSuccess(model);
                        Log.e(HomePresenter.TAG, "success:" + model.toString());
                        // 显示网点数据
                        getView().showOutlets(model);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        e.printStackTrace();
                        Log.e(HomePresenter.TAG, "error:" + e);
                    }
                });
        // 加入订阅集合，统一管理
        mSubscriptions.add(subscription);
    }

    // 取消网点请求
    public void cancelOutletsRequest() {
        // The field is null when no outlets load has happened yet; the isUnsubscribed check avoids
        // acting on a request that has finished or was already cancelled.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            mSubscriptions.remove(subscription);
        }
    }

    // 获取订单列表
    public void loadCurrentOrders(HashMap<String, Object> params) {
        // 网络请求，获取订单数据
        mSubscriptions.add(service.getCurrentOrderList(params)
                .compose(new ResponseTransformer())
                .subscribe(new ResponseSubscriber<CommonListDataModel<Object, CarOrderModel>>(getView(), true) {
                    // Only onSuccess is overridden, so a failed order request gets nothing beyond
                    // the base subscriber's handling.
                    @Override
                    public void onSuccess(CommonListDataModel<Object, CarOrderModel> model) {
                        super.onSuccess(model);
                        Log.e(HomePresenter.TAG, "success:" + model.toString());
                        // 显示订单列表数据
                        getView().showOrders(model);
                    }
                }));
    }

    /**
     * isShowLoading lets callers refresh user info silently; when it is false, no modal dialog is
     * shown. The model pairs a UserModel with a list of UserCompanyModel and is passed whole to
     * showUserCompanies.
     */
    public void loadUserInfo(HashMap<String, Object> params, boolean isShowLoading) {
        if(isShowLoading) {
            // 显示loading对话框
            getView().showModalLoading();
        }
        // 网络请求，获取用户信息
        mSubscriptions.add(service.getUserInfo(params)
                .compose(new ResponseTransformer())
                .subscribe(new ResponseSubscriber<CommonListDataModel<UserModel, UserCompanyModel>>(getView(), true) {
                    @Override
                    public void onSuccess(CommonListDataModel<UserModel, UserCompanyModel> model) {
                        super.onSuccess(model);
                        // 显示用户信息数据
                        getView().showUserCompanies(model);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        Log.e(HomePresenter.TAG, "error:" + e);
                    }
                }));
    }

    // 提交订单
    public void submitOrder(HashMap<String, Object> params) {
        // 显示loading对话框
        getView().showModalLoading();
        // 网络请求，提交订单
        mSubscriptions.add(service.orderSubmit(params)
                .compose(new ResponseTransformer())
                .subscribe(new ResponseSubscriber<CommonDataModel<CarOrderModel>>(getView(), true) {
                    // The created order arrives wrapped in CommonDataModel and is passed whole to
                    // showOrder.
                    @Override
                    public void onSuccess(CommonDataModel<CarOrderModel> model) {
                        super.onSuccess(model);
                        // 显示提交的订单数据
                        getView().showOrder(model);
                    }

                    // A failed submission is only logged here, after the base handling; the view
                    // gets no showError call.
                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        Log.e(HomePresenter.TAG, "error:" + e);
                    }
                }));
    }

    /**
     * Can run before onViewAttached because it fetches the service itself when the field is null.
     * It never touches the view on success.
     */
    public void loadCityList(HashMap<String, Object> params) {
        if(service == null) {
            service = ManagerFactory.getFactory().getManager(MainService.class);
        }
        // 网络请求，获取城市列表数据
        mSubscriptions.add(service.getCityList(params)
                .compose(new ResponseTransformer())
                .subscribe(new ResponseSubscriber<CommonListDataModel<Object, CityModel>>(getView(), true) {
                    @Override
                    public void onSuccess(CommonListDataModel<Object, CityModel> model) {
                        super.onSuccess(model);
                        Log.e(HomePresenter.TAG, "city-------->" + model.toString());
                        // Updates App's city list only for a non-empty list, so an empty or
                        // missing response leaves whatever App already holds. For example, a
                        // response with zero cities calls nothing, while one with three cities
                        // calls setCityList with all three.
                        if(model != null && model.list != null && model.list.size() > 0) {
                            App.setCityList(model.list);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        Log.e(HomePresenter.TAG, "error:" + e);
                    }
                }));
    }

    // 获取广告信息
    public void loadAgreement(HashMap<String, Object> params) {
        // Unlike loadCityList, this dereferences service without a check, and it shows no loading
        // dialog before fetching ads.
        mSubscriptions.add(service.getAgreement(params)
                .compose(new ResponseTransformer())
                .subscribe(new ResponseSubscriber<CommonListDataModel<Object, AdModel>>(getView(), true) {
                    @Override
                    public void onSuccess(CommonListDataModel<Object, AdModel> model) {
                        super.onSuccess(model);
                        getView().showAds(model);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        Log.e(HomePresenter.TAG, "error:" + e);
                    }
                }));
    }
}
