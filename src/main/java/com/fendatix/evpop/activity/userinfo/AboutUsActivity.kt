/*
 * Shows an About screen with a toolbar back button, a localized title and the app version, which
 * callers pass in through the "version" extra built by newIntent. The activity works without a
 * presenter, and init reads the extra once when the screen is set up.
 */
package com.fendatix.evpop.activity.userinfo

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

class AboutUsActivity :DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>() {
    private var versionText: AppCompatTextView? = null

    /**
     * Delegates to providePresenter, which returns null, so this screen has no presenter attached.
     */
    override fun createPresenter(): RxBasePresenter<RxBaseView>? {
        return providePresenter()


    }

    protected fun providePresenter():RxBasePresenter<RxBaseView>? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us_layout
    }

    override fun init(bundle:Bundle?) {
        super@AboutUsActivity.init(bundle)
        (findViewById<AppCompatImageView>(R.id.id_toolbar_left)).setOnClickListener( { finish() })
        (findViewById<AppCompatTextView>(R.id.id_toolbar_title)).text = getStringResource(R.string.about_us)
        versionText = findViewById<AppCompatTextView>(R.id.id_txt_version)
        // If the extra is missing or empty, the version view keeps its layout default; for example
        // "2.3.1" is shown as "V2.3.1".
        val versionName = intent.getStringExtra("version")
        if (!TextUtils.isEmpty(versionName)) {
            versionText!!.text = "V$versionName"
        }
    }

    companion object {
        @JvmStatic fun newIntent(version: String): Intent {
            // The "version" key here must match the key that init reads.
            val intent = Intent(App.getCoreApplication(), AboutUsActivity::class.java)
            intent.putExtra("version", version)
            return intent
        }
    }
}
