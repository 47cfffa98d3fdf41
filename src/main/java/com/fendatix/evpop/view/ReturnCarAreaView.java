/*
 * Callback for a return-car area list response; its one-argument showError is never called by
 * ResponseSubscriber itself.
 */
package com.fendatix.evpop.view;

import com.fendatix.base.model.CommonListDataModel;
import com.fendatix.base.model.LatLngModel;
import com.fendatix.base.model.ReturnCarAreaModel;
import com.fendatix.common.base.RxBaseView;

public interface ReturnCarAreaView extends RxBaseView {
    void showReturnCarAreas(CommonListDataModel<LatLngModel, ReturnCarAreaModel> data);

    void showError(Throwable t);
}
