/*
 * Shows a static tip screen with no presenter. Its close image ends the activity. Callers get the
 * launch intent from newIntent.
 */
package com.fendatix.evpop.activity.order

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.fendatix.evpop.R
import com.fendatix.evpop.app.App

class CarUsageTipActivity : DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_car_usage_tip
    }

    override fun createPresenter(): RxBasePresenter<RxBaseView>? {
        // Returning null leaves the screen without a presenter, since it loads no data.
        return null
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)

        val imgBack = findViewById<ImageView>(R.id.id_img_close)
        imgBack.setOnClickListener { finish() }
    }

    companion object {
        @JvmStatic
        fun newIntent(): Intent {
            // The application context only supplies the package for the component. No extras are
            // attached, so init reads nothing from the intent.
            return Intent(App.getCoreApplication(), CarUsageTipActivity::class.java)
        }
    }
}
