package com.zalrarel.driver.activity.order

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.View
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.zalrarel.driver.R
import com.zalrarel.driver.activity.ReturnCarAreaActivity
import com.zalrarel.driver.app.App

/**
 * Shown as a dialog for one order action. controlType picks the texts, and confirm either opens
 * the return-area screen ("5") or returns the type as the result code.
 */
class OrderDialogActivity : DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>() {
    private var mOderId: Long = 0
    private var mControlType: String? = null
    private var mtxt_dialogInfo: AppCompatTextView? = null
    private var mtxt_dialogBtnInfo: AppCompatTextView? = null
    private var mTxt_dialog_cancel: AppCompatTextView? = null
    companion object {
        @JvmStatic
        fun newIntent(oderId: Long?, controlType: String): Intent {
            val intent = Intent(App.getCoreApplication(), OrderDialogActivity::class.java)
            intent.putExtra("oderId", oderId)
            intent.putExtra("controlType", controlType)
            return intent
        }
    }
    override fun createPresenter(): RxBasePresenter<RxBaseView>? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_dialog
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // initData must run first: initView copies mControlType into type, and both the texts and
        // the confirm handler depend on it.
        initData()
        initView()
    }

    private fun initData() {
        mControlType = intent.getStringExtra("controlType")
        // A missing or null order id reads back as -1.
        mOderId = intent.getLongExtra("oderId", -1)
    }

    private fun initView() {
        val type = mControlType
        mtxt_dialogInfo = findViewById(R.id.id_txt_order_dialogInfo) as AppCompatTextView?
        mtxt_dialogBtnInfo = findViewById(R.id.id_txt_order_dialogEnterInfo) as AppCompatTextView?
        mtxt_dialogBtnInfo!!.setOnClickListener {
            // For "5", confirm opens the return-area screen with the order id and sets no result.
            if (type == "5") {//还车定位
                startActivity(ReturnCarAreaActivity.getStartIntent(mOderId))
                finish()
            } else {
                // The result code is the type parsed as an integer, e.g. "4" gives 4, so
                // controlType must hold decimal digits.
                setResult(Integer.parseInt(mControlType))
                Log.e(TAG, "mControlType" + mControlType!!)
                finish()
            }
        }
        mTxt_dialog_cancel = findViewById(R.id.id_txt_order_dialog_cancel) as AppCompatTextView?
        mTxt_dialog_cancel!!.setOnClickListener {
            finish()
        }
        // Any other type keeps the layout's own texts. "5" keeps the cancel button's layout text
        // too.
        when (type) {
            "1" -> {
                mtxt_dialogInfo!!.setText(R.string.car_unlock_dialogMsg)
                mtxt_dialogBtnInfo!!.setText(R.string.car_unlock_btnMsg)
                mTxt_dialog_cancel!!.setText(R.string.cancel)
            }
            "4" -> {
                mtxt_dialogInfo!!.setText(getString(R.string.car_revertCar))
                mtxt_dialogBtnInfo!!.setText(getString(R.string.car_confirmBack));
                mTxt_dialog_cancel!!.setText(R.string.cancel)
            }
            "5" -> {
                mtxt_dialogInfo!!.setText(getString(R.string.car_reverCarArea_dialogMsg))
                mtxt_dialogBtnInfo!!.setText(R.string.car_reverCarArea_btnMsg)
            }
            "8" -> {
                // For "8", only confirm stays visible.
                mTxt_dialog_cancel!!.visibility = View.GONE
                mtxt_dialogInfo!!.setText(getString(R.string.car_autoCancel))
                mtxt_dialogBtnInfo!!.setText(R.string.sure)
            }
            "7" -> {
                mtxt_dialogInfo!!.setText(getString(R.string.car_return))
                mtxt_dialogBtnInfo!!.setText(getString(R.string.cancelNowOrder));
                mTxt_dialog_cancel!!.setText(getString(R.string.not_return_deposit))
            }
        }
    }
}
