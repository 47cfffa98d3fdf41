/*
 * Binds car orders to list rows: SuperAdapter's onBind passes each order to bindItem, which writes
 * a title from plate and model, a time detail chosen by status, and a status label from
 * OrderStatusHelper. textOrUnknown supplies the unkown string resource when a text is null or
 * empty, reading resources from the mContext set in init, so init must run before any binding.
 */
package com.fendatix.evpop.adapter

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.fendatix.base.model.CarOrderModel
import com.fendatix.base.support.helper.OrderStatusHelper
import com.fendatix.common.adapter.SuperAdapter
import com.fendatix.common.adapter.internal.SuperViewHolder
import com.fendatix.common.utils.java.DateTimeUtils
import com.fendatix.evpop.R

/**
 *  当前订单列表适配器
 */
class CurrentOrderListAdapter(context: Context, items: List<CarOrderModel>?, layoutResId: Int) : SuperAdapter<CarOrderModel> (context, items, layoutResId) {
    init {
        mContext = context
        Log.e("CouponListAdapter", "items:"+items)
    }
    override fun onBind(holder: SuperViewHolder, viewType: Int, layoutPosition: Int, item: CarOrderModel?) {
        bindItem(holder,viewType,layoutPosition,item)
    }
    fun bindItem(holder: SuperViewHolder, viewType: Int, layoutPosition: Int, model: CarOrderModel?){
        if (model != null) {
            holder.setText(R.id.id_txt_title, textOrUnknown(model.car_no + " " + model.car_model))

            // Status "4" or "2" shows the take and return times joined by "-"; every other status
            // shows only the start time.
            if (model.status == "4" || model.status == "2") {
                holder.setText(R.id.id_txt_detail, textOrUnknown(DateTimeUtils.getTimeInfo(model.take_time) + "-" + DateTimeUtils.getTimeInfo(model.ret_time)))
            } else {
                holder.setText(R.id.id_txt_detail, textOrUnknown(DateTimeUtils.getTimeInfo(model.start_time)))
            }

            val orderStatus = OrderStatusHelper.getTextByOrderStatus(model.status)
            val payment = OrderStatusHelper.getTextByPayment(model.payment)

            // When the order label is "已完成" and the payment label is anything but "已支付", the
            // payment label is shown in place of the order status.
            if (orderStatus == "已完成" && payment != "已支付") {
                holder.setText(R.id.id_txt_status, payment)
            } else {
                holder.setText(R.id.id_txt_status, orderStatus)
            }
        }
    }
    private fun textOrUnknown(text: String?): String? {
        var value = text
        if (TextUtils.isEmpty(value)) {
            value = mContext.resources.getString(R.string.unkown)
        }
        return value
    }
}
