/*
 * Loads the user's invoice records page by page into an InvoiceListView. getInvoiceList shows
 * loading for the requested refresh mode and fetches from MainService. On success it shows
 * content, sets the rows and sets the total page count, while failures are logged and shown on the
 * view. service comes from ManagerFactory in onViewAttached, so the request needs a view attached
 * first.
 */
package com.fendatix.evpop.presenter.userinfo;

import android.util.Log;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.CommonListPageDataModel;
import com.fendatix.base.model.InvoiceListModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.userinfo.InvoiceListView;

import java.util.HashMap;
import java.util.List;

public class InvoiceListPresenter extends RxBasePresenter<InvoiceListView> {
    private MainService service;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }


    /**
     * <p>获取发票记录</p>
     */
    public void getInvoiceList(final boolean pullToRefresh, HashMap<String, Object> params) {
        // The same pullToRefresh flag drives showLoading, the subscriber and showError, so a
        // single request keeps one refresh mode throughout.
        getView().showLoading(pullToRefresh);
        mSubscriptions
                .add(service.getInvoiceList(params)
                        .compose(new ResponseTransformer<CommonListPageDataModel<Object, InvoiceListModel>>())
                        .subscribe(new ResponseSubscriber<CommonListPageDataModel<Object, InvoiceListModel>>(getView(), pullToRefresh) {
                            // Example: a reply with three invoices and pageInfo.total of 5 shows
                            // those three rows and sets the total page count to 5.
                            @Override
                            public void onSuccess(CommonListPageDataModel<Object, InvoiceListModel> entity) {
                                super.onSuccess(entity);
                                // entity.list may be null when there are no invoices; setData then
                                // leaves the rows as they are.
                                Log.e(TAG, "success:" + entity.toString() + entity.list);
                                List<InvoiceListModel> list = entity.list;
                                // The view may have detached while the request ran, so it is
                                // updated only while it is still attached.
                                if (isViewAttached()) {
                                    getView().showContent();
                                    getView().setData(list);
                                    // As in HistoryOrderPresenter, a missing pageInfo gives 0.
                                    getView().setTotalPage(entity.pageInfo == null ? 0 : entity.pageInfo.total);
                                }
                            }


                            @Override
                            public void onFailure(Throwable e) {
                                super.onFailure(e);
                                Log.e(TAG, "error:" + e);
                                // Errors reach the view only while it is attached, with the
                                // pullToRefresh the request started with.
                                if (isViewAttached()) { getView().showError(e,pullToRefresh);}
                            }
                        }));
    }

}
