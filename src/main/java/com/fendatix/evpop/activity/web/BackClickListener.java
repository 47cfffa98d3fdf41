/*
 * Forwards clicks on a view to BaseWebActivity.onBackClick, so the activity's toolbar back button
 * gets a listener through the static create factory while the constructor stays private.
 */
package com.fendatix.evpop.activity.web;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private final BaseWebActivity activity;

    private BackClickListener(BaseWebActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(BaseWebActivity activity) {
        return new BackClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.onBackClick(view);
    }
}
