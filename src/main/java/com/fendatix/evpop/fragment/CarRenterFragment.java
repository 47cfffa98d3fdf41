/*
 * A lazily created, shared fragment that only supplies its layout, with no event-bus binding and
 * no presenter.
 */
package com.fendatix.evpop.fragment;

import android.os.Bundle;

import com.fendatix.base.fragment.DkBaseFragment;
import com.fendatix.common.base.BasePresenter;
import com.fendatix.evpop.R;

public class CarRenterFragment extends DkBaseFragment {
    private static CarRenterFragment instance;

    /**
     * Double-checked locking: after creation the outer check avoids the lock, and the inner check
     * keeps concurrent first calls from making two instances.
     */
    public static CarRenterFragment getInstance() {
        if (instance == null) {
            synchronized (CarRenterFragment.class) {
                if (instance == null) {
                    instance = new CarRenterFragment();
                    instance.setArguments(new Bundle());
                }
            }
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_car_renter_layout;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }


}
