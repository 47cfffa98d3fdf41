/*
 * Shows a static about-us screen. The back arrow in the toolbar finishes the activity, and the
 * title is set from a string resource.
 */
package com.zalrarel.driver.activity.userinfo

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App

class AboutUsActivity : DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>() {

    /**
     * The intent is built against the context returned by App.getCoreApplication(), not the
     * caller's, and carries no extras.
     */
    companion object {
        @JvmStatic
        fun newIntent(): Intent = Intent(App.getCoreApplication(), AboutUsActivity::class.java)
    }

    /**
     * No presenter is created, because the screen loads no data.
     */
    override fun createPresenter(): RxBasePresenter<RxBaseView>? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us_layout
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initView()
    }

    private fun initView() {
        val toolbarLeft = findViewById(R.id.id_toolbar_left) as AppCompatImageView
        // The back arrow only closes this screen and passes no result.
        toolbarLeft.setOnClickListener { view -> finish() }
        val toolBarTitle = findViewById(R.id.id_toolbar_title) as AppCompatTextView
        toolBarTitle.setText(getString(R.string.about_us))
    }

}
