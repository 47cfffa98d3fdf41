/*
 * Fetches the current user's car orders and feeds them to the list view. Loading is shown with the
 * caller's pullToRefresh flag, ResponseTransformer unwraps the reply, and the ResponseSubscriber
 * callbacks turn it into content or an error. MainService is looked up only when the view
 * attaches, and each request's subscription joins the inherited mSubscriptions.
 */
package com.fendatix.evpop.presenter.userinfo;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.CarOrderModel;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.userinfo.CurrentOrderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 获取当前用户的订单
 */
public class CurrentOrderListPresenter extends RxBasePresenter<CurrentOrderListView> {

    private MainService service;
    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        // service is only assigned here, so getCurrentOrderList must follow attachment.
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }

    /**
     * <p>获得用户当前的订单列表</p>
     */
    public void getCurrentOrderList(final boolean pullToRefresh, HashMap<String, Object> params) {
        // getView() is called here with no attachment check, so this method must run while the
        // view is attached.
        getView().showLoading(pullToRefresh);
        mSubscriptions
                .add(service.getCurrentOrderList(params)
                        .compose(new ResponseTransformer<CommonListDataModel<Object, CarOrderModel>>())
                        .subscribe(new ResponseSubscriber<CommonListDataModel<Object, CarOrderModel>>(getView(), pullToRefresh) {
                            @Override
                            public void onSuccess(CommonListDataModel<Object, CarOrderModel> entity) {
                                super.onSuccess(entity);
                                Log.e(TAG, "success:"+entity.toString() + entity.list);
                                List<CarOrderModel> list;
                                // A null list becomes an empty one, so setData never receives
                                // null.
                                if (entity.list == null){
                                    list = new ArrayList<>();
                                } else {
                                    list = entity.list;
                                }
                                // The view is skipped when the response lands after it has
                                // detached.
                                if (isViewAttached()) {
                                    // showContent comes before setData, so the view leaves its
                                    // loading state before the rows arrive.
                                    getView().showContent();
                                    getView().setData(list);
                                    // The total page count is always 0 here, regardless of the list size.
                                    getView().setTotalPage(0);
                                }
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                super.onFailure(e);
                                Log.e(TAG, "error:" + e.toString());
                                // Errors reach the view only while it is attached, with the same
                                // pullToRefresh the request started with.
                                if (isViewAttached()) {   getView().showError(e,pullToRefresh);  }
                            }
                        }));
    }


}
