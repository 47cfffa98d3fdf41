/*
 * Binds each BillingDetailModel to one row by writing three of its fields into fixed text views.
 * BaseQuickAdapter calls convert for each row it binds.
 */
package com.fendatix.evpop.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fendatix.base.model.BillingDetailModel
import com.fendatix.base.support.utils.TextUtils
import com.fendatix.evpop.R

/**
 * One row of the money movements: how it was paid, when, and the amount.
 */
class BillingDetailListAdapter(layoutResId: Int, data: MutableList<BillingDetailModel>?) : BaseQuickAdapter<BillingDetailModel, BaseViewHolder>(layoutResId, data) {
    /**
     * item may be null, and the safe calls then pass null to TextUtils.getText, so each text shows
     * whatever that returns for null.
     */
    override fun convert(helper: BaseViewHolder, item: BillingDetailModel?) {
        helper.setText(R.id.id_txt_billing_item_type, TextUtils.getText(item?.type))
        helper.setText(R.id.id_txt_billing_item_time, TextUtils.getText(item?.add_time))
        helper.setText(R.id.id_txt_billing_item_amount, TextUtils.getText(item?.amout))
    }
}
