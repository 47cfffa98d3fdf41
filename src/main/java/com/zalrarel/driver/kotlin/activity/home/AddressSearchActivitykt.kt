/*
 * Lets the user pick a location and returns it to the calling screen as a LatLonPoint in the "poi"
 * extra. When the search box is empty, it shows outlets grouped by district in two linked lists:
 * tapping a district on the left fills the right list with that district's outlets. Typing hides
 * those lists and shows one search list. That list first gets local outlets whose name or address
 * contains the text, then AMap POI results for the same text, which arrive later through
 * onPoiSearched. The presenter delivers districts and outlets through getNetPointList and
 * onGetOutletsSuccess.
 */
package com.zalrarel.driver.kotlin.activity.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CommonListDataModel
import com.fendatix.base.model.DistrictListModel
import com.fendatix.base.model.NetPointModel
import com.fendatix.base.model.OutletsModel
import com.fendatix.base.support.helper.URLHelper
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.kotlin.SearchModel
import com.zalrarel.driver.presenter.kotlin.home.AddressSerachPresenter
import com.zalrarel.driver.util.createEmptyView
import com.zalrarel.driver.util.showToast
import com.zalrarel.driver.view.kotlin.home.AddressSerachView

class AddressSearchActivitykt : DkBaseActivity<AddressSerachView, AddressSerachPresenter>(), PoiSearch.OnPoiSearchListener,
        AddressSerachView {
    override fun getLayoutId(): Int {
        return R.layout.activity_address_search_activitykt
    }

    override fun createPresenter(): AddressSerachPresenter {
        return AddressSerachPresenter()
    }

    /**
     * The adapters are built around these lists and mPoiItems and keep the same references, so the
     * lists are changed in place (clear/addAll) and never reassigned; a new list would not reach
     * the screen.
     */
    private lateinit var districtList: MutableList<DistrictListModel<NetPointModel>>
    private lateinit var netPointList: MutableList<NetPointModel>
    private lateinit var districtAdapter: DistrictAdapter
    private lateinit var netPointAdapter: NetPointAdapter
    private lateinit var searchAdapter: SearchAdapter
    /**
     * Shared by the local outlet filter in doSearch and the asynchronous POI callback; doSearch
     * clears it, then both append to it.
     */
    private var mPoiItems: MutableList<SearchModel>? = null
    private var searchKey: String? = null
    /**
     * Stays null until onGetOutletsSuccess runs, so a search typed before then lists only AMap
     * POIs.
     */
    private var pointList: MutableList<OutletsModel>? = null
    /**
     * Holds the most recent query; onPoiSearched compares against it to drop results from queries
     * made before the latest keystroke.
     */
    private var mQuery: PoiSearch.Query? = null
    private var mPoiSearch: PoiSearch? = null
    private var locationCity: String? = null

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.txt_cancel).setOnClickListener { _ -> finish() }
        districtList = ArrayList()
        netPointList = ArrayList()
        mPoiItems = ArrayList()
        val cityId = App.getCityId()
        locationCity = App.getCity()
        // A city id of -1 loads nothing and shows the empty layout. The district lists stay empty,
        // but text search still works through AMap alone.
        if (cityId != -1L) {
            presenter.loadNetPoints(URLHelper.getNetPoint(Gson().toJson(hashMapOf("host" to cityId))))
            presenter.loadOutlets(URLHelper.getOutletsList(Gson().toJson(hashMapOf("host" to cityId))))
        } else {
            findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
        }
        findViewById<RecyclerView>(R.id.rcv_address_left).layoutManager = LinearLayoutManager(rxContext)
        findViewById<RecyclerView>(R.id.rcv_address_right).layoutManager = LinearLayoutManager(rxContext)
        findViewById<RecyclerView>(R.id.rcv_search).layoutManager = LinearLayoutManager(rxContext)
        districtAdapter = DistrictAdapter(R.layout.item_distric_list, districtList)
        netPointAdapter = NetPointAdapter(R.layout.item_netpoint_list, netPointList)
        searchAdapter = SearchAdapter(R.layout.item_search_list, mPoiItems)
        searchAdapter.setEmptyView(this.createEmptyView("无法搜索到相关内容", R.mipmap.icon_default_search))
        findViewById<RecyclerView>(R.id.rcv_address_left).adapter = districtAdapter
        findViewById<RecyclerView>(R.id.rcv_address_right).adapter = netPointAdapter
        findViewById<RecyclerView>(R.id.rcv_search).adapter = searchAdapter
        // Keeps exactly one district selected: all flags are cleared, the tapped one is set, and
        // the right list is replaced by that district's outlets.
        districtAdapter.setOnItemClickListener { _, _, i ->
            for (mapModel in districtList) {
                mapModel.isSelected = false
            }
            districtList[i].isSelected = true
            districtAdapter.notifyDataSetChanged()
            netPointList.clear()
            netPointList.addAll(districtList[i].outlets)
            netPointAdapter.notifyDataSetChanged()
        }
        // Returns the outlet's coordinates under the same "poi" key the search list uses, so the
        // caller reads one extra whichever list was tapped.
        netPointAdapter.setOnItemClickListener { _, _, i ->
            val point = LatLonPoint(netPointList[i].lat.toDouble(), netPointList[i].lng.toDouble())
            val intent = Intent()
            intent.putExtra("poi", point)
            setResult(Activity.RESULT_OK, intent)
            this@AddressSearchActivitykt.finish()
        }
        searchAdapter.setOnItemClickListener { _, _, i ->
            val intent = Intent()
            // SearchModel.point is cast to Parcelable so the Parcelable overload of putExtra is
            // chosen.
            intent.putExtra("poi", mPoiItems!![i].point as Parcelable)
            setResult(Activity.RESULT_OK, intent)
            this@AddressSearchActivitykt.finish()
        }
        // Tapping the right-hand drawable clears the search text
        findViewById<AppCompatEditText>(R.id.id_search_txt).setOnTouchListener { _, event ->
            val editText = findViewById<AppCompatEditText>(R.id.id_search_txt)
            // Index 2 of compoundDrawables is the right-hand drawable (order is left, top, right,
            // bottom).
            val drawable = editText.compoundDrawables[2]
            if (drawable != null && event != null) {
                if (event.action == MotionEvent.ACTION_UP) {
                    // The tap counts as on the icon only if it lands right of the icon's left
                    // edge. Example: width 400, paddingRight 20, icon 40 gives x > 340. Clearing
                    // the text fires onTextChanged with an empty string, which brings back the
                    // district lists.
                    if (event.x > editText.width - editText.paddingRight - drawable.intrinsicWidth) {
                        editText.setText("")
                    }
                }
            }
            // Returning false lets the EditText still handle the touch, so focus and cursor
            // placement keep working.
            false
        }
        findViewById<AppCompatEditText>(R.id.id_search_txt).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                       count: Int) {
                val keyword = s.toString()
                val trim = keyword.trim()
                val strlen = trim.length
                // The text is trimmed first, so input made only of spaces counts as empty and
                // keeps the district lists visible.
                if (!TextUtils.isEmpty(trim) && strlen > 0) {
                    findViewById<LinearLayout>(R.id.layout_netpoint).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rcv_search).visibility = View.VISIBLE
                    searchKey = trim
                    // Runs on every change to non-blank text, so each keystroke starts a new AMap
                    // query.
                    doSearch()
                } else {
                    findViewById<RecyclerView>(R.id.rcv_search).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layout_netpoint).visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int,
                                           count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    private fun doSearch() {
        if (mPoiItems != null) {
            mPoiItems!!.clear()
        }
        if (pointList != null) {
            for (outletsModel in pointList!!) {
                // Matching is a case-sensitive substring test on name or address. Matching outlets
                // are flagged true, which makes SearchAdapter show its outlet marker.
                if (outletsModel.name.contains(searchKey.toString()) or outletsModel.address.contains(searchKey.toString())) {
                    if (mPoiItems != null) {
                        mPoiItems!!.add(SearchModel(outletsModel.id,
                                LatLonPoint(outletsModel.lat.toDouble(), outletsModel.lng.toDouble()),
                                outletsModel.name, outletsModel.address, true))
                    }
                }
            }
        }
        // Refreshes now so local matches appear before the network POIs arrive.
        searchAdapter.notifyDataSetChanged()
        // Fall back to Chongqing when the location city is unknown
        mQuery = PoiSearch.Query(searchKey, "", if (TextUtils.isEmpty(locationCity)) "重庆" else locationCity)
        // cityLimit keeps AMap results inside the chosen city. One page of up to 200 results is
        // requested, starting at page 0.
        mQuery!!.cityLimit = true
        mQuery!!.pageSize = 200
        mQuery!!.pageNum = 0
        // A new PoiSearch is built per query; its callback is onPoiSearched on this activity.
        mPoiSearch = PoiSearch(this, mQuery)
        mPoiSearch!!.setOnPoiSearchListener(this)
        mPoiSearch!!.searchPOIAsyn()
    }

    override fun getNetPointList(model: CommonListDataModel<Any, DistrictListModel<NetPointModel>>) {
        if (model.success) {
            val temp = ArrayList<DistrictListModel<NetPointModel>>()
            // Districts with no outlets are dropped. Example: A(0), B(3), C(2) becomes [B, C], B
            // is selected and the right list shows B's 3 outlets.
            for (item in model.list) {
                if (item.outlets.size != 0) {
                    temp.add(item)
                }
            }
            if (temp.isNotEmpty()) {
                temp[0].isSelected = true
            }
            // Appends rather than replaces, so if this ran twice the districts would appear twice.
            districtList.addAll(temp)
            districtAdapter.notifyDataSetChanged()
            netPointList.clear()
            if (districtList.isNotEmpty()) {
                // Uses districtList[0], not temp[0]. They are the same item only when districtList
                // was empty before the addAll.
                netPointList.addAll(districtList[0].outlets)
            }
            netPointAdapter.notifyDataSetChanged()
        } else {
            showToast(this, model.message)
        }
    }

    override fun onGetOutletsSuccess(model: CommonListDataModel<Any, OutletsModel>) {
        if (model.success) {
            // Replaces any earlier outlet list with the newest response; doSearch reads this list
            // on the next keystroke.
            pointList = ArrayList()
            if (pointList != null) {
                pointList!!.addAll(model.list)
            }
        } else {
            showToast(this, model.message)
        }
    }

    override fun onPoiItemSearched(poiItem: PoiItem?, errorCode: Int) {

    }

    override fun onPoiSearched(poiResult: PoiResult?, errorCode: Int) {
        // The box is read again because the text may have been cleared while the request ran. In
        // that case the results are dropped even though the query still matches.
        val keyword = findViewById<AppCompatEditText>(R.id.id_search_txt).text.toString()
        if (!TextUtils.isEmpty(keyword.trim()) && errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult != null && poiResult.query != null) {
                // Only the latest query's results are added. Earlier keystrokes' responses fail
                // this check and are ignored.
                if (poiResult.query == mQuery) {
                    val poiItems = poiResult.pois
                    for (poiItem in poiItems) {
                        if (mPoiItems != null) {
                            // AMap POIs are flagged false, so they appear without the outlet
                            // marker. Their detail line joins province, city, business area and
                            // snippet with no separators.
                            mPoiItems!!.add(SearchModel(poiItem.poiId, poiItem.latLonPoint,
                                    poiItem.title,
                                    poiItem.provinceName + poiItem.cityName + poiItem.businessArea + poiItem.snippet, false))
                        }
                    }
                    searchAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun convertData(outletsModels: List<OutletsModel>): ArrayList<PoiItem> {
        val poiItems = ArrayList<PoiItem>()
        for (outletsModel in outletsModels) {
            try {
                val point = LatLonPoint(outletsModel.lat.toDouble(), outletsModel.lng.toDouble())
                poiItems.add(PoiItem(outletsModel.id, point, outletsModel.name, outletsModel.address))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return poiItems
    }

    /**
     * Shows a district name, using an orange background with white text when the district is
     * selected and a white background with black text otherwise.
     */
    class DistrictAdapter(layoutResId: Int, data: List<DistrictListModel<NetPointModel>>?) : BaseQuickAdapter<DistrictListModel<NetPointModel>, BaseViewHolder>(layoutResId,
            data) {

        override fun convert(helper: BaseViewHolder?, item: DistrictListModel<NetPointModel>?) {
            helper?.setText(R.id.name, item?.name)
            // The !! throws if the adapter is given a null item; district items are assumed
            // non-null.
            val isSelected = item?.isSelected!!
            if (isSelected) {
                helper?.setBackgroundColor(R.id.name, ContextCompat.getColor(mContext, R.color.orange_main))
                helper?.setTextColor(R.id.name, ContextCompat.getColor(mContext, R.color.white))
            } else {
                helper?.setBackgroundColor(R.id.name, ContextCompat.getColor(mContext, R.color.white))
                helper?.setTextColor(R.id.name, ContextCompat.getColor(mContext, R.color.black))
            }
        }
    }

    /**
     * Shows only the outlet name; the click handler in initView reads the coordinates from
     * netPointList by position.
     */
    class NetPointAdapter(layoutResId: Int, data: List<NetPointModel>?) : BaseQuickAdapter<NetPointModel, BaseViewHolder>(layoutResId, data) {

        override fun convert(helper: BaseViewHolder?, item: NetPointModel?) {
            helper?.setText(R.id.netpoint_name, item?.name)
        }
    }

    /**
     * One row per result. The isSelected flag here marks a local outlet rather than a selection
     * and decides whether txt_netpoint is visible.
     */
    class SearchAdapter(layoutResId: Int, data: List<SearchModel>?) : BaseQuickAdapter<SearchModel, BaseViewHolder>(layoutResId, data) {

        override fun convert(helper: BaseViewHolder?, item: SearchModel?) {
            if (item?.isSelected!!) {
                helper?.setVisible(R.id.txt_netpoint, true)
            } else {
                helper?.setVisible(R.id.txt_netpoint, false)
            }
            helper?.setText(R.id.txt_netpoint_name, item.title)
            helper?.setText(R.id.txt_netpoint_detail, item.detail)
        }
    }

    companion object {

        /**
         * Builds an explicit intent from the application context. The picked point only comes back
         * if the caller starts this screen for a result and reads the "poi" extra.
         */
        @JvmStatic
        fun newIntent(): Intent {
            return Intent(App.getCoreApplication(), AddressSearchActivitykt::class.java)
        }
    }
}
