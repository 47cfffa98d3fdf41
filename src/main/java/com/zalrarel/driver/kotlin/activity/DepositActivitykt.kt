/*
 * Shows a top-up screen for an amount and phone number carried in the launching Intent, lets the
 * user pick Alipay or WeChat, and hands the payment to PayActivity. newIntent writes the extras
 * that initView reads. initPayment's two option rows set payType, and the pay button reads it at
 * tap time to choose the app check, the request code and the PayActivity arguments.
 * onActivityResult turns the payment outcome into this screen's own result: success returns
 * RESULT_OK and closes, and cancellation opens FailureActivity.
 */
package com.zalrarel.driver.kotlin.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.fendatix.maplib.utils.MapUtil
import com.zalrarel.driver.R
import com.zalrarel.driver.activity.failure.FailureActivity
import com.zalrarel.driver.activity.pay.PayActivity
import com.zalrarel.driver.app.App
import com.zalrarel.driver.util.ToastUtils

class DepositActivitykt : DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>() {

    /**
     * Amount read from the "needMoney" extra; 0.0 is treated as missing data.
     */
    private var needMoney = 0.0
    /**
     * Starts at 0, so Alipay is the selected method until the WeChat row is tapped.
     */
    private var payType = 0       // 支付方式 0:支付宝, 1:微信

    companion object {
        @JvmStatic
        fun newIntent(needMoney: Double, phone: String): Intent {
            val intent = Intent(App.getCoreApplication(), DepositActivitykt::class.java)
            // The extra keys "needMoney" and "phone" must match the keys initView reads back.
            intent.putExtra("needMoney", needMoney)
            intent.putExtra("phone", phone)
            return intent
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_deposit_activitykt
    }

    /**
     * No presenter is created, so nothing on this screen goes through the presenter layer.
     */
    override fun createPresenter(): RxBasePresenter<RxBaseView>? {
        return null
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initView()
        initPayment()
    }

    private fun initView() {
        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener { finish() }
        needMoney = intent.getDoubleExtra("needMoney", 0.0)
        // An absent extra and an explicit 0 both read as 0.0 here, so either case shows the toast
        // and closes the screen.
        if (needMoney == 0.0) {
            ToastUtils.show(this, "数据获取失败，请退出应用重试")
            finish()
        }
        // The Double is concatenated with its default text form, e.g. 50.0 shows as "¥50.0".
        findViewById<TextView>(R.id.txt_deposit_money).text = "¥" + needMoney
        // If the "phone" extra is absent, string concatenation renders the null as "null".
        findViewById<TextView>(R.id.txt_deposit_phone).text = "个人账户：" + intent.getStringExtra("phone")
        // payType is read when the button is tapped, so the latest row selection decides the
        // method.
        findViewById<TextView>(R.id.txt_deposit_pay).setOnClickListener {
            if (payType == 0) {
                // The payment app must be installed; otherwise only a toast is shown and nothing
                // is started.
                if (!MapUtil.isInstallByRead("com.eg.android.AlipayGphone")) {
                    ToastUtils.show(this, "没有安装支付宝")
                } else {
                    // Request code 1 marks the Alipay path and code 2 the WeChat path;
                    // onActivityResult treats both the same way.
                    startActivityForResult(PayActivity.createIntent(needMoney, 1, 0, -1L, -1L), 1)
                }
            } else {
                if (!MapUtil.isInstallByRead("com.tencent.mm")) {
                    ToastUtils.show(this, "没有安装微信")
                } else {
                    startActivityForResult(PayActivity.createIntent(needMoney, 2, 0, -1L, -1L), 2)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are ignored, and so is any result that comes back with a null data
        // Intent, even RESULT_OK.
        when (requestCode) {
            1, 2 -> {
                if (data != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        Log.e(TAG, "pay success")
                        val intent = Intent()
                        intent.putExtra("pay", "充值成功")
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        // The "result" message is only logged; FailureActivity is started without
                        // it, and this screen stays open underneath.
                        val msg = data.getStringExtra("result")
                        Log.e(TAG, "pay failure:" + msg)
                        startActivity(FailureActivity.newIntent())
                    }
                }
            }
        }
    }

    private fun initPayment() {
        // Each row sets both backgrounds and both tick images, so exactly one option looks
        // selected, and payType changes together with the visuals.
        findViewById<LinearLayout>(R.id.layout_alipay).setOnClickListener {
            findViewById<LinearLayout>(R.id.layout_alipay).background = resources.getDrawable(R.drawable.shape_segment_btn)
            findViewById<LinearLayout>(R.id.layout_wechatpay).background = resources.getDrawable(R.drawable.rect_brown_gray_unsel)
            findViewById<ImageView>(R.id.img_alipay).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.img_weichatpay).visibility = View.GONE
            payType = 0
        }
        findViewById<LinearLayout>(R.id.layout_wechatpay).setOnClickListener {
            findViewById<LinearLayout>(R.id.layout_alipay).background = resources.getDrawable(R.drawable.rect_brown_gray_unsel)
            findViewById<LinearLayout>(R.id.layout_wechatpay).background = resources.getDrawable(R.drawable.shape_segment_btn)
            findViewById<ImageView>(R.id.img_alipay).visibility = View.GONE
            findViewById<ImageView>(R.id.img_weichatpay).visibility = View.VISIBLE
            payType = 1
        }
    }
}
