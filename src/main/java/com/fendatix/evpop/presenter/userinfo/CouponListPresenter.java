/*
 * Loads the user's coupon list into a CouponListView and redeems gift codes. getCouponList shows
 * the view's loading state for the given refresh mode, then on success shows content, sets the
 * rows and fixes the page count. giftCodeExchange sends a code and hands the reply to
 * giftCodeExchangeSuccess. Both rely on service, which onViewAttached sets, and both add their
 * subscriptions to mSubscriptions.
 */
package com.fendatix.evpop.presenter.userinfo;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.CouponModel;
import com.fendatix.base.model.NormalResponseModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.userinfo.CouponListView;

import java.util.HashMap;
import java.util.List;

/**
 * 优惠券
 */
public class CouponListPresenter extends RxBasePresenter<CouponListView> {
    private MainService service;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }


    /**
     * <p>
     * 优惠券列表
     * </p>
     */
    public void getCouponList(final boolean pullToRefresh, HashMap<String, Object> params) {
        // pullToRefresh is passed both to showLoading and to the subscriber, so a single request
        // keeps one refresh mode from start to finish.
        getView().showLoading(pullToRefresh);
        mSubscriptions.add(service.getCouponList(params)
                .compose(new ResponseTransformer<CommonListDataModel<Object, CouponModel>>())
                .subscribe(new ResponseSubscriber<CommonListDataModel<Object, CouponModel>>(getView(), pullToRefresh) {
                    @Override
                    public void onSuccess(CommonListDataModel<Object, CouponModel> entity) {
                        super.onSuccess(entity);
                        Log.e(TAG, "success:"+entity.toString() + entity.list);
                        // entity.list may be null, e.g. for a user with no coupons; setData then
                        // leaves the rows as they are.
                        final List<CouponModel> list = entity.list;
                        // The view may have detached while the request ran, so the three view
                        // calls below are made only while it is still attached.
                        if (isViewAttached()) {
                            getView().showContent();
                            getView().setData(list);
                            // For this list the total page count is always 0, whatever the list size.
                            getView().setTotalPage(0);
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
     * <p>兑换优惠码</p>
     */
    public void giftCodeExchange(HashMap<String, Object> params) {
        // No loading state is shown for a redemption, and a null entity skips the success
        // callback.
        mSubscriptions
                .add(service.giftCodeExchange(params)
                        .compose(new ResponseTransformer<CommonDataModel<NormalResponseModel>>())
                        .subscribe(new ResponseSubscriber<CommonDataModel<NormalResponseModel>>(getView(), false) {
                            @Override
                            public void onSuccess(CommonDataModel<NormalResponseModel> entity) {
                                super.onSuccess(entity);
                                if (entity != null) {
                                    getView().giftCodeExchangeSuccess(entity);
                                }
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                // super.onFailure is not called here, so this log line is the only
                                // handling of the error. The tag is the view's simple class name,
                                // which requires getView() to be non-null at this point.
                                Log.e("" + getView().getClass().getSimpleName(), "error:" + e.toString());
                            }
                        }));
    }
}
