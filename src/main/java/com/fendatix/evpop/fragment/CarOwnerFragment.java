/*
 * Hosts three child fragments behind a three-tab TabLayout and shows one at a time. init builds
 * the tabs, fills the fragment map keyed by the same TAB_ constants used as tab tags, and then
 * shows the car tab. When a tab is selected, its integer tag picks the fragment. showTab adds that
 * fragment to the child fragment manager on first use, hides all three, and shows the chosen one.
 * The outer fragment is created lazily and shared through a static field.
 */
package com.fendatix.evpop.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import com.fendatix.base.fragment.DkBaseFragment;
import com.fendatix.common.base.BasePresenter;
import com.fendatix.evpop.R;
import com.fendatix.evpop.nearbymap.NearbyPileMapFragment;
import com.fendatix.evpop.nearbymap.OwnerCarFragment;
import com.fendatix.evpop.nearbymap.OwnerIncomeFragment;

public class CarOwnerFragment extends DkBaseFragment {
    private static final int TAB_CAR = 1;
    private static final int TAB_INCOME = 2;
    private static final int TAB_OUTLETS = 3;
    /**
     * Filled once by getInstance and returned to every later caller.
     */
    private static CarOwnerFragment instance;
    /**
     * Keys are the TAB_ constants, which are also stored as the tab tags, so a selected tab's tag
     * maps directly to its fragment.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    private TabLayout tabLayout;

    /**
     * Double-checked lazy creation: the outer null test skips the lock once the instance exists,
     * and the inner test stops two threads from both creating one.
     */
    public static CarOwnerFragment getInstance() {
        if (instance == null) {
            synchronized (CarOwnerFragment.class) {
                if (instance == null) {
                    instance = new CarOwnerFragment();
                    instance.setArguments(new Bundle());
                }
            }
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_car_owner_layout;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void init() {
        super.init();
        initTabs();
        initFragments();
        showTab(fragments.get(TAB_CAR));
    }

    private void initTabs() {
        tabLayout = (TabLayout) parentView.findViewById(R.id.tab_layout);
        // The tag carries the int key that onTabSelected casts back, so every tab added here needs
        // one of the TAB_ constants as its tag.
        tabLayout.addTab(tabLayout.newTab().setText("我的爱车").setTag(TAB_CAR));
        tabLayout.addTab(tabLayout.newTab().setText("我的收益").setTag(TAB_INCOME));
        tabLayout.addTab(tabLayout.newTab().setText("附近电桩").setTag(TAB_OUTLETS));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch ((int) tab.getTag()) {
                    case TAB_CAR:
                        showTab(fragments.get(TAB_CAR));
                        break;
                    case TAB_INCOME:
                        showTab(fragments.get(TAB_INCOME));
                        break;
                    case TAB_OUTLETS:
                        showTab(fragments.get(TAB_OUTLETS));
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initFragments() {
        fragments.append(TAB_CAR, OwnerCarFragment.getInstance());
        fragments.append(TAB_INCOME, OwnerIncomeFragment.getInstance());
        fragments.append(TAB_OUTLETS, NearbyPileMapFragment.getInstance());
    }

    /**
     * A fragment is added only the first time it is shown; later calls just switch visibility. If
     * the fragment is already visible, nothing is committed, so reselecting the current tab does
     * no transaction.
     */
    private void showTab(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            transaction.add(R.id.id_fragment_content, fragment);
        }
        if (!fragment.isVisible()) {
            // All three are hidden, the target included, and the later show in the same
            // transaction leaves only the target visible.
            transaction.hide(fragments.get(TAB_CAR));
            transaction.hide(fragments.get(TAB_INCOME));
            transaction.hide(fragments.get(TAB_OUTLETS));
            transaction.show(fragment).commit();
        }
    }
}
