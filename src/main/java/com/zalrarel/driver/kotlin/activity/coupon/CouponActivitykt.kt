/*
 * Shows the driver's coupon list and lets them redeem a gift code. init wires the redeem button,
 * then initView sets up the toolbar, requests the list and binds a RecyclerView adapter to
 * couponList. The presenter answers through getCouponListSuccess, which refills that same list in
 * place, and through giftCodeExchangeSuccess, which on success shows a toast and requests the list
 * again. Request parameters are small maps serialized to JSON and passed to URLHelper.
 */
package com.zalrarel.driver.kotlin.activity.coupon

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CommonDataModel
import com.fendatix.base.model.CommonListDataModel
import com.fendatix.base.model.CouponModel
import com.fendatix.base.model.NormalResponseModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.common.base.BasePresenter
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.adapter.kotlin.CouponListAdapter
import com.zalrarel.driver.presenter.kotlin.coupon.CouponListPresenter
import com.zalrarel.driver.utils.ToastUtils
import com.zalrarel.driver.view.kotlin.coupon.CouponListView

/**
 * 描述：优惠券使用界面 CouponActivity
 */
class CouponActivitykt : DkBaseActivity<CouponListView, CouponListPresenter>(), CouponListView {

    /**
     * 优惠券列表
     */
    private lateinit var couponList: MutableList<CouponModel>

    /**
     * 优惠券列表适配器
     */
    private lateinit var adapter: CouponListAdapter

    override fun createPresenter(): BasePresenter {
        return newPresenter()
    }

    /**
     * 获取布局id
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_coupon_activitykt
    }

    protected fun newPresenter(): CouponListPresenter {
        return CouponListPresenter()
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)

        findViewById<Button>(R.id.id_btn_coupon_exchange).setOnClickListener {

            // The code is read when the button is tapped, so it is whatever the field holds at
            // that moment.
            val giftCode = findViewById<EditText>(R.id.id_edit_coupon_giftCode).text.toString()
            // Only an empty field is skipped; a code of only spaces is not empty and is sent as
            // is.
            if (!TextUtils.isEmpty(giftCode)) {
                presenter.giftCodeExchange(getGiftCode(giftCode))
            }

        }


        initView()
    }

    /**
     * 初始化界面
     */
    private fun initView() {
        //左侧返回图标
        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener() {
            finish()
        }

        //标题
        findViewById<AppCompatTextView>(R.id.id_toolbar_title).text = ""

        // This single list instance is shared with the adapter, and getCouponListSuccess only
        // changes its contents; assigning a new list later would leave the adapter showing the old
        // one.
        couponList = mutableListOf()
        presenter.getCouponList(getCouponList())

        //初始化优惠券列表
        val rvCoupon = findViewById<RecyclerView>(R.id.rcv_coupon)
        rvCoupon.layoutManager = LinearLayoutManager(rxContext)
        adapter = CouponListAdapter(R.layout.recycler_item_coupon_layout, couponList )
        // The empty view appears whenever couponList has no items, including before the first
        // response arrives.
        adapter.setEmptyView(ToastUtils.createEmptyView(this, "", R.mipmap.icon_default_coupon))
        findViewById<RecyclerView>(R.id.rcv_coupon).adapter = adapter
        adapter.setLoadingType(3)
    }

    /**
     * 优惠券兑换成功
     */
    override fun giftCodeExchangeSuccess(model: CommonDataModel<NormalResponseModel>) {
        // A failed exchange shows nothing and does not refresh the list.
        if (model.success){
            val message = model.message
            ToastUtils.showToast(this, message)
            presenter.getCouponList(getCouponList())
        }
    }

    //------------------------------优惠券列表-networkBack-------------------------------------

    override fun getCouponListSuccess(list: CommonListDataModel<Any,CouponModel>) {
        // Clearing and then adding keeps the adapter's reference valid; for example, 3 old coupons
        // and 5 returned ones leave exactly those 5.
        couponList.clear()
        couponList.addAll(list.list)
        adapter.notifyDataSetChanged()
    }

    /**
     * 获取优惠券列表
     */
    private fun getCouponList(): HashMap<String, Any> {

        // The type is always 0, so the body is the JSON {"type":0}.
        val params = mapOf("type" to 0)
        return URLHelper.getCouponList(Gson().toJson(params))
    }

    /**
     * 根据兑换码生成兑换请求参数
     */
    private fun getGiftCode(giftCode: String): HashMap<String, Any> {
        // For example, the code ABC123 becomes {"exchangeCode":"ABC123"}.
        val params = mapOf("exchangeCode" to giftCode)
        return URLHelper.getGiftCode(Gson().toJson(params))
    }



    companion object {
        @JvmStatic
        fun newIntent(): Intent {
            // Built with the application context and no extras.
            return Intent(App.getCoreApplication(),CouponActivitykt::class.java)
        }
    }


}
