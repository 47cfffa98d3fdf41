/*
 * Runs a top-up screen where the user picks a preset amount or types one, chooses between Alipay
 * and WeChat Pay, and starts PayActivity with that amount. initView wires everything once: the
 * toolbar, nine preset tiles, a watcher on the amount field, the payment toggle and the pay
 * button. Two pieces of state tie these together: the amount text field, which both the presets
 * and the pay button use, and payType, which the toggle sets and the pay button reads. The payment
 * screen reports back through onActivityResult under request code 1 or 2, and on success this
 * screen returns RESULT_OK to its own caller.
 */
package com.zalrarel.driver.kotlin.activity.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.FrameLayout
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

class BillingActivitykt : DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>() {
    /**
     * Each preset amount uses three views from its own included layout: the frame, the text label
     * that takes the tap and shows the highlight background, and a check image that is visible
     * only while that preset is selected.
     */
    private lateinit var frameLayout100: FrameLayout
    private lateinit var txt100: TextView
    private lateinit var img100: ImageView
    private lateinit var frameLayout200: FrameLayout
    private lateinit var txt200: TextView
    private lateinit var img200: ImageView
    private lateinit var frameLayout300: FrameLayout
    private lateinit var txt300: TextView
    private lateinit var img300: ImageView
    private lateinit var frameLayout500: FrameLayout
    private lateinit var txt500: TextView
    private lateinit var img500: ImageView
    private lateinit var frameLayout1000: FrameLayout
    private lateinit var txt1000: TextView
    private lateinit var img1000: ImageView
    private lateinit var frameLayout2000: FrameLayout
    private lateinit var txt2000: TextView
    private lateinit var img2000: ImageView
    private lateinit var frameLayout5000: FrameLayout
    private lateinit var txt5000: TextView
    private lateinit var img5000: ImageView
    private lateinit var frameLayout10000: FrameLayout
    private lateinit var txt10000: TextView
    private lateinit var img10000: ImageView
    private lateinit var frameLayout20000: FrameLayout
    private lateinit var txt20000: TextView
    private lateinit var img20000: ImageView

