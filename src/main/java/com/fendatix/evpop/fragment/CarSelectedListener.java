/*
 * Adapts SnappingRecyclerView's selection callback to a plain call on HomeDragFragment, passing
 * the view and position exactly as received.
 */
package com.fendatix.evpop.fragment;

import android.view.View;

import com.fendatix.base.widget.snappingrecyclerview.SnappingRecyclerView;

/**
 * Forwards the snapped car position to the fragment, which ignores position -1.
 */
final class CarSelectedListener implements SnappingRecyclerView.OnViewSelectedListener {
  private final HomeDragFragment fragment;

  private CarSelectedListener(HomeDragFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onSelected(View view, int position) {
    fragment.onCarSelected(view, position);
  }

  /**
   * Each call returns a new listener holding the fragment.
   */
  public static SnappingRecyclerView.OnViewSelectedListener create(HomeDragFragment fragment) {
    return new CarSelectedListener(fragment);
  }
}
