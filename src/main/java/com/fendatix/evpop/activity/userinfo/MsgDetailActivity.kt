/*
 * Shows one message's title and content on a screen with no presenter. The MsgModel arrives as a
 * Serializable extra under the key "model", which the one-argument newIntent puts into the intent.
 * init reads that extra into the model field before initView copies its title and content into the
 * two text views.
 */
package com.fendatix.evpop.activity.userinfo

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.widget.TextView
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.MsgModel
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.fendatix.evpop.R
import com.fendatix.evpop.app.App

class MsgDetailActivity : DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>() {

    companion object {
        @JvmStatic
        fun newIntent(): Intent = Intent(App.getCoreApplication(), MsgDetailActivity::class.java)

        @JvmStatic
        fun newIntent(model: MsgModel): Intent {
            val intent = newIntent()
            intent.putExtra("model", model)
            return intent
        }

    }

    override fun createPresenter(): RxBasePresenter<RxBaseView>? = null

    private lateinit var titleTextView: TextView
    private lateinit var detailTextView: TextView

    override fun getLayoutId(): Int = R.layout.activity_msg_detail

    private var model: MsgModel? = null

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // This must run before initView, because initView reads model to fill the views.
        model = intent.getSerializableExtra("model") as MsgModel
        initView()
        (findViewById<AppCompatImageView>(R.id.id_toolbar_left)).setOnClickListener { finish() }
        (findViewById<AppCompatTextView>(R.id.id_toolbar_title)).text = "消息详情"
    }

    private fun initView() {
        titleTextView = findViewById<TextView>(R.id.id_txt_msg_title)
        detailTextView = findViewById<TextView>(R.id.id_txt_msg_detail)
        // The views are filled only when model is set. Otherwise they keep the text from the
        // layout.
        model?.let {
            titleTextView.text = it.title
            detailTextView.text = it.content
        }
    }
}
