/*
 * Displays a single message's title and content. A caller builds the intent with newIntent(model),
 * which stores the MsgModel under the extra key "model". init reads the model back before initView
 * fills the two text views. No presenter is used, because newPresenter returns null.
 */
package com.zalrarel.driver.activity.userinfo

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.widget.TextView

import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.MsgModel
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App

class MsgDetailActivity : DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>() {

    override fun createPresenter(): RxBasePresenter<RxBaseView>? = newPresenter()

    companion object {
        @JvmStatic
        fun newIntent(): Intent = Intent(App.getCoreApplication(), MsgDetailActivity::class.java)

        @JvmStatic
        fun newIntent(model: MsgModel): Intent {
            val intent = newIntent()
            // The key must match the one read in init, and the model travels as a Serializable
            // extra.
            intent.putExtra("model", model)
            return intent
        }
    }

    protected fun newPresenter(): RxBasePresenter<RxBaseView>? = null

    override fun getLayoutId(): Int = R.layout.activity_msg_detail

    private lateinit var mIdTxtMsgTitle: TextView
    private lateinit var mIdTxtMsgDetail: TextView
    private var mModel: MsgModel? = null

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // Assigned before initView, because initView reads mModel to fill the text views.
        mModel = intent.getSerializableExtra("model") as MsgModel
        initView()
        findViewById<AppCompatImageView>(com.fendatix.base.R.id.id_toolbar_left).setOnClickListener {
            finish()
        }
        findViewById<AppCompatTextView>(com.fendatix.base.R.id.id_toolbar_title).text = "消息详情"
    }

    private fun initView() {
        mIdTxtMsgTitle = findViewById<TextView>(R.id.id_txt_msg_title)
        mIdTxtMsgDetail = findViewById<TextView>(R.id.id_txt_msg_detail)
        // The text views keep their layout defaults when there is no model.
        if (null != mModel) {
            mIdTxtMsgTitle.text = mModel?.title
            mIdTxtMsgDetail.text = mModel?.content
        }
    }
}
