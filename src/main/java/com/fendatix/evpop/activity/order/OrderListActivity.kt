/*
 * Shows a two-tab screen of current and history order lists. A ViewPager holds two fragments, and
 * two segment-style TextViews above it act as tabs. Tapping a tab restyles both tabs and moves the
 * pager to that page. Swiping the pager reaches the same restyling through the page-change
 * listener, which keeps the highlighted tab in step with the visible page. init runs initView
 * before it sets the adapter, so the lateinit view fields are assigned before use. No presenter is
 * created.
 */
package com.fendatix.evpop.activity.order

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.widget.TextView

import com.fendatix.base.activity.DkBaseFragmentActivity
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.fendatix.evpop.R
import com.fendatix.evpop.app.App
import com.fendatix.evpop.fragment.CurrentOrderListFragment
import com.fendatix.evpop.fragment.HistoryOrderListFragmentkt as HistoryOrderListFragment

/**
 * describe 用于呈现订单列表的单个activity
 */

class OrderListActivity  : DkBaseFragmentActivity<RxBaseView, RxBasePresenter<RxBaseView>>(),View.OnClickListener{

    /**
     * newIntent builds the intent from the context returned by App.getCoreApplication(), so
     * callers need no Context of their own.
     */
    companion object {
        @JvmStatic
        fun newIntent():Intent = Intent(App.getCoreApplication(), OrderListActivity::class.java)
    }

    /**
     * The list order is the page index: 0 is current orders and 1 is history. onClick and
     * onPageSelected both rely on this order.
     */
    private val mFragments = ArrayList<Fragment>()

    private lateinit var mTxtCurrent:TextView
    private lateinit var mTxtHistory: TextView
    private lateinit var mViewPager: ViewPager
    override fun createPresenter(): RxBasePresenter<RxBaseView>? = null
    override fun getLayoutId(): Int  =  R.layout.activity_order_list_layout
    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initView()
        mFragments.add(CurrentOrderListFragment.newInstance())
        mFragments.add(HistoryOrderListFragment.newInstance())
        // The adapter must be set after initView, because mViewPager is lateinit and is only
        // assigned there.
        mViewPager.adapter = ViewPagerAdapter(supportFragmentManager, mFragments)
    }

    private fun initView() {
        (findViewById<AppCompatImageView>(R.id.id_toolbar_left)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        mTxtCurrent = findViewById<TextView>(R.id.id_rbtn_current)
        mTxtCurrent.setOnClickListener(this)
        mTxtHistory = findViewById<TextView>(R.id.id_rbtn_history)
        mTxtHistory.setOnClickListener(this)
        mViewPager = findViewById<ViewPager>(R.id.id_view_pager)
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // With two pages, position is 0 or 1. An even position highlights the current tab;
                // for example, position 1 gives 1 % 2 = 1, which highlights the history tab.
                when (position % 2) {
                    0 -> updateBtnBackground(true)
                    1 -> updateBtnBackground(false)
                }
            }
        })


    }

    /**
     * When true, current gets the filled orange left segment with white text and history gets the
     * white right segment with orange text. When false, the two styles swap.
     */
    private fun updateBtnBackground(current: Boolean) {
        if (current){
            mTxtCurrent.setBackgroundResource(R.drawable.shape_orgen_segment_left)
            mTxtCurrent.setTextColor(ContextCompat.getColor(rxContext, R.color.white))
            mTxtHistory.setBackgroundResource(R.drawable.shape_white_segment_right)
            mTxtHistory.setTextColor(ContextCompat.getColor(rxContext, R.color.orange_main))
        }else{
            mTxtCurrent.setBackgroundResource(R.drawable.shape_white_segment_left)
            mTxtCurrent.setTextColor(ContextCompat.getColor(rxContext, R.color.orange_main))
            mTxtHistory.setBackgroundResource(R.drawable.shape_orgen_segment_right)
            mTxtHistory.setTextColor(ContextCompat.getColor(rxContext, R.color.white))
        }
    }

    /**
     * Setting currentItem to a different page also fires onPageSelected, which applies the same
     * styling again.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.id_rbtn_current -> {
                updateBtnBackground(true)
                mViewPager.currentItem = 0
            }
            R.id.id_rbtn_history -> {
                updateBtnBackground(false)
                mViewPager.currentItem = 1
            }
        }
    }


    /**
     * getItem returns the prebuilt fragments from the list by position instead of creating new
     * ones.
     */
    private inner class ViewPagerAdapter(fm: FragmentManager , private val views: List<Fragment>) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return views[position]
        }

        override fun getCount(): Int {
            return views.size
        }


    }


}
