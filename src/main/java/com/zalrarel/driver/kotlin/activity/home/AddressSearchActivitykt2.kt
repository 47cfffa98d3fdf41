/*
 * Lets the user pick a location either from a two-pane list of districts and their outlets for the
 * current city, or by typing a keyword that is matched against locally loaded outlets and also
 * sent to an AMap POI search. The presenter fills the shared lists through the getNetPointList and
 * onGetOutletsSuccess callbacks. Typing calls doSearch, which rebuilds poiItems from pointList,
 * and onPoiSearched later appends map results if the response still matches the latest query.
 * Choosing an outlet or a search result ends the activity with RESULT_OK and a NetPointModel under
 * "poi". initView must run before any callback, because the lateinit lists and adapters are
 * created there.
 */
package com.zalrarel.driver.kotlin.activity.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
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
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CommonListDataModel
import com.fendatix.base.model.DistrictListModel
import com.fendatix.base.model.NetPointModel
import com.fendatix.base.model.OutletsModel
import com.fendatix.base.support.helper.URLHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.kotlin.SearchModel
import com.zalrarel.driver.presenter.kotlin.home.AddressSerachPresenter
import com.zalrarel.driver.utils.ToastUtils
import com.zalrarel.driver.view.kotlin.home.AddressSerachView

/**
 * Implements AddressSerachView so the presenter can deliver data back into this screen, and
 * OnPoiSearchListener so it can receive AMap search responses.
 */
class AddressSearchActivitykt2 : DkBaseActivity<AddressSerachView, AddressSerachPresenter>(), PoiSearch.OnPoiSearchListener, AddressSerachView {

    companion object {
        /**
         * Builds the intent from the application context, so callers need not pass an activity of
         * their own.
         */
        @JvmStatic
        fun newIntent(): Intent = Intent(App.getCoreApplication(), AddressSearchActivitykt2::class.java)

    }

    private lateinit var districtAdapter: DistrictAdapter
    private lateinit var netPointAdapter: NetPointAdapter
    private lateinit var searchAdapter: SearchAdapter
    /**
     * Trimmed, non-blank text of the search box, set just before each doSearch call.
     */
    private var searchKey: String? = null
    /**
     * This list and netPointList back the adapters directly, so they are changed in place and
     * followed by notifyDataSetChanged; reassigning them would detach the adapters.
     */
    private lateinit var districtList: MutableList<DistrictListModel<NetPointModel>>
    private lateinit var netPointList: MutableList<NetPointModel>
    /**
     * Combined search results: outlet matches (isNetPoint true) come first, then map POIs appended
     * asynchronously.
     */
    private var poiItems: MutableList<SearchModel>? = null
    /**
     * Stays null until onGetOutletsSuccess succeeds, and doSearch skips local matching while it is
     * null.
     */
    private var pointList: MutableList<OutletsModel>? = null
    /**
     * Holds the most recent query, so onPoiSearched can drop responses to earlier keystrokes.
     */
    private var query: PoiSearch.Query? = null
    private var poiSearch: PoiSearch? = null
    private var locationCity: String? = null

    override fun createPresenter(): AddressSerachPresenter = AddressSerachPresenter()

