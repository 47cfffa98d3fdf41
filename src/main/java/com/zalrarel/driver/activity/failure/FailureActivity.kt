/*
 * Shows a failure message screen: the text comes from the "failure" intent extra set by
 * newIntent(String), and the toolbar back icon finishes the activity. No presenter is created, so
 * the screen only displays what the intent carries.
 */
package com.zalrarel.driver.activity.failure

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.view.View
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App

class FailureActivity : DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>() {
    companion object {
        @JvmStatic
        fun newIntent(): Intent {
            return Intent(App.getCoreApplication(), FailureActivity::class.java)
        }

        @JvmStatic
        fun newIntent(failure: String): Intent {
            var intent: Intent = newIntent()
            intent.putExtra("failure", failure)
            return intent
        }
    }

    private var mTxtFailure: AppCompatTextView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_failure_layout
    }

    override fun createPresenter(): RxBasePresenter<RxBaseView>? {
        return null
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        findViewById<AppCompatImageView>(com.fendatix.base.R.id.id_toolbar_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // The shared toolbar title is cleared so no heading shows.
        findViewById<AppCompatTextView>(com.fendatix.base.R.id.id_toolbar_title).setText("")
        var failureStr: String? = intent.getStringExtra("failure")
        // A null or empty extra skips the lookup, leaving the layout's own text and mTxtFailure
        // null.
        if (!TextUtils.isEmpty(failureStr)) {
            mTxtFailure = findViewById(R.id.id_txt_failure)
            mTxtFailure!!.setText(failureStr)
        }
    }
}
