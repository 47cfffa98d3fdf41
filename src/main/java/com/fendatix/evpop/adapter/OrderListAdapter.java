/*
 * Binds CarOrderModel rows with a title made of car number and model, a time line, and a status
 * label. The time line depends on model.status. The label comes from OrderStatusHelper's text for
 * model.status and for model.payment.
 */
package com.fendatix.evpop.adapter;

import android.content.Context;

import com.fendatix.base.model.CarOrderModel;
import com.fendatix.base.support.helper.OrderStatusHelper;
import com.fendatix.base.support.utils.TextUtils;
import com.fendatix.common.adapter.SuperAdapter;
import com.fendatix.common.adapter.internal.SuperViewHolder;
import com.fendatix.common.utils.java.DateTimeUtils;
import com.fendatix.evpop.R;

import java.util.List;

public class OrderListAdapter extends SuperAdapter<CarOrderModel> {
	private Context context;

	public OrderListAdapter(Context context, List<CarOrderModel> data, int layoutResId) {
		super(context, data, layoutResId);
		this.context = context;
	}

	@Override
	public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, CarOrderModel item) {
		bindOrder(holder, viewType, layoutPosition, item);
	}

	public void bindOrder(SuperViewHolder holder, int viewType, int layoutPosition, CarOrderModel model) {
		if (model != null) {
			holder.setText(R.id.id_txt_title, TextUtils.getText(model.car_no + " " + model.car_model));
			// Codes "4" and "2" (completed and returned in OrderStatus) show the take-to-return
			// span; any other code shows only start_time. model.status must not be null here.
			if (model.status.equals("4") | model.status.equals("2")) {
				holder.setText(R.id.id_txt_detail, TextUtils.getText(DateTimeUtils.getTimeInfo(model.take_time) + "-" + DateTimeUtils.getTimeInfo(model.ret_time)));
			} else {
				holder.setText(R.id.id_txt_detail, TextUtils.getText(DateTimeUtils.getTimeInfo(model.start_time)));
			}
			String status_txt = OrderStatusHelper.getTextByOrderStatus(model.status);
			String payment_txt = OrderStatusHelper.getTextByPayment(model.payment);

			// A completed order whose payment text is not the paid text shows the payment text
			// instead of the status; this hinges on the exact strings OrderStatusHelper returns.
			if (status_txt.equals("已完成") && !payment_txt.equals("已支付")) {
				holder.setText(R.id.id_txt_status, payment_txt);
			} else {
				holder.setText(R.id.id_txt_status, status_txt);
			}
		}
	}
}
