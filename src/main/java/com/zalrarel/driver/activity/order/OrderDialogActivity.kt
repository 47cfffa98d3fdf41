/*
 * Shows a dialog-style screen asking the user to confirm an order action, chosen by a control type
 * string. newIntent puts the order id and control type into the intent extras. init reads them
 * back in initData, then initView uses the type to pick the message and button labels and to wire
 * the clicks. Confirm either opens ReturnCarAreaActivity (type "5") or finishes with the type as
 * the result code. Cancel just finishes.
 */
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

class OrderDialogActivity : DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>() {
    /**
     * Stays -1 when the intent has no "oderId" extra, and is passed unchanged to
     * ReturnCarAreaActivity.
     */
    private var mOrderId: Long = 0
    /**
     * A numeric code held as a string; it selects the texts in initView and becomes the result
     * code on confirm.
     */
    private var mControlType: String? = null
    private var mDialogInfoText: AppCompatTextView? = null
    private var mConfirmText: AppCompatTextView? = null
    private var mCancelText: AppCompatTextView? = null
    /**
     * The extra keys here must match those read in initData: "oderId" and "controlType".
     */
    companion object {
        @JvmStatic
        fun newIntent(orderId: Long?, controlType: String): Intent {
            val intent = Intent(App.getCoreApplication(), OrderDialogActivity::class.java)
            intent.putExtra("oderId", orderId)
            intent.putExtra("controlType", controlType)
            return intent
        }
    }
    /**
     * No presenter is needed, since the screen only reads extras and handles two clicks.
     */
    override fun createPresenter(): RxBasePresenter<RxBaseView>? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_dialog
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // initData must run first, because initView reads mControlType to choose texts and click
        // behaviour.
        initData()
        initView()
    }

    private fun initData() {
        mControlType = intent.getStringExtra("controlType")
        mOrderId = intent.getLongExtra("oderId", -1)
    }

    private fun initView() {
        val type = mControlType
        mDialogInfoText = findViewById(R.id.id_txt_order_dialogInfo) as AppCompatTextView?
        mConfirmText = findViewById(R.id.id_txt_order_dialogEnterInfo) as AppCompatTextView?
        mConfirmText!!.setOnClickListener {
            // Type "5" hands off to ReturnCarAreaActivity and closes without setting a result.
            if (type == "5") {//还车定位
                startActivity(ReturnCarAreaActivity.getStartIntent(mOrderId))
                finish()
            } else {
                // The caller receives the control type as the result code, so "4" gives result
                // code 4.
                setResult(Integer.parseInt(mControlType))
                Log.e(TAG, "mControlType" + mControlType!!)
                finish()
            }
        }
        mCancelText = findViewById(R.id.id_txt_order_dialog_cancel) as AppCompatTextView?
        mCancelText!!.setOnClickListener {
            // Finishing without setResult leaves the result as RESULT_CANCELED.
            finish()
        }
        // Types other than 1, 4, 5, 7 and 8 keep the layout's own texts; for "5" the cancel label
        // also stays as the layout has it.
        when (type) {
            "1" -> {
                mDialogInfoText!!.setText(R.string.car_unlock_dialogMsg)
                mConfirmText!!.setText(R.string.car_unlock_btnMsg)
                mCancelText!!.setText(R.string.cancel)
            }
            "4" -> {
                mDialogInfoText!!.setText(getString(R.string.car_revertCar))
                mConfirmText!!.setText(getString(R.string.car_confirmBack));
                mCancelText!!.setText(R.string.cancel)
            }
            "5" -> {
                mDialogInfoText!!.setText(getString(R.string.car_reverCarArea_dialogMsg))
                mConfirmText!!.setText(R.string.car_reverCarArea_btnMsg)
            }
            "8" -> {
                // Type "8" leaves only the confirm button.
                mCancelText!!.visibility = View.GONE
                mDialogInfoText!!.setText(getString(R.string.car_autoCancel))
                mConfirmText!!.setText(R.string.sure)
            }
            "7" -> {
                mDialogInfoText!!.setText(getString(R.string.car_return))
                mConfirmText!!.setText(getString(R.string.cancelNowOrder));
                mCancelText!!.setText(getString(R.string.not_return_deposit))
            }
        }
    }
}
