/*
 * Sends invoice upload parameters to MainService and reports the result to an InvoiceView.
 * MainService is fetched from ManagerFactory when a view attaches, so uploadInvoice must run after
 * onViewAttached. The request's subscription goes into mSubscriptions. ResponseSubscriber
 * callbacks send success to the view and failures to the log.
 */
package com.fendatix.evpop.invoice;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.base.model.InvoiceModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.invoice.InvoiceView;

import java.util.HashMap;

public class InvoiceUploadPresenter extends RxBasePresenter<InvoiceView> {
    /**
     * Assigned only in onViewAttached, so it stays null until a view has attached.
     */
    private MainService service;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }


    /**
     * <p>上传发票</p>
     */
    public void uploadInvoice(HashMap<String, Object> params) {
        // No modal loading is shown before this request, unlike the SMS and order calls, and
        // params are passed to the service unchanged.
        mSubscriptions.add(service.uploadInvoice(params).compose(new ResponseTransformer<CommonDataModel<InvoiceModel>>())
                .subscribe(new ResponseSubscriber<CommonDataModel<InvoiceModel>>(getView(), false) {
                    @Override
                    public void onSuccess(CommonDataModel<InvoiceModel> entity) {
                        super.onSuccess(entity);
                        // A null entity leaves the view unchanged. Otherwise the whole wrapper
                        // goes to onSubmitSuccess, not just its data.
                        if (entity != null) {
                            getView().onSubmitSuccess(entity);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        // Apart from super.onFailure, the failure is only logged, and no
                        // InvoiceView method is called.
                        Log.e(TAG, "error" + e);
                    }
                }));
    }
}
