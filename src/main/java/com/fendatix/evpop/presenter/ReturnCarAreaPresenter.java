/*
 * Fetches return-car areas under a modal loading dialog and shows them on a ReturnCarAreaView. The
 * response model pairs a LatLngModel with a list of ReturnCarAreaModel. Both outcomes reach the
 * view: success through showReturnCarAreas and failure through showError.
 */
package com.fendatix.evpop.presenter;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.LatLngModel;
import com.fendatix.base.model.ReturnCarAreaModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.ReturnCarAreaView;

import java.util.HashMap;

/**
 * desc: 获取还车区域.
 */

public class ReturnCarAreaPresenter extends RxBasePresenter<ReturnCarAreaView> {
    /**
     * Assigned in onViewAttached, which must run before loadReturnCarArea.
     */
    private MainService service;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }

    public void loadReturnCarArea(HashMap<String, Object> params) {
        // 显示loading对话框
        getView().showModalLoading();
        // 网络请求，获取还车区域数据
        mSubscriptions.add(service.getReturnCarArea(params)
                .compose(new ResponseTransformer())
                .subscribe(new ResponseSubscriber<CommonListDataModel<LatLngModel,ReturnCarAreaModel>>(getView(),true) {
                    @Override
                    public void onSuccess(CommonListDataModel<LatLngModel,ReturnCarAreaModel> model) {
                        super.onSuccess(model);
                        // 显示还车区域数据
                        getView().showReturnCarAreas(model);
                    }

                    // Unlike most presenters here, the error is forwarded to the view after the
                    // base handling and the stack trace, so the screen can react to it instead of
                    // only logging it.
                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        e.printStackTrace();
                        getView().showError(e);
                    }
                }));
    }
}
