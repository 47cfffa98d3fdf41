/*
 * Shows a one-level list of strings in an AlertDialog and reports the tapped index. The Builder
 * captures the context, listener and title, and setPicker copies the options. show builds a fresh
 * ListView and dialog on each call from the current options. Tapping a row dismisses the dialog
 * before calling the listener; the cancel button only closes it.
 */
package com.fendatix.base.widget.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项选择框：对话框中列出选项，点选一项后关闭对话框并回调
 * OnOptionsSelectListener.onOptionsSelect(下标, 0, 0, 被点的行)
 */
public class OptionsPickerView {

    private final Context context;
    private final OnOptionsSelectListener optionsSelectListener;
    private final String titleText;
    private final List<String> optionsItems = new ArrayList<>();
    /**
     * Assigned in show before any row can be tapped, so the row click handler can dismiss it.
     */
    private AlertDialog dialog;

    private OptionsPickerView(Builder builder) {
        this.context = builder.context;
        this.optionsSelectListener = builder.optionsSelectListener;
        this.titleText = builder.titleText;
    }

    /**
     * 设置（一级）选项
     */
    public void setPicker(List<String> optionsItems) {
        // Copies into its own list, so later changes to the caller's list have no effect; null
        // leaves the picker empty.
        this.optionsItems.clear();
        if (optionsItems != null) {
            this.optionsItems.addAll(optionsItems);
        }
    }

    public void show() {
        ListView listView = new ListView(context);
        // Each string is shown with the platform one-line row layout; an empty list gives a dialog
        // with only the title and the cancel button.
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, optionsItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                if (optionsSelectListener != null) {
                    // Only position carries meaning; the second and third arguments are always 0.
                    optionsSelectListener.onOptionsSelect(position, 0, 0, view);
                }
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setTitle(titleText)
                .setView(listView)
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
    }

    public static class Builder {

        private final Context context;
        private final OnOptionsSelectListener optionsSelectListener;
        private String titleText;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.optionsSelectListener = listener;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    /**
     * options1 为所选项在 setPicker 列表中的下标；只有一级选项，option2、options3 恒为 0
     */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }
}
