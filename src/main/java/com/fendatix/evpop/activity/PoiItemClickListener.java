/*
 * Binds one PoiItem to a click handler that passes that item and the clicked view to
 * AddressSearchActivity.PoiAdapter.sendResult.
 */
package com.fendatix.evpop.activity;

import android.view.View;

import com.amap.api.services.core.PoiItem;

final class PoiItemClickListener implements View.OnClickListener {
  private final PoiItem item;

  private PoiItemClickListener(PoiItem item) {
    this.item = item;
  }

  /**
   * Each view needs its own instance, because the item is fixed when the listener is created.
   */
  public static View.OnClickListener create(PoiItem item) {
    return new PoiItemClickListener(item);
  }

  @Override public void onClick(View view) {
    AddressSearchActivity.PoiAdapter.sendResult(item, view);
  }
}