    // 0 = Alipay, 1 = WeChat Pay
    private var payType = 0
    /**
     * No presenter is used, so the screen works through direct view lookups only.
     */
    override fun createPresenter(): RxBasePresenter<RxBaseView>? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_billing_activitykt
    }

    /**
     * initView must run after super.init, because it looks up views from the layout that
     * getLayoutId supplies.
     */
    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initView()
    }

    private fun initView() {
        findViewById<AppCompatTextView>(R.id.id_toolbar_title).text = "充值"
        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener { finish() }
        initMoneys()
        // The balance comes from the "money" extra that newIntent puts in, and it is shown as
        // given, with no formatting.
        val money = intent.getStringExtra("money")
        findViewById<TextView>(R.id.txt_user_balance).text = "账户余额：￥$money"
        // The field with id id_mobile_edit holds the top-up amount. sel writes preset amounts into
        // it, and the pay button reads it back.
        val inputEditText = findViewById<View>(R.id.id_mobile_edit) as TextInputEditText
        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Typing a custom amount clears the preset amount selection
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // This also fires when sel fills in a preset amount with setText, which is why sel
                // has to apply its highlight after the text changes.
                cancel()
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        initPayment()
        // Payment starts only if the amount field is not empty and its text, read as an Int, is
        // not zero. For example, "0" shows the invalid-amount toast, while "200" goes on to the
        // chosen payment branch.
        findViewById<TextView>(R.id.txt_deposit_pay).setOnClickListener {
            if (!TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.id_mobile_edit).getText()
                    .toString()) &&
                findViewById<TextInputEditText>(R.id.id_mobile_edit).getText()
                    .toString().toInt() != 0
            ) {
                // payType 0 picks the Alipay branch and any other value picks WeChat. In each
                // branch, the app's package is checked before PayActivity is built, and a toast is
                // shown instead if the check fails.
                if (payType == 0) {
                    if (!MapUtil.isInstallByRead("com.eg.android.AlipayGphone")) {
                        ToastUtils.show(this@BillingActivitykt, "没有安装支付宝")
                    } else {
                        // The amount is passed as a Double, so "500" becomes 500.0. The second
                        // argument is 1 here and 2 in the WeChat branch, matching the request code
                        // used for each.
                        val intent: Intent = PayActivity.createIntent(
                            findViewById<TextInputEditText>(
                                R.id.id_mobile_edit
                            ).getText().toString().toDouble(), 1,
                            1, -1L, -1L
                        )
                        startActivityForResult(intent, 1)
                    }
                } else {
                    if (!MapUtil.isInstallByRead("com.tencent.mm")) {
                        ToastUtils.show(this@BillingActivitykt, "没有安装微信")
                    } else {
                        val intent: Intent = PayActivity.createIntent(
                            findViewById<TextInputEditText>(
                                R.id.id_mobile_edit
                            ).getText().toString().toDouble(), 2,
                            1, -1L, -1L
                        )
                        startActivityForResult(intent, 2)
                    }
                }
            } else {
                ToastUtils.show(this, "请输入有效的金额")
            }
        }
    }

    /**
     * Results are handled only for request codes 1 and 2 and only when data is not null. A result
     * with no data intent, or a result code other than OK or CANCELED, is ignored, and the screen
     * stays open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 || requestCode == 2) {
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Log.e(TAG, "pay success")
                    // On success the caller receives RESULT_OK with a "pay" extra, and this screen
                    // closes.
                    val intent = Intent()
                    intent.putExtra("pay", "充值成功")
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // On cancel the "result" extra is only logged. FailureActivity opens on top,
                    // and this screen stays in the back stack.
                    val result = data.getStringExtra("result")
                    Log.e(TAG, "pay failure:$result")
                    startActivity(FailureActivity.Companion.newIntent())
                }
            }
        }
    }

    /**
     * Tapping either payment row moves the selected background and the check mark to that row and
     * sets payType. The two listeners are exact mirrors, so a change to one has to be matched in
     * the other.
     */
    private fun initPayment() {
        val aliPay = findViewById<View>(R.id.layout_alipay) as LinearLayout
        val weChatPay = findViewById<View>(R.id.layout_wechatpay) as LinearLayout
        val img_alipay = findViewById<View>(R.id.img_alipay) as ImageView
        val img_weichatpay = findViewById<View>(R.id.img_weichatpay) as ImageView
        aliPay.setOnClickListener {
            aliPay.background = resources.getDrawable(R.drawable.shape_segment_btn)
            weChatPay.background = resources.getDrawable(R.drawable.rect_brown_gray_unsel)
            img_alipay.visibility = View.VISIBLE
            img_weichatpay.visibility = View.GONE
            payType = 0
        }
        weChatPay.setOnClickListener {
            aliPay.background = resources.getDrawable(R.drawable.rect_brown_gray_unsel)
            weChatPay.background = resources.getDrawable(R.drawable.shape_segment_btn)
            img_alipay.visibility = View.GONE
            img_weichatpay.visibility = View.VISIBLE
            payType = 1
        }
    }

    /**
     * Every included tile uses the same inner ids (layout, txt, img), so each lookup first finds
     * the include by its own id and then searches inside it. The label text set here is what sel
     * later strips to fill the amount field.
     */
    private fun initMoneys() {
        frameLayout100 = findViewById<View>(R.id.include100).findViewById<View>(R.id.layout) as FrameLayout
        txt100 =
            frameLayout100.findViewById<View>(R.id.txt) as TextView
        txt100.text = "¥100"
        img100 =
            frameLayout100.findViewById<View>(R.id.img) as ImageView
        // Tapping ¥100 calls sel(txt100, img100), which puts "100" in the amount field and
        // highlights only this tile.
        txt100.setOnClickListener { sel(txt100, img100) }
        frameLayout200 = findViewById<View>(R.id.include200).findViewById<View>(R.id.layout) as FrameLayout
        txt200 =
            frameLayout200.findViewById<View>(R.id.txt) as TextView
        txt200.text = "¥200"
        img200 =
            frameLayout200.findViewById<View>(R.id.img) as ImageView
        txt200.setOnClickListener { sel(txt200, img200) }
        frameLayout300 = findViewById<View>(R.id.include300).findViewById<View>(R.id.layout) as FrameLayout
        txt300 =
            frameLayout300.findViewById<View>(R.id.txt) as TextView
        txt300.text = "¥300"
        img300 =
            frameLayout300.findViewById<View>(R.id.img) as ImageView
        txt300.setOnClickListener { sel(txt300, img300) }
        frameLayout500 = findViewById<View>(R.id.include500).findViewById<View>(R.id.layout) as FrameLayout
        txt500 =
            frameLayout500.findViewById<View>(R.id.txt) as TextView
        txt500.text = "¥500"
        img500 =
            frameLayout500.findViewById<View>(R.id.img) as ImageView
        txt500.setOnClickListener { sel(txt500, img500) }
        frameLayout1000 = findViewById<View>(R.id.include1000).findViewById<View>(R.id.layout) as FrameLayout
        txt1000 =
            frameLayout1000.findViewById<View>(R.id.txt) as TextView
        txt1000.text = "¥1000"
        img1000 =
            frameLayout1000.findViewById<View>(R.id.img) as ImageView
        txt1000.setOnClickListener { sel(txt1000, img1000) }
        frameLayout2000 = findViewById<View>(R.id.include2000).findViewById<View>(R.id.layout) as FrameLayout
        txt2000 =
            frameLayout2000.findViewById<View>(R.id.txt) as TextView
        txt2000.text = "¥2000"
        img2000 =
            frameLayout2000.findViewById<View>(R.id.img) as ImageView
        txt2000.setOnClickListener { sel(txt2000, img2000) }
        frameLayout5000 = findViewById<View>(R.id.include5000).findViewById<View>(R.id.layout) as FrameLayout
        txt5000 =
            frameLayout5000.findViewById<View>(R.id.txt) as TextView
        txt5000.text = "¥5000"
        img5000 =
            frameLayout5000.findViewById<View>(R.id.img) as ImageView
        txt5000.setOnClickListener { sel(txt5000, img5000) }
        frameLayout10000 = findViewById<View>(R.id.include10000).findViewById<View>(R.id.layout) as FrameLayout
        txt10000 =
            frameLayout10000.findViewById<View>(R.id.txt) as TextView
        txt10000.text = "¥10000"
        img10000 =
            frameLayout10000.findViewById<View>(R.id.img) as ImageView
        txt10000.setOnClickListener { sel(txt10000, img10000) }
        frameLayout20000 = findViewById<View>(R.id.include20000).findViewById<View>(R.id.layout) as FrameLayout
        txt20000 =
            frameLayout20000.findViewById<View>(R.id.txt) as TextView
        txt20000.text = "¥20000"
        img20000 =
            frameLayout20000.findViewById<View>(R.id.img) as ImageView
        txt20000.setOnClickListener { sel(txt20000, img20000) }
    }

    /**
     * Clears the preset selection: all nine labels get the unselected background and all nine
     * check images are hidden. The typed amount is left as it is.
     */
    private fun cancel() {
        // These lists have to name every preset field, or a tile left out would keep its
        // highlight. The order does not matter, as each list is only walked in full.
        val textViews = arrayListOf(
            txt100,
            txt200,
            txt300,
            txt500,
            txt1000,
            txt5000,
            txt10000,
            txt20000,
            txt2000
        )
        val imageViews = arrayListOf(
            img100,
            img200,
            img300,
            img500,
            img1000,
            img5000,
            img10000,
            img20000,
            img2000
        )
        for (textView in textViews) {
            textView.background = resources.getDrawable(R.drawable.rect_brown_gray_unsel)
        }
        for (imageView in imageViews) {
            imageView.visibility = View.GONE
        }
    }

    /**
     * Selects one preset. It writes its amount into the field, gives that label the selected
     * background and the rest the unselected one, and shows only its check image.
     */
    private fun sel(textView: TextView, imageView: ImageView) {
        val textViews = arrayListOf(
            txt100,
            txt200,
            txt300,
            txt500,
            txt1000,
            txt5000,
            txt10000,
            txt20000,
            txt2000
        )
        val imageViews = arrayListOf(
            img100,
            img200,
            img300,
            img500,
            img1000,
            img5000,
            img10000,
            img20000,
            img2000
        )
        // The order inside the matching branch matters. setText fires the watcher, which calls
        // cancel and clears every tile, and only then does the next line set the highlight, so the
        // selection survives.
        for (textView1 in textViews) {
            if (textView1 == textView) {
                // The currency sign is stripped from the label, so "¥1000" becomes "1000" in the
                // amount field.
                findViewById<TextInputEditText>(R.id.id_mobile_edit).setText(
                    textView.getText().toString().replace("¥", "")
                )
                textView1.background = resources.getDrawable(R.drawable.shape_segment_btn)
            } else {
                textView1.background = resources.getDrawable(R.drawable.rect_brown_gray_unsel)
            }
        }
        // This loop runs after the text loop, so the check image that cancel hid during setText is
        // shown again for the selected tile.
        for (imageView1 in imageViews) {
            if (imageView1 == imageView) {
                imageView1.visibility = View.VISIBLE
            } else {
                imageView1.visibility = View.GONE
            }
        }
    }

    companion object {
        @JvmStatic
        fun newIntent(money: String): Intent {
            // The intent is built from the application context and carries the balance string that
            // initView shows in the header.
            val intent = Intent(App.getCoreApplication(), BillingActivitykt::class.java)
            intent.putExtra("money", money)
            return intent
        }
    }
}
