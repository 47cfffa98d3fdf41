/*
 * Backs a PaymentView with six MainService requests: operating a car, cancelling an order, listing
 * coupons, starting a payment, fetching trip billing and loading the user's companies. Each method
 * subscribes to one service call through ResponseTransformer and a ResponseSubscriber, adds the
 * subscription to mSubscriptions, and forwards the result to its own view method. service is
 * assigned in onViewAttached, so every method needs a view attached first. submitOperation,
 * cancelOrder, getCouponList and getUserInfo show a modal loading state before the request, while
 * payOrder and getOrderBilling do not.
 */
package com.fendatix.evpop.order;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.CarOrderModel;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.CouponModel;
import com.fendatix.base.model.OrderBillingModel;
import com.fendatix.base.model.PayRequestModel;
import com.fendatix.base.model.UserCompanyModel;
import com.fendatix.base.model.UserModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.payment.PaymentView;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderPresenter extends RxBasePresenter<PaymentView> {
    /**
     * Read by all six request methods, and null before onViewAttached.
     */
    private MainService service;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }

    /**
     * <p>
     * 发起操作车辆
     * </p>
     */
    public void submitOperation(HashMap<String, Object> params) {
        getView().showModalLoading();
        // The whole CarOrderModel wrapper goes to showOrder, while cancelOrder below passes only
        // its data to showPaidOrder.
        mSubscriptions.add(service.submitOperation(params).compose(new ResponseTransformer<CommonDataModel<CarOrderModel>>())
                .subscribe(new ResponseSubscriber<CommonDataModel<CarOrderModel>>(getView(), true) {
                    @Override
                    public void onSuccess(CommonDataModel<CarOrderModel> entity) {
                        super.onSuccess(entity);
                        // A null entity leaves the view without any order update.
                        if (entity != null) {
                            getView().showOrder(entity);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        Log.e(TAG, "error:" + e);
                    }
                }));
    }


    /**
     * <p>取消订单</p>
     */
    public void cancelOrder(HashMap<String, Object> params) {
        getView().showModalLoading();
        mSubscriptions
                .add(service.cancelOrder(params).compose(new ResponseTransformer<CommonDataModel<CarOrderModel>>())
                        .subscribe(new ResponseSubscriber<CommonDataModel<CarOrderModel>>(getView(), true) {
                            @Override
                            public void onSuccess(CommonDataModel<CarOrderModel> entity) {
                                super.onSuccess(entity);
                                if (entity != null) {
                                    // entity.data may still be null here, because only the wrapper
                                    // itself is null-checked.
                                    getView().showPaidOrder(entity.data);
                                }
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                super.onFailure(e);
                                Log.e(TAG, "error:" + e);
                            }
                        }));
    }


    /**
     * <p>获取优惠券列表</p>
     */
    public void getCouponList(HashMap<String, Object> params) {
        getView().showModalLoading();
        // Coupons arrive in a list model whose first type parameter is Object, and only
        // entity.list is read from it.
        mSubscriptions.add(service.getCouponList(params).compose(new ResponseTransformer<CommonListDataModel<Object, CouponModel>>())
                .subscribe(new ResponseSubscriber<CommonListDataModel<Object, CouponModel>>(getView(), false) {
                    @Override
                    public void onSuccess(CommonListDataModel<Object, CouponModel> entity) {
                        super.onSuccess(entity);
                        // There are three outcomes. If the list is null, the view gets an empty
                        // list. A non-empty list is passed through. A non-null empty list means
                        // showCoupons is not called at all.
                        ArrayList<CouponModel> list = new ArrayList<CouponModel>();
                        if (entity.list == null) {
                            getView().showCoupons(list);
                        } else {
                            if (entity.list.size() != 0) {
                                getView().showCoupons(entity.list);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        Log.e(TAG, "error:" + e);
                    }
                }));
    }

    /**
     * Starts a payment and gives the whole PayRequestModel wrapper to showPayRequest. No loading
     * is shown first, and a null entity skips the view call. Failures are logged with the
     * exception's toString.
     */
    public void payOrder(HashMap<String, Object> params) {
        mSubscriptions.add(service.payOrder(params).compose(new ResponseTransformer<CommonDataModel<PayRequestModel>>())
                .subscribe(new ResponseSubscriber<CommonDataModel<PayRequestModel>>(getView(), false) {
                    @Override
                    public void onSuccess(CommonDataModel<PayRequestModel> entity) {
                        super.onSuccess(entity);
                        if (entity != null)
                            getView().showPayRequest(entity);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        Log.e(TAG, e.toString());
                    }
                }));
    }

    /**
     * 获取行程费用明细
     */
    public void getOrderBilling(HashMap<String, Object> params) {
        // Makes the same request as OrderBillingPresenter.getOrderBilling, but the data goes to
        // showBilling and no modal loading is shown beforehand.
        mSubscriptions
                .add(service.getOrderBilling(params)
                        .compose(new ResponseTransformer<CommonDataModel<OrderBillingModel>>())
                        .subscribe(new ResponseSubscriber<CommonDataModel<OrderBillingModel>>(getView(), false) {
                            @Override
                            public void onSuccess(CommonDataModel<OrderBillingModel> entity) {
                                super.onSuccess(entity);
                                if (entity != null) {
                                    getView().showBilling(entity.data);
                                }
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                super.onFailure(e);
                                Log.e(TAG, "error:" + e);
                            }
                        }));
    }

    /**
     * Loads the user together with their companies. The list model is typed with UserModel and
     * UserCompanyModel, and the whole model goes to showUserCompanies.
     */
    public void getUserInfo(HashMap<String, Object> params) {
        getView().showModalLoading();
        mSubscriptions.add(service.getUserInfo(params).compose(new ResponseTransformer<CommonListDataModel<UserModel, UserCompanyModel>>())
                .subscribe(new ResponseSubscriber<CommonListDataModel<UserModel, UserCompanyModel>>(getView(), true) {
                    @Override
                    public void onSuccess(CommonListDataModel<UserModel, UserCompanyModel> entity) {
                        super.onSuccess(entity);
                        // Only a NullPointerException thrown during the view call is caught, and
                        // it is logged instead of escaping onSuccess. Any other exception still
                        // propagates.
                        try {
                            getView().showUserCompanies(entity);
                        } catch (NullPointerException e) {
                            Log.e(TAG, "error:" + e);
                        }


                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        Log.e(TAG, "error:" + e);
                    }
                }));
    }

}
