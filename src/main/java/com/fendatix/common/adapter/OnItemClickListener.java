/*
 * Receives clicks on adapter rows, with the row's view type and its adapter position.
 */
package com.fendatix.common.adapter;

import android.view.View;

public interface OnItemClickListener {

    /**
     * @param position the adapter position of the clicked row
     */
    void onItemClick(View itemView, int viewType, int position);
}
