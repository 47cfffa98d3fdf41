/*
 * Shows the user's coupons and lets them pick one for the caller. initView asks the presenter for
 * coupons of type 0, and the presenter's callback getCouponListSuccess fills couponList, the same
 * list the adapter draws. The "isAll" extra decides whether every coupon is shown or only a
 * filtered, ordered subset. Tapping a selectable coupon marks it and returns it under "coupon"
 * with result code 2. The right toolbar button clears the marks and closes without setting a
 * result here.
 */
package com.zalrarel.driver.kotlin.activity.user.order

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fendatix.base.model.CommonDataModel
import com.fendatix.base.model.CommonListDataModel
import com.fendatix.base.model.CouponModel
import com.fendatix.base.model.NormalResponseModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.common.base.RxBaseActivity
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.adapter.kotlin.CouponListAdapter
import com.zalrarel.driver.presenter.kotlin.coupon.CouponListPresenter
import com.zalrarel.driver.utils.createEmptyView
import com.zalrarel.driver.utils.showToast
import com.zalrarel.driver.view.kotlin.coupon.CouponListView
import java.util.ArrayList
import java.util.HashMap

/**
 * Describe:优惠券列表
 */
class CouponListActivitykt : RxBaseActivity<CouponListView, CouponListPresenter>(), View.OnClickListener, CouponListView {
    /**
     * This is the same list instance handed to the adapter, so it is only filled in place with
     * addAll and never reassigned.
     */
    private lateinit var couponList: MutableList<CouponModel>
    private lateinit var adapter: CouponListAdapter
    /**
     * Read from the intent in initView before the request goes out; getCouponListSuccess relies on
     * it being set through isAll!!.
     */
    private var isAll: Boolean? = null
    private var couponModel: CouponModel? = null
    private var conponIntent: Intent? = null

    override fun createPresenter(): CouponListPresenter {
        return CouponListPresenter();
    }

    /**
     * Matches the clicked view by comparing its id with the ids of the toolbar views looked up
     * each time.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
        //取消 清除之前的选择
            findViewById<AppCompatTextView>(R.id.id_toolbar_right).id -> {
                couponList.forEach { it.isSelected = false }
                adapter.notifyDataSetChanged()
                couponModel = null
                //清除选择状态
                conponIntent?.removeExtra("coupon")
                conponIntent = null
                finish()
            }
            findViewById<AppCompatImageView>(R.id.id_toolbar_left).id -> {
                finish()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_coupon_list_activitykt
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initView()
    }

    private fun initView() {
        findViewById<AppCompatTextView>(R.id.id_toolbar_title).text = "优惠券"
        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.id_toolbar_right).setOnClickListener(this)
        isAll = intent.getBooleanExtra("isAll", false)
        couponList = ArrayList<CouponModel>()
        // The request is sent only after isAll is assigned, because the success callback reads it.
        presenter.requestCouponList(buildParams());
        findViewById<RecyclerView>(R.id.rcv_coupon).layoutManager = LinearLayoutManager(rxContext)
        adapter = CouponListAdapter(R.layout.recycler_item_coupon_layout, couponList);
        adapter.emptyView = createEmptyView(this@CouponListActivitykt, "暂无优惠券", R.mipmap.icon_default_coupon)
        findViewById<RecyclerView>(R.id.rcv_coupon).adapter = adapter
        // Only coupons flagged canSelected can be picked; any earlier mark is cleared first, so at
        // most one coupon is selected.
        adapter.setOnItemClickListener { _, _, position ->
            if (couponList[position].canSelected == true) {
                couponList.forEach { it.isSelected = false }
                couponList[position].isSelected = true
                adapter.notifyDataSetChanged()
                couponModel = couponList[position]
                conponIntent = Intent()
                conponIntent?.putExtra("coupon", couponModel)
                // Callers must check for result code 2, not RESULT_OK, to read the "coupon" extra.
                setResult(2, conponIntent)
                finish()
            } else
                showToast(this@CouponListActivitykt, "当前优惠券不可选")
        }
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
    }

    override fun giftCodeExchangeSuccess(model: CommonDataModel<NormalResponseModel>) {

    }

    /**
     * When isAll is false, coupons are grouped by limit in the order 0, 2, 1, and only limit 0 is
     * selectable. For example, limits [1, 0, 2, 0] are shown as 0, 0, 2, 1, with the first two
     * selectable. Null or other limits are dropped. When isAll is true, canSelected is left as the
     * response gave it.
     */
    override fun getCouponListSuccess(list: CommonListDataModel<Any, CouponModel>) {
        val filteredList: MutableList<CouponModel> = ArrayList()
        if (!isAll!!) {
            list.list.forEach {
                if (it.limit != null && it.limit.toInt() == 0) {
                    it.canSelected = true
                    filteredList.add(it)
                }
            }
            list.list.forEach {
                if (it.limit != null && it.limit.toInt() == 2) {
                    it.canSelected = false
                    filteredList.add(it)
                }
            }
            list.list.forEach {
                if (it.limit != null && it.limit.toInt() == 1) {
                    it.canSelected = false
                    filteredList.add(it)
                }
            }
            // Appends rather than replaces, so a second response would add to the rows already
            // shown.
            couponList.addAll(filteredList)
        } else {
            couponList.addAll(list.list)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Serializes {"type":0} to JSON and passes it to URLHelper.getCouponList, which builds the
     * request map.
     */
    private fun buildParams(): HashMap<String, Any> {
        val map = hashMapOf("type" to 0)
        val gson = Gson()
        val jsonString = gson.toJson(map)
        return URLHelper.getCouponList(jsonString)
    }

    companion object {
        /**
         * With isAll set to true, the screen shows every coupon unfiltered. With false, it applies
         * the limit filter and ordering in getCouponListSuccess.
         */
        @JvmStatic
        fun newIntent(isAll: Boolean): Intent {
            val intent = Intent(App.getCoreApplication(), CouponListActivitykt::class.java)
            intent.putExtra("isAll", isAll)
            return intent
        }
    }
}
