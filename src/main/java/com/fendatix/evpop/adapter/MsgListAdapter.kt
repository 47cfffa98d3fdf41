/*
 * Binds messages to list rows through SuperAdapter's onBind and bindItem, first colouring the
 * action and time texts by the message's status and then setting title and send time. The context
 * is kept as a property and also passed to the superclass.
 */
package com.fendatix.evpop.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.Log
import com.fendatix.base.model.MsgModel
import com.fendatix.base.support.utils.TextUtils
import com.fendatix.common.adapter.SuperAdapter
import com.fendatix.common.adapter.internal.SuperViewHolder
import com.fendatix.evpop.R

/**
 * 消息列表适配器
 */
class MsgListAdapter(val mContext:Context?,items: MutableList<MsgModel>?, layoutResId: Int) : SuperAdapter<MsgModel> (mContext, items, layoutResId) {
    init {
        Log.e("MsgListAdapter", "items:"+items)
    }
    override fun onBind(holder: SuperViewHolder, viewType: Int, layoutPosition: Int, item: MsgModel?) {
        bindItem(holder,viewType,layoutPosition,item)
    }
    fun bindItem(holder: SuperViewHolder, viewType: Int, layoutPosition: Int, model: MsgModel?){
        if (model != null) {
            // Status "1" paints both texts gray and "0" paints them black; any other status sets
            // no colour, so the row keeps whatever colour its view holder already carries.
            if(model.status == "1"){
                holder.setTextColor(R.id.id_list_item_user_action, ContextCompat.getColor(context, R.color.gray));
                holder.setTextColor(R.id.id_list_item_user_time, ContextCompat.getColor(context, R.color.gray));
            }else if(model.status == "0"){
                holder.setTextColor(R.id.id_list_item_user_action, ContextCompat.getColor(context, R.color.black));
                holder.setTextColor(R.id.id_list_item_user_time, ContextCompat.getColor(context, R.color.black));
            }
            // Title and send time are written for every non-null message, whatever its status.
            holder.setText(R.id.id_list_item_user_action, TextUtils.getText(model.title))//标题
            holder.setText(R.id.id_list_item_user_time, TextUtils.getText(model.send_time))//发送时间
        }
    }
}
