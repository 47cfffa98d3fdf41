/*
 * Renders car orders as rows for a BaseQuickAdapter, which calls convert for each item it
 * displays; convert forwards to bindItem, which sets title, time detail and status with the same
 * rules as the current-order list. There is no null check on the order, so every field is read
 * through safe calls.
 */
package com.fendatix.evpop.adapter

import com.fendatix.base.model.CarOrderModel
import com.fendatix.base.support.helper.OrderStatusHelper
import com.fendatix.base.support.utils.TextUtils
import com.fendatix.common.utils.java.DateTimeUtils
import com.fendatix.evpop.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class HistoryOrderListAdapterkt(layoutResId: Int, data: MutableList<CarOrderModel>?) : BaseQuickAdapter<CarOrderModel, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: CarOrderModel?) {
        bindItem(helper,item)
    }
    protected fun bindItem(holder: BaseViewHolder, model:CarOrderModel?){
        holder.setText(R.id.id_txt_title, TextUtils.getText(model?.car_no+" "+model?.car_model))
        // Status "4" or "2" selects the take–return range, e.g. status "2" gives take time, "-",
        // return time; any other status shows only the start time.
        val started = model?.status == "4"
        if (model?.status == "2" || started) {
            holder.setText(R.id.id_txt_detail, TextUtils.getText(DateTimeUtils.getTimeInfo(model?.take_time) + "-" + DateTimeUtils.getTimeInfo(model?.ret_time)))
        } else {
            holder.setText(R.id.id_txt_detail, TextUtils.getText(DateTimeUtils.getTimeInfo(model?.start_time)))
        }

        val orderStatus = OrderStatusHelper.getTextByOrderStatus(model?.status)
        val payment = OrderStatusHelper.getTextByPayment(model?.payment)

        // An order labelled "已完成" whose payment label is not "已支付" shows the payment label instead
        // of the order label.
        if (orderStatus == "已完成" && payment != "已支付") {
            holder.setText(R.id.id_txt_status, payment)
        } else {
            holder.setText(R.id.id_txt_status, orderStatus)
        }
    }
}
