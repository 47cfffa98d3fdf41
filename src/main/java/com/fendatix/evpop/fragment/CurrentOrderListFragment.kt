/*
 * Shows the current orders as a paged list, with each override here giving the base list fragment
 * its layout, adapter, presenter and empty-state text and image. Every request, whether from
 * loadData or from onResume, reads currentOrderListMap, whose getter builds fresh parameters from
 * currentPage at that moment. So the page number must be set before the map is read. The presenter
 * reports the total page count through setTotalPage, and tapping a row opens OrderActivity for
 * that order.
 */
package com.fendatix.evpop.fragment

import android.os.Bundle
import android.view.View
import com.fendatix.base.fragment.RxLceeListFragment
import com.fendatix.base.model.CarOrderModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.common.adapter.SuperAdapter
import com.fendatix.evpop.R
import com.fendatix.evpop.activity.order.OrderActivity
import com.fendatix.evpop.adapter.CurrentOrderListAdapter
import com.fendatix.evpop.presenter.userinfo.CurrentOrderListPresenter
import com.fendatix.evpop.view.userinfo.CurrentOrderListView
import com.google.gson.Gson
import java.util.HashMap

class CurrentOrderListFragment : RxLceeListFragment<CarOrderModel, CurrentOrderListView, CurrentOrderListPresenter>(), CurrentOrderListView {

    companion object {
        @JvmStatic
        fun newInstance(): CurrentOrderListFragment {
            val fragment = CurrentOrderListFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned only in getAdapter, so onItemClick relies on getAdapter having run first.
     */
    private lateinit var adapter: CurrentOrderListAdapter

    override fun loadData(refresh: Boolean) {
        // The refresh flag is passed through unchanged, while the page number comes from
        // currentPage via the map getter.
        presenter.getCurrentOrderList(refresh, currentOrderListMap)
    }

    override fun getEmptyMessage(): String = getString(R.string.current_empty)

    override fun getEmptyImage(): Int = R.mipmap.icon_no_order

    override fun getAdapter(datas: List<CarOrderModel>?): SuperAdapter<CarOrderModel>? {
        // Replaces the field on each call, so clicks always read from the newest adapter.
        adapter = CurrentOrderListAdapter(viewContext, datas, R.layout.recycler_item_order_layout)
        return adapter
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_current_list
    }

    override fun isBindEventBusHere(): Boolean {
        return false
    }

    override fun createPresenter(): CurrentOrderListPresenter = CurrentOrderListPresenter()

    /**
     * @desc 查询用户当前订单请求参数
     */
    private val currentOrderListMap: HashMap<String, Any>
        get() {
            // Built anew on every read: with currentPage 2 this is pageNo 2, pageSize 10, type 0,
            // serialized by Gson and handed to URLHelper.getNowOrderList, whose returned map is
            // what the presenter receives.
            val map = HashMap<String, Any>()
            map.put("pageNo", currentPage)
            map.put("pageSize", 10)
            map.put("type", 0)
            return URLHelper.getNowOrderList(Gson().toJson(map))
        }

    override fun onItemClick(p: View, vh: Int, position: Int) {
        super.onItemClick(p, vh, position)
        // A null item opens nothing.
        val model = adapter.getItem(position)
        if (model != null) startActivity(OrderActivity.createIntent(model))
    }

    override fun setTotalPage(page: Int) {
        setMaxPage(page)
    }

    override fun init() {
        super.init()
        firstLoad()
    }

    override fun onResume() {
        super.onResume()
        // Each resume, including the return from OrderActivity, restarts at the first page, and
        // the reset comes before the map is read.
        currentPage = 0
        presenter.getCurrentOrderList(true, currentOrderListMap)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
