/*
 * Creates its entire view programmatically: a single centred TextView with a fixed title, with no
 * layout inflation and no saved state used.
 */
package com.fendatix.evpop.nearbymap;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The car-owner area's "我的收益" tab (the owner's income); it shows its title only.
 */
public class OwnerIncomeFragment extends Fragment {

    /**
     * Returns a fresh fragment with no argument Bundle on every call.
     */
    public static OwnerIncomeFragment getInstance() {
        return new OwnerIncomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is not added to container here, because the fragment manager attaches whatever
        // onCreateView returns.
        TextView title = new TextView(inflater.getContext());
        title.setGravity(Gravity.CENTER);
        title.setText("我的收益");
        return title;
    }
}
