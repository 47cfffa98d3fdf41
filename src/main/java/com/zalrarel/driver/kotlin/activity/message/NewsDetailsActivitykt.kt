/*
 * Shows one message's title and content, taken from a MsgModel passed in through the launching
 * Intent. If the model has a non-empty link, it also reveals a view and makes the bottom button
 * open UserAgreementActivity with that link. The companion newIntent stores the model under the
 * "model" key, and initView, run from init after super.init, reads it back under that same key.
 */
package com.zalrarel.driver.kotlin.activity.message

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.MsgModel
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.zalrarel.driver.R
import com.zalrarel.driver.activity.UserAgreementActivity
import com.zalrarel.driver.app.App
import java.io.Serializable

class NewsDetailsActivitykt
    : DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>() {

    // Returns null, so this screen runs without a presenter and nothing here calls one.
    override fun createPresenter(): RxBasePresenter<RxBaseView>? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_news_details_activitykt
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initView()
    }

    companion object {
        @JvmStatic
        fun newIntent(model: MsgModel): Intent {
            val intent = Intent(App.getCoreApplication(),
                    NewsDetailsActivitykt::class.java)
            // The Serializable cast picks the putExtra overload that getSerializableExtra reads
            // back in initView.
            intent.putExtra("model", model as Serializable)
            return intent
        }
    }

    private fun initView() {
        // This is an unchecked cast, so an Intent built without newIntent makes this line throw
        // instead of yielding null.
        val model = intent.getSerializableExtra("model") as MsgModel

        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener { finish() }
        findViewById<AppCompatTextView>(R.id.id_toolbar_title)
                .text = "消息详情"
        findViewById<Button>(R.id.btn_base_bottom)
                .text = "参与活动"
        // If the link is null or empty, the bottom button keeps its label but gets no click
        // handler.
        if (!TextUtils.isEmpty(model.link)) {
            findViewById<View>(R.id.view).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_base_bottom).setOnClickListener {
                startActivity(UserAgreementActivity.newIntent(
                        UserAgreementActivity.getUserAgreementType(),
                        model.link
                ))
            }
        }

        findViewById<TextView>(R.id.txt_news_details_title).text = model.title
        findViewById<TextView>(R.id.txt_news_details_content).text = model.content
    }
}
