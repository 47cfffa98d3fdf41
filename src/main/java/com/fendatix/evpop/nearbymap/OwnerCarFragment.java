/*
 * Builds its whole view in code as one centred TextView with a fixed title, with no layout
 * resource and no saved state read.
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
 * The car-owner area's "我的爱车" tab (the owner's car); it shows its title only.
 */
public class OwnerCarFragment extends Fragment {

    /**
     * Each call returns a new instance with no arguments set.
     */
    public static OwnerCarFragment getInstance() {
        return new OwnerCarFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // container is not used and nothing is attached here, because the returned view is
        // attached by the fragment manager.
        TextView title = new TextView(inflater.getContext());
        title.setGravity(Gravity.CENTER);
        title.setText("我的爱车");
        return title;
    }
}
