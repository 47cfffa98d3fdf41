/*
 * Shows the share screen layout without a presenter; init runs the base setup, then points the
 * toolbar's left view at this activity's own click handler.
 */
package com.zalrarel.driver.kotlin.activity.share

import android.os.Bundle
import android.view.View
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.common.base.RxBasePresenter
import com.fendatix.common.base.RxBaseView
import com.zalrarel.driver.R
import kotlinx.android.synthetic.main.activity_share_activitykt.*

class ShareActivitykt : DkBaseActivity<RxBaseView, RxBasePresenter<RxBaseView>>(),View.OnClickListener{

    override fun getLayoutId(): Int {
        return R.layout.activity_share_activitykt
    }

    override fun createPresenter(): RxBasePresenter<RxBaseView>? {
        // Returns null, so this screen works without any presenter.
        return null
    }

    override fun onClick(v: View?) {
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initWeb()
    }

    private fun initWeb() {
        id_toolbar_left.setOnClickListener(this)
    }




}
