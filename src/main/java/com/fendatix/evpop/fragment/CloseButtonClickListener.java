/*
 * Bridges a close-button click to HomeDragFragment.hideSlidingLayout with the clicked view, and
 * keeps the fragment reachable while the button holds the listener.
 */
package com.fendatix.evpop.fragment;

import android.view.View;

/**
 * Forwards close-button clicks to the fragment, which collapses the home activity's bottom panel.
 */
final class CloseButtonClickListener implements View.OnClickListener {
  private final HomeDragFragment fragment;

  private CloseButtonClickListener(HomeDragFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.hideSlidingLayout(view);
  }

  public static View.OnClickListener create(HomeDragFragment fragment) {
    return new CloseButtonClickListener(fragment);
  }
}
