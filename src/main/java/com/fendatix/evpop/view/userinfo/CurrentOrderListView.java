package com.fendatix.evpop.view.userinfo;

import com.fendatix.base.model.CarOrderModel;
import com.fendatix.common.base.lcee.RxLceeView;

/**
 * 车辆改善列表
 *
 */
public interface CurrentOrderListView extends RxLceeView<CarOrderModel> {
}
