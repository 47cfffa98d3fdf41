/*
 * Demo screen that builds map-app route intents to one fixed point and launches the qqmap one when
 * the pay button is tapped. GCJ02ToBD09 is used to build the baidumap destination.
 */
package com.fendatix.evpop.activity.demo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.view.View
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.evpop.R
import com.fendatix.evpop.app.App
import com.fendatix.evpop.presenter.demo.DemoPresenter
import com.fendatix.evpop.view.basic.BasicView as DemoView

class DemoApiActivity : DkBaseActivity<DemoView, DemoPresenter>() {

    override fun getLayoutId(): Int {
        return R.layout.layout_order_detail_pay
    }

    override protected fun createPresenter(): DemoPresenter {
        return DemoPresenter()
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)

        // Latitude goes in dlat and longitude in dlon, and the same point appears in all three
        // intents.
        val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse("androidamap://route/plan/?sid=BGVIS1&dlat=" + 29.5277639181464 + "&dlon=" + 106.507925353187 + "&dev=0&t=2"))

        val intentbaidu = Intent(Intent.ACTION_VIEW,
                Uri.parse("baidumap://map/direction?destination=" + GCJ02ToBD09(106.507925353187, 29.5277639181464)[1] + "," + GCJ02ToBD09(106.507925353187, 29.5277639181464)[0] + "&mode=driving"))


        // tocoord also expects latitude before longitude.
        val intenttenxun = Intent(Intent.ACTION_VIEW,
                Uri.parse("qqmap://map/routeplan?type=walk&to=奥体中心&tocoord=" + 29.5277639181464 + "," + 106.507925353187))

        (findViewById<AppCompatButton>(R.id.id_but_pay)).setOnClickListener(View.OnClickListener { startActivity(intenttenxun) })
    }


    /**
     * Treats (lon, lat) as a plane point and gets its distance and angle from the origin. It
     * nudges both with small sin/cos terms, rebuilds x and y, then adds fixed offsets and returns
     * [lon, lat]. A null argument throws at the !! lines.
     */
    fun GCJ02ToBD09(gcj_lon: Double?, gcj_lat: Double?): Array<Double> {
        // Scale factor applied to the coordinates inside the sin and cos perturbations.
        val x_pi = 3.14159265358979324 * 3000.0 / 180.0
        val x = gcj_lon!!
        val y = gcj_lat!!
        val z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi)
        val theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi)
        val bd_lon = z * Math.cos(theta) + 0.0065
        val bd_lat = z * Math.sin(theta) + 0.006
        return arrayOf(bd_lon, bd_lat)
    }

    companion object {

        @JvmStatic
        fun newIntent(): Intent {
            // Carries no extras, since init reads nothing from its intent.
            val intent = Intent(App.getCoreApplication(), DemoApiActivity::class.java)

            return intent
        }
    }
}
