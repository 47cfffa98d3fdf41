/*
 * Fills invoice list rows from InvoiceListModel with the money amount after a ¥ prefix, the title,
 * and a status label from OrderStatus.getInvoiceStatusText. Both constructors hand the data
 * straight to SuperAdapter, and onBind only delegates to bindInvoice.
 */
package com.fendatix.evpop.adapter;

import android.content.Context;

import com.fendatix.base.model.InvoiceListModel;
import com.fendatix.base.support.utils.TextUtils;
import com.fendatix.common.adapter.IMulItemViewType;
import com.fendatix.common.adapter.SuperAdapter;
import com.fendatix.common.adapter.internal.SuperViewHolder;
import com.fendatix.evpop.R;
import com.fendatix.evpop.app.OrderStatus;

import java.text.MessageFormat;
import java.util.List;

public class InvoiceListAdapter extends SuperAdapter<InvoiceListModel> {

    private Context context;

    public InvoiceListAdapter(Context context, List<InvoiceListModel> data, int layoutResId) {
        super(context, data, layoutResId);
        this.context = context;
    }

    /**
     * Lets IMulItemViewType pick a row layout per item instead of using one fixed layout id.
     */
    public InvoiceListAdapter(Context context, List<InvoiceListModel> data, IMulItemViewType mulItemViewType) {
        super(context, data, mulItemViewType);
    }

    @Override
    public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, InvoiceListModel item) {
        bindInvoice(holder, viewType, layoutPosition, item);
    }

    public void bindInvoice(SuperViewHolder holder, int viewType, int layoutPosition, InvoiceListModel model){
        // A null model leaves every view in the row untouched.
        if (model != null) {
            // MessageFormat puts the text getText returns for model.money in place of {0}, right
            // after the fixed ¥： prefix.
            holder.setText(R.id.id_txt_invoice_list_item_money, MessageFormat.format("¥：{0}", TextUtils.getText(model.money)));
            holder.setText(R.id.id_txt_invoice_list_item_name, TextUtils.getText(model.title));
            holder.setText(R.id.id_txt_invoice_list_item_status, TextUtils.getText(OrderStatus.getInvoiceStatusText(model.status)));
        }
    }
}
