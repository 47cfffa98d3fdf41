/*
 * Binds coupon records to list rows through SuperAdapter, whose onBind hands each item to
 * bindItem, which fills the title, description, type, amount and expiry views of the row layout.
 */
package com.fendatix.evpop.adapter

import android.content.Context
import android.util.Log
import com.fendatix.base.model.CouponModel
import com.fendatix.base.support.utils.TextUtils
import com.fendatix.common.adapter.SuperAdapter
import com.fendatix.common.adapter.internal.SuperViewHolder
import com.fendatix.evpop.R

/**
 * 优惠券列表适配器
 */
class CouponListAdapter(context: Context?, items: List<CouponModel>?, layoutResId: Int) : SuperAdapter<CouponModel>(context, items, layoutResId) {
    /**
     * Stores the context in the inherited mContext field and logs the supplied list at error
     * level.
     */
    init {
        mContext = context
        Log.e("CouponListAdapter", "items:"+items)
    }
    override fun onBind(holder: SuperViewHolder, viewType: Int, layoutPosition: Int, item: CouponModel?) {
        bindItem(holder,viewType,layoutPosition,item)
    }
    fun bindItem(holder: SuperViewHolder, viewType: Int, layoutPosition: Int, model: CouponModel?){
        // Title, description and type are written only when non-null, while amount and end time
        // are always written; an amount of 20 shows as "¥：20" and the end time is followed by
        // "截止".
        if(model!=null){
            if(model.title!=null)holder.setText(R.id.id_txt_coupon_title, TextUtils.getText(model.title))//标题
            if(model.desc!=null)holder.setText(R.id.id_txt_coupon_content, model.desc)//内容
            if(model.type!=null)holder.setText(R.id.id_txt_coupon_type, TextUtils.getText(model.type))//类型
            holder.setText(R.id.id_txt_coupon_amount, TextUtils.getText("¥："+model.amount))//金额
            holder.setText(R.id.id_txt_coupon_endTime, TextUtils.getText("${model.end_time}截止"))//优惠券有效期
        }
    }
}
