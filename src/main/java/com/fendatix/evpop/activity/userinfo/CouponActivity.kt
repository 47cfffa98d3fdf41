/*
 * Shows the user's coupons as a paged list and lets them redeem a gift code from the same screen.
 * List loads go through the presenter with parameters rebuilt by couponList on every call, and the
 * page count the view receives is passed to the base list activity's paging through setTotalPage.
 * Redeeming reads the code field when the exchange button is tapped and sends it through the
 * presenter. A successful exchange calls back giftCodeExchangeSuccess, which notifies other
 * screens and reloads the list.
 */
package com.fendatix.evpop.activity.userinfo

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import com.fendatix.base.activity.RxLceeListActivity
import com.fendatix.base.model.CommonDataModel
import com.fendatix.base.model.CouponModel
import com.fendatix.base.model.NormalResponseModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.common.adapter.SuperAdapter
import com.fendatix.common.support.EventBusHelper
import com.fendatix.evpop.R
import com.fendatix.evpop.adapter.CouponListAdapter
import com.fendatix.evpop.app.App
import com.fendatix.evpop.presenter.userinfo.CouponListPresenter
import com.fendatix.evpop.util.toast
import com.fendatix.evpop.view.userinfo.CouponListView
import com.google.gson.Gson
import java.util.HashMap

class CouponActivity : RxLceeListActivity<CouponModel, CouponListView, CouponListPresenter>(), CouponListView {
    companion object {
        @JvmStatic
        fun newIntent(): Intent = Intent(App.getCoreApplication(), CouponActivity::class.java)
    }

    override fun createPresenter(): CouponListPresenter = CouponListPresenter()

    private var giftCodeEditText: EditText? = null

    private var exchangeButton: Button? = null

    override fun getLayoutId(): Int = R.layout.activity_coupon

    override fun getAdapter(list: List<CouponModel>?): SuperAdapter<CouponModel>? = CouponListAdapter(viewContext, list, R.layout.recycler_item_coupon_layout)

    override fun setTotalPage(page: Int) = setMaxPage(page)

    /**
     * Only a response with success set posts the refresh event, shows the server message and
     * reloads from the first page. A failed exchange leaves the screen unchanged.
     */
    override fun giftCodeExchangeSuccess(model: CommonDataModel<NormalResponseModel>) {
        if (model.success) {
            EventBusHelper.post("REFRESH_COMMAND")
            val message = model.message
            toast(message)
            loadData(true)
        }
    }

    /**
     * Every load, whether the first one or a pull-to-refresh, builds a fresh parameter map rather
     * than reusing one.
     */
    override fun loadData(pullToRefresh: Boolean) {
        presenter.getCouponList(pullToRefresh, couponList())
    }

    override fun getEmptyMessage(): String = getString(R.string.coupon_empty_list)

    override fun getEmptyImage(): Int = R.mipmap.icon_nocoupon

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        (findViewById<AppCompatImageView>(R.id.id_toolbar_left)).setOnClickListener { finish() }
        (findViewById<AppCompatTextView>(R.id.id_toolbar_title)).text = "优惠券"
        // The views are bound here, before firstLoad starts loading.
        initView()
        firstLoad()
    }


    private fun couponList(): HashMap<String, Any> {
        // Requests coupons of type 0. The map is serialized to JSON as {"type":0} and handed to
        // URLHelper, which builds the parameter map.
        val map = hashMapOf(Pair("type", 0))
        return URLHelper.getCouponList(Gson().toJson(map))
    }

    private fun initView() {
        giftCodeEditText = findViewById<EditText>(R.id.id_edit_coupon_giftCode)
        exchangeButton = findViewById<Button>(R.id.id_btn_coupon_exchange)
        exchangeButton!!.setOnClickListener {
            val content = giftCodeEditText!!.text.toString()
            // An empty field does nothing and shows no message. Text made only of spaces is not
            // empty, so it is still sent.
            if (!TextUtils.isEmpty(content)) presenter.giftCodeExchange(getGiftCode(content))
        }
    }

    private fun getGiftCode(content: String): HashMap<String, Any> {
        // For the input ABC, the JSON passed on is {"exchangeCode":"ABC"}. The code is sent
        // exactly as typed, with no trimming.
        val returnMap = hashMapOf(Pair("exchangeCode", content))
        return URLHelper.getGiftCode(Gson().toJson(returnMap))
    }


}
