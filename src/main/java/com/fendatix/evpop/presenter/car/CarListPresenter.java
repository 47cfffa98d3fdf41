/*
 * Requests a page of cars and shows them on a CarView with no loading dialog, and can cancel the
 * latest request. The paged CommonListPageDataModel carries the CarModel entries, and failures
 * reach the view through showError. The subscription is kept both in a field and in mSubscriptions
 * so that cancelCarListRequest can stop it.
 */
package com.fendatix.evpop.presenter.car;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.CarModel;
import com.fendatix.base.model.CommonListPageDataModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.car.CarView;

import rx.Subscription;

import java.util.HashMap;

public class CarListPresenter extends RxBasePresenter<CarView> {
    private MainService service;
    /**
     * Holds only the most recent loadCarList request; earlier ones stay in mSubscriptions but can
     * no longer be stopped through cancelCarListRequest.
     */
    private Subscription subscription;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }

    public void loadCarList(HashMap<String, Object> params) {
        // 网络请求，获取车辆数据
        subscription = service.getCarList(params)
                .compose(new ResponseTransformer())
                .subscribe(new ResponseSubscriber<CommonListPageDataModel<Object, CarModel>>(getView(), true) {
                    @Override
                    public void onSuccess(CommonListPageDataModel<Object, CarModel> model) {
                        super.onSuccess(model);
                        Log.e(CarListPresenter.TAG, "success:" + model.toString());
                        // 显示车辆数据
                        getView().showCars(model);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        getView().showError(e);
                        Log.e(CarListPresenter.TAG, "error:" + e);
                    }
                });
        // 加入订阅集合，统一管理
        mSubscriptions.add(subscription);
    }

    // 取消车辆请求
    public void cancelCarListRequest() {
        // Guards against cancelling before any load or cancelling twice; the request is then
        // removed from mSubscriptions too.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            mSubscriptions.remove(subscription);
        }
    }
}
