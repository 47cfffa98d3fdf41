/*
 * Callback receiving charger piles as a BaseListModel of ChargerPileListModel nested inside a
 * CommonDataModel response.
 */
package com.fendatix.evpop.view.charger;

import com.fendatix.base.model.BaseListModel;
import com.fendatix.base.model.ChargerPileListModel;
import com.fendatix.base.model.CommonDataModel;
import com.fendatix.common.base.RxBaseView;

public interface ChargerPileView extends RxBaseView {
    void showChargerPiles(CommonDataModel<BaseListModel<ChargerPileListModel>> data);
}
