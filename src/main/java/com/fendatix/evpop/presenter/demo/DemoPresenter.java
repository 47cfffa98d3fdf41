/*
 * Calls three demo endpoints and only logs what they return; no view method is ever called. Unlike
 * the other presenters, it subscribes with a plain RxJava Subscriber instead of ResponseSubscriber
 * and applies no ResponseTransformer step. Each chain therefore sets its own threads: the request
 * runs on the io scheduler and results arrive on the Android main thread. Every subscription is
 * still added to mSubscriptions, and onViewAttached must set the service before any load call.
 */
package com.fendatix.evpop.presenter.demo;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.BaseListModel;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.DemoModel;
import com.fendatix.base.model.DemoModel2;
import com.fendatix.base.model.OutletsModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.view.basic.BasicView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import java.util.HashMap;

public class DemoPresenter extends RxBasePresenter<BasicView> {
    private MainService service;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }

    public void loadDemo(HashMap<String, Object> params) {
        // The request parameters are logged before the call, using the map's toString.
        Log.e("Demo", "demoApi:" + params);
        // subscribeOn moves the network work off the caller's thread. Without observeOn, the
        // callbacks would run on an io thread.
        mSubscriptions.add(service.demoApi(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DemoModel>() {
                    @Override
                    public void onNext(DemoModel demoModel) {
                        handleDemo(demoModel);
                    }

                    @Override
                    public void onCompleted() {
                        Log.e("Demo", "onCompleted");
                    }

                    // An error ends the stream and is only logged; nothing retries, and
                    // onCompleted is not called afterwards.
                    @Override
                    public void onError(Throwable e) {
                        Log.e("Demo", "onError:" + e);
                    }

                    // A public helper on the anonymous subscriber that logs the model; only onNext
                    // calls it.
                    public void handleDemo(DemoModel model) {
                        Log.e("Demo", "onNext:" + model.toString());
                    }
                }));
    }

    public void loadDemo2(HashMap<String, Object> params) {
        Log.e("Demo", "demoApi:" + params);
        // Same pipeline as loadDemo, differing only in the endpoint and in DemoModel2 as the
        // result type.
        mSubscriptions.add(service.demoApi2(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DemoModel2>() {
                    @Override
                    public void onNext(DemoModel2 demoModel) {
                        handleDemo2(demoModel);
                    }

                    @Override
                    public void onCompleted() {
                        Log.e("Demo", "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("Demo", "onError:" + e);
                    }

                    public void handleDemo2(DemoModel2 model) {
                        Log.e("Demo", "onNext:" + model.toString());
                    }
                }));
    }

    public void loadDemo3(HashMap<String, Object> params) {
        Log.e("Demo", "demoApi:" + params);
        // The result has the same nested CommonDataModel of BaseListModel shape used for charger
        // piles, here holding OutletsModel entries. It is not passed through ResponseTransformer
        // before reaching onNext.
        mSubscriptions.add(service.demoApi3(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommonDataModel<BaseListModel<OutletsModel>>>() {
                    @Override
                    public void onNext(CommonDataModel<BaseListModel<OutletsModel>> model) {
                        handleDemo3(model);
                    }

                    @Override
                    public void onCompleted() {
                        Log.e("Demo", "onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("Demo", "onError:" + e);
                    }

                    public void handleDemo3(CommonDataModel<BaseListModel<OutletsModel>> model) {
                        Log.e("Demo", "onNext:" + model.toString());
                    }
                }));
    }
}