    override fun getLayoutId(): Int = R.layout.activity_address_search_activitykt

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.txt_cancel).setOnClickListener { finish() }

        districtList = arrayListOf()
        netPointList = arrayListOf()
        poiItems = arrayListOf()

        val cityId = App.getCityId()
        locationCity = App.getCity()
        // -1 means no city is known; then neither request is made, the lists stay empty and the
        // empty layout is shown.
        if (cityId != -1L) {
            // Both requests pass the city id as the JSON object {"host": cityId}, built through
            // URLHelper.
            presenter.getNetPoint(URLHelper.getNetPoint(Gson().toJson(hashMapOf("host" to cityId))))
            presenter.getOutletsList(URLHelper.getOutletsList(Gson().toJson(hashMapOf("host" to cityId))))
        } else {
            findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
        }

        getRxContext().run {
            findViewById<RecyclerView>(R.id.rcv_address_left).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rcv_address_right).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rcv_search).layoutManager = LinearLayoutManager(this)
        }

        districtAdapter = DistrictAdapter(R.layout.item_distric_list, districtList)
        netPointAdapter = NetPointAdapter(R.layout.item_netpoint_list, netPointList)
        searchAdapter = SearchAdapter(R.layout.item_search_list, poiItems)
        // Shown whenever poiItems has no entries, including before the map response arrives.
        searchAdapter.setEmptyView(ToastUtils.getEmptyView(this, "无法搜索到相关内容", R.mipmap.icon_default_search))

        findViewById<RecyclerView>(R.id.rcv_address_left).setAdapter(districtAdapter)
        findViewById<RecyclerView>(R.id.rcv_address_right).setAdapter(netPointAdapter)
        findViewById<RecyclerView>(R.id.rcv_search).setAdapter(searchAdapter)

        // Makes the tapped district the only selected one, which DistrictAdapter highlights, and
        // refills the right pane. For example, tapping position 2 clears every flag, sets it on
        // item 2 and replaces netPointList with item 2's outlets.
        districtAdapter.setOnItemClickListener { adapter, view, position ->
            with(districtList) {
                forEach {
                    it.isSelected = false
                }
                districtList[position].isSelected = true
            }
            districtAdapter.notifyDataSetChanged()
            netPointList.clear()
            netPointList.addAll(districtList[position].outlets)
            netPointAdapter.notifyDataSetChanged()
        }
        // Returns the outlet model as is, marked with "ispoint" so the receiver knows it came from
        // the outlet list.
        netPointAdapter.setOnItemClickListener { adapter, view, position ->
            val point = LatLonPoint(netPointList[position].lat.toDouble(), netPointList[position].lng.toDouble())
            val intent = Intent()
            intent.putExtra("poi", netPointList[position])
            intent.putExtra("ispoint", "ispoint")
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        // Copies the chosen SearchModel into a NetPointModel, with coordinates turned into
        // strings, so the receiver gets the same shape as an outlet pick. "ispoint" is set only
        // for local outlet matches and is empty for map POIs.
        searchAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent()
            val netPointModel = NetPointModel()
            netPointModel.name = poiItems!![position].name
            netPointModel.details = poiItems!![position].details
            netPointModel.id = poiItems!![position].id
            netPointModel.lat = poiItems!![position].latLonPoint.latitude.toString()
            netPointModel.lng = poiItems!![position].latLonPoint.longitude.toString()
            intent.putExtra("poi", netPointModel)
            if (poiItems!![position].isNetPoint) {
                intent.putExtra("ispoint", "ispoint")
            } else {
                intent.putExtra("ispoint", "")
            }

            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        findViewById<AppCompatEditText>(R.id.id_search_txt).apply {
            // Tapping the trailing drawable clears the search text
            setOnTouchListener { view, event ->
                var drawable = compoundDrawables[2]

                // compoundDrawables[2] is the right-hand drawable; without it, or without an
                // event, the touch is left to the EditText.
                if (drawable == null || event == null) {
                    return@setOnTouchListener false
                }

                // The clear happens once per tap, on release, and not on the press or on moves.
                if (event.action != MotionEvent.ACTION_UP) {
                    return@setOnTouchListener false
                }

                // Hit-tests the drawable area at the right edge. For example, with width 600,
                // paddingRight 20 and a 40-wide icon, any x above 540 clears the text. Returning
                // false still lets the EditText handle the touch.
                if (event.x > width - paddingRight - drawable.intrinsicWidth) {
                    setText("")
                }
                false
            }

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val newText = s.toString().trim()
                    val length = newText.length
                    // Every change with non-blank text hides the district panes, shows the results
                    // and starts a new search. Blank text swaps the panes back without searching.
                    if (!TextUtils.isEmpty(newText) && length > 0) {
                        this@AddressSearchActivitykt2.findViewById<LinearLayout>(R.id.layout_netpoint).visibility = View.GONE
                        this@AddressSearchActivitykt2.findViewById<RecyclerView>(R.id.rcv_search).visibility = View.VISIBLE
                        searchKey = newText
                        doSearch()
                    } else {
                        this@AddressSearchActivitykt2.findViewById<RecyclerView>(R.id.rcv_search).visibility = View.GONE
                        this@AddressSearchActivitykt2.findViewById<LinearLayout>(R.id.layout_netpoint).visibility = View.VISIBLE
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
        }
    }

    /**
     * Rebuilds the results from scratch on each call. Local outlets match when the key is a
     * case-sensitive substring of their name or address; both checks run because `or` does not
     * short-circuit.
     */
    private fun doSearch() {
        poiItems?.clear()
        pointList?.let {
            it.forEach {
                if (it.name.contains(searchKey.toString()) or it.address.contains(searchKey.toString())) {
                    poiItems?.add(SearchModel(it.id, LatLonPoint(it.lat.toDouble(), it.lng.toDouble()), it.name, it.address, true))
                }
            }
        }
        searchAdapter.notifyDataSetChanged()

        // Falls back to a fixed city name when no location city is known.
        val searchCity = if (TextUtils.isEmpty(locationCity)) "重庆" else locationCity
        query = PoiSearch.Query(searchKey, "", searchCity)
        // City limiting keeps results inside searchCity. Only the first page of up to 200 items is
        // requested.
        query?.isCityLimit = true
        query?.setPageSize(200)
        query?.setPageNum(0)

        // A new PoiSearch is created for each keystroke, with this activity as its listener.
        poiSearch = PoiSearch(this, query)
        poiSearch?.setOnPoiSearchListener(this)
        poiSearch?.searchPOIAsyn()
    }

    /**
     * Keeps only districts that have outlets, selects the first one and shows its outlets. For
     * example, A(0), B(3) and C(2) become [B, C], with B selected and its 3 outlets on the right.
     */
    override fun getNetPointList(model: CommonListDataModel<Any, DistrictListModel<NetPointModel>>) {
        if (model.success) {
            val list = arrayListOf<DistrictListModel<NetPointModel>>()
            model.list.filter {
                it.outlets.size != 0
            }.forEach {
                list.add(it)
            }
            if (list.isNotEmpty()) {
                list[0].isSelected = true
            }
            // Appends rather than replaces; because the list starts empty in initView, index 0 is
            // the first kept district.
            districtList.addAll(list)
            districtAdapter.notifyDataSetChanged()
            netPointList.clear()
            if (districtList.isNotEmpty()) {
                netPointList.addAll(districtList[0].outlets)
            }
            netPointAdapter.notifyDataSetChanged()
        } else {
            ToastUtils.showToast(this, model.message)
        }
    }

    /**
     * Keeps a copy of all outlets for doSearch. Searches typed before this arrives find no local
     * matches.
     */
    override fun onGetOutletsSuccess(model: CommonListDataModel<Any, OutletsModel>) {
        if (model.success) {
            pointList = arrayListOf<OutletsModel>().apply {
                addAll(model.list)
            }
        } else {
            ToastUtils.showToast(this, model.message)
        }
    }


    /**
     * Required by OnPoiSearchListener; single-item lookup results are ignored.
     */
    override fun onPoiItemSearched(poiItem: PoiItem?, errorCode: Int) {
    }

    override fun onPoiSearched(poiResult: PoiResult?, errorCode: Int) {
        // The search box is read again so results that arrive after the text was cleared are not
        // shown.
        val key = findViewById<AppCompatEditText>(R.id.id_search_txt).text.toString()
        // The box is read again so results that arrive after the text was cleared are not shown.
        // Only the success code is accepted.
        if (!TextUtils.isEmpty(key.trim()) && errorCode == AMapException.CODE_AMAP_SUCCESS) {
            poiResult?.let {
                if (it.query != null) {
                    // Only the response to the latest query is used, so older keystrokes cannot
                    // add their results.
                    if (it.query == query) {
                        it.pois.forEach {
                            // The detail line is the province, city, business area and snippet
                            // joined without separators.
                            poiItems?.add(SearchModel(it.poiId, it.latLonPoint, it.title, it.provinceName + it.cityName + it.businessArea + it.snippet, false))
                        }
                        searchAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Converts outlets into PoiItems. Any entry whose coordinates fail to parse is skipped and its
     * exception is printed.
     */
    private fun convertData(list: List<OutletsModel>): ArrayList<PoiItem> = arrayListOf<PoiItem>().run {
        list.forEach {
            try {
                val latLonPoint = LatLonPoint(it.lat.toDouble(), it.lng.toDouble())
                add(PoiItem(it.id, latLonPoint, it.name, it.address))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        this
    }

    /**
     * The selected district is drawn orange with white text; all others are drawn white with black
     * text.
     */
    class DistrictAdapter(layoutResId: Int, items: MutableList<DistrictListModel<NetPointModel>>?) : BaseQuickAdapter<DistrictListModel<NetPointModel>, BaseViewHolder>(layoutResId, items) {

        override fun convert(helper: BaseViewHolder?, item: DistrictListModel<NetPointModel>?) {
            helper?.setText(R.id.name, item?.name)
            if (item?.isSelected!!) {
                helper?.setBackgroundColor(R.id.name, ContextCompat.getColor(mContext, R.color.orange_main))
                helper?.setTextColor(R.id.name, ContextCompat.getColor(mContext, R.color.white))
            } else {
                helper?.setBackgroundColor(R.id.name, ContextCompat.getColor(mContext, R.color.white))
                helper?.setTextColor(R.id.name, ContextCompat.getColor(mContext, R.color.black))
            }
        }
    }

    class NetPointAdapter(layoutResId: Int, items: MutableList<NetPointModel>?) : BaseQuickAdapter<NetPointModel, BaseViewHolder>(layoutResId, items) {
        override fun convert(helper: BaseViewHolder?, item: NetPointModel?) {
            helper?.setText(R.id.netpoint_name, item?.name)
        }
    }

    /**
     * The "net point" tag is visible only for local outlet matches, so map POIs appear without it.
     */
    class SearchAdapter(layoutResId: Int, items: MutableList<SearchModel>?) : BaseQuickAdapter<SearchModel, BaseViewHolder>(layoutResId, items) {


        override fun convert(helper: BaseViewHolder?, item: SearchModel?) {
            if (item!!.isNetPoint) {
                helper?.setVisible(R.id.txt_netpoint, true)
            } else {
                helper?.setVisible(R.id.txt_netpoint, false)
            }

            helper?.setText(R.id.txt_netpoint_name, item.title)
            helper?.setText(R.id.txt_netpoint_detail, item.details)
        }
    }
}
