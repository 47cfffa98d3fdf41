/*
 * Shows a static tip screen whose only action is closing itself when the close image is tapped. It
 * has no presenter, so createPresenter returns null, and the base activity inflates the layout and
 * calls init.
 */
package com.zalrarel.driver.activity.order

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App

class CarUsageTipActivity: DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>() {
    companion object {
        /**
         * Builds the intent from the application context held by App, so a caller does not need an
         * activity context to create it.
         */
        @JvmStatic
        fun newIntent(): Intent = Intent(App.getCoreApplication(), CarUsageTipActivity::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_car_usage_tip
    }

    override fun createPresenter(): RxBasePresenter<RxBaseView>? {
        return null
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)

        (findViewById(R.id.id_img_close) as ImageView).setOnClickListener {
            finish()
        }
    }
}
