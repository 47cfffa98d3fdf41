/*
 * Shows a simple failure screen whose back button closes it and whose toolbar title is cleared,
 * with an optional message read from the "failure" string extra. Callers build the launch intent
 * through newIntent, optionally passing that message.
 */
package com.fendatix.evpop.activity.failure

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.fendatix.evpop.R
import com.fendatix.evpop.app.App

class FailureActivity:DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>(){
    companion object Companion {
        @JvmStatic
        fun newIntent():Intent{
            // The intent is built from the application context, not an activity, so callers only
            // need the class name to launch this screen.
            return Intent(App.getCoreApplication(),FailureActivity::class.java)
        }

        @JvmStatic
        fun newIntent(failure:String):Intent{
            // Reuses the bare intent and adds the message under the key that init reads back.
            return newIntent().putExtra("failure",failure)
        }
    }

    /**
     * Returning null means no presenter is attached.
     */
    override fun createPresenter(): RxBasePresenter<RxBaseView>? = null

    override fun getLayoutId(): Int = R.layout.activity_failure_layout

    private var  mTxtFailure :AppCompatTextView? = null

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        val imgReturn = findViewById<AppCompatImageView>(R.id.id_toolbar_left)
        imgReturn.setOnClickListener { finish() }
        (findViewById<AppCompatTextView>(R.id.id_toolbar_title)).text= ""
        val extra = intent.getStringExtra("failure")
        // The text view is looked up only when the extra is non-empty, so mTxtFailure stays null
        // otherwise and the layout's own text remains.
        if (!TextUtils.isEmpty(extra)) {
            mTxtFailure = findViewById<AppCompatTextView>(R.id.id_txt_failure)
            mTxtFailure!!.text = extra
        }
    }
}
