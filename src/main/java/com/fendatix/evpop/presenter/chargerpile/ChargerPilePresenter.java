/*
 * Fetches a page of charger piles and passes the result to a ChargerPileView without any loading
 * dialog. The service is taken from ManagerFactory when the view attaches, and the single request
 * is tracked in mSubscriptions.
 */
package com.fendatix.evpop.presenter.chargerpile;

import com.fendatix.base.data.MainService;
import com.fendatix.base.model.BaseListModel;
import com.fendatix.base.model.ChargerPileListModel;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.common.api.ManagerFactory;
import com.fendatix.common.api.ResponseTransformer;
import com.fendatix.common.base.RxBasePresenter;
import com.fendatix.evpop.subscriber.ResponseSubscriber;
import com.fendatix.evpop.view.charger.ChargerPileView;

import java.util.HashMap;

public class ChargerPilePresenter extends RxBasePresenter<ChargerPileView> {
    private MainService service;

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        service = ManagerFactory.getFactory().getManager(MainService.class);
    }

    public void loadChargerPiles(HashMap<String, Object> params) {
        // The response nests a BaseListModel of ChargerPileListModel inside CommonDataModel, and
        // the view receives that outer wrapper unchanged.
        mSubscriptions.add(service.getChargerPilePage(params)
                .compose(new ResponseTransformer())
                .subscribe(new ResponseSubscriber<CommonDataModel<BaseListModel<ChargerPileListModel>>>(getView(), true) {
                    @Override
                    public void onSuccess(CommonDataModel<BaseListModel<ChargerPileListModel>> model) {
                        super.onSuccess(model);
                        getView().showChargerPiles(model);
                    }

                    // Failure only prints the stack trace after the base handling; nothing is
                    // logged or shown on the view.
                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        e.printStackTrace();
                    }
                }));
    }
}
