/*
 * Callback for a paged car list response, plus a separate one-argument showError for failures.
 */
package com.fendatix.evpop.view.car;

import com.fendatix.base.model.CarModel;
import com.fendatix.base.model.CommonListPageDataModel;
import com.fendatix.common.base.RxBaseView;

public interface CarView extends RxBaseView {
    void showCars(CommonListPageDataModel<Object, CarModel> data);

    void showError(Throwable t);
}
