/*
 * Shows a confirmation dialog for an order action picked by a string control type passed in the
 * launching intent. newIntent packs the order id and type, init reads them back, and bindViews
 * sets the texts and click handlers from the type. Confirming opens the return-area screen for
 * type "5" and otherwise returns the type as the result code; cancelling just closes.
 */
package com.fendatix.evpop.activity.order

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.View
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.fendatix.evpop.R
import com.fendatix.evpop.activity.ReturnCarAreaActivity
import com.fendatix.evpop.app.App
import java.io.Serializable

class OrderDialogActivity : DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>() {

    private var dialogInfoView: AppCompatTextView? = null
    private var confirmView: AppCompatTextView? = null
    private var cancelView: AppCompatTextView? = null
    private var controlType: String? = null
    /**
     * Holds -1 when the intent carries no order id, because of the default in readIntentExtras.
     */
    private var orderId: Long = 0

    /**
     * 创建 Presenter
     */
    override fun createPresenter(): RxBasePresenter<RxBaseView>? {
        // No presenter is used; the dialog only reads extras and handles clicks itself.
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_dialog
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // Extras must be read first, since bindViews copies controlType and the confirm listener
        // reads orderId.
        readIntentExtras()
        bindViews()
    }

    private fun readIntentExtras() {
        controlType = intent.getStringExtra("controlType")
        orderId = intent.getLongExtra("oderId", -1L)
    }

    private fun bindViews() {
        // Copied into a local val so the null check and the when below work on a stable value.
        val type = controlType
        dialogInfoView = findViewById<AppCompatTextView>(R.id.id_txt_order_dialogInfo)
        confirmView = findViewById<AppCompatTextView>(R.id.id_txt_order_dialogEnterInfo)
        confirmView!!.setOnClickListener {
            if (type == "5") {
                startActivity(ReturnCarAreaActivity.newIntent(orderId))
                finish()
            } else {
                // The result code is the numeric type, so "4" gives result code 4 and the caller
                // can tell which action was confirmed.
                setResult(Integer.parseInt(controlType))
                Log.e(TAG, "mControlType" + controlType!!)
                finish()
            }
        }

        cancelView = findViewById<AppCompatTextView>(R.id.id_txt_order_dialog_cancel)
        // Finishes without setResult, so the caller gets the default cancelled result.
        cancelView!!.setOnClickListener { finish() }

        if (type != null)
            // Types not listed here keep the layout's texts; type "5" also keeps the layout's
            // cancel label.
            when (type) {
                "1" -> {
                    dialogInfoView!!.setText(R.string.car_unlock_dialogMsg)
                    confirmView!!.setText(R.string.car_unlock_btnMsg)
                    cancelView!!.setText(R.string.cancel)
                }
                "5" -> {
                    dialogInfoView!!.setText(getString(R.string.car_reverCarArea_dialogMsg))
                    confirmView!!.setText(R.string.car_reverCarArea_btnMsg)
                }
                "4" -> {
                    dialogInfoView!!.setText(getString(R.string.car_revertCar))
                    confirmView!!.setText(getString(R.string.car_confirmBack))
                    cancelView!!.setText(R.string.cancel)
                }
                "7" -> {
                    dialogInfoView!!.setText(getString(R.string.car_return))
                    confirmView!!.setText(getString(R.string.cancelNowOrder))
                    cancelView!!.setText(getString(R.string.not_return_deposit))
                }
                "8" -> {
                    // Type "8" shows only the confirm button.
                    cancelView!!.setVisibility(View.GONE)
                    dialogInfoView!!.setText(getString(R.string.car_autoCancel))
                    confirmView!!.setText(R.string.sure)
                }
            }
    }

    companion object {

        @JvmStatic
        fun newIntent(oderId: Long?, controlType: String): Intent {
            val intent = Intent(
                    App.getCoreApplication(),
                    OrderDialogActivity::class.java)
            // Stored as a boxed Long under the "oderId" key that readIntentExtras reads; a null id
            // comes back as -1.
            intent.putExtra("oderId", oderId as Serializable?)
            intent.putExtra("controlType", controlType)
            return intent
        }
    }
}
