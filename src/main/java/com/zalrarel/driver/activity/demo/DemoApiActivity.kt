/*
 * Opens a demo screen whose pay button launches an external map app for directions to one fixed
 * destination. During init it builds view intents from map URI schemes for that point, converting
 * the coordinates with GCJ02ToBD09 for the baidumap scheme, and the click listener starts the
 * qqmap intent. The screen gets DemoPresenter through the DkBaseActivity presenter hooks.
 */
package com.zalrarel.driver.activity.demo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.view.View
import com.fendatix.base.activity.DkBaseActivity
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.presenter.demo.DemoPresenter
import com.zalrarel.driver.view.demo.DemoView

class DemoApiActivity : DkBaseActivity<DemoView, DemoPresenter>() {
    companion object {
        @JvmStatic
        fun newIntent(): Intent {
            return Intent(App.getCoreApplication(),DemoApiActivity::class.java)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_order_detail_pay
    }

    override fun createPresenter(): DemoPresenter {
        return DemoPresenter()
    }

    override fun init(savedInstanceState: Bundle?) {

        super.init(savedInstanceState)
        val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://route/plan/?sid=BGVIS1&dlat=29.5277639181464&dlon=106.507925353187&dev=0&t=2"))

        // GCJ02ToBD09 returns [lon, lat]; index 1 is written first, so the destination reads
        // latitude,longitude.
        val baidu: Intent = Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?destination=" + GCJ02ToBD09(106.507925353187,29.5277639181464)[1] + "," + GCJ02ToBD09(106.507925353187,29.5277639181464)[0] + "&mode=driving"))

        val qq: Intent = Intent(Intent.ACTION_VIEW, Uri.parse("qqmap://map/routeplan?type=walk&to=奥体中心&tocoord=29.5277639181464,106.507925353187"))

        findViewById<AppCompatButton>(R.id.id_but_pay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(qq)
            }
        })
    }

    /**
     * Works in polar form: the radius gets 0.00002·sin(lat·x_pi) added and the angle
     * 0.000003·cos(lon·x_pi), then 0.0065 and 0.006 are added to the resulting lon and lat. Null
     * arguments throw at the !! checks.
     */
    fun GCJ02ToBD09(gcj_lon: Double?, gcj_lat: Double?): Array<Double?> {
        var bd_lon: Double
        var bd_lat: Double
        var x_pi = 3.14159265358979324 * 3000.0 / 180.0;
        var z = Math.sqrt(gcj_lon!! * gcj_lon + gcj_lat!! * gcj_lat) + 0.00002 * Math.sin(gcj_lat * x_pi)
        var theta = Math.atan2(gcj_lat, gcj_lon) + 0.000003 * Math.cos(gcj_lon * x_pi)
        bd_lon = z * Math.cos(theta) + 0.0065
        bd_lat = z * Math.sin(theta) + 0.006
        return arrayOf(bd_lon, bd_lat)
    }
}
