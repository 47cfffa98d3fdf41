/*
 * Shows one full-screen guide image picked by the "type" extra, and closes when the image is
 * tapped.
 */
package com.zalrarel.driver.kotlin.activity.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import kotlinx.android.synthetic.main.activity_user_tip_activitykt.*

class UserTipActivitykt : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_tip_activitykt)
        // type is null if the activity was started without the extra.
        var type = intent.getStringExtra("type")
        img.setOnClickListener() {
            finish()
        }
        // Any value other than "1", including null, falls through to the second image.
        if ("1".equals(type))
            img.setImageResource(R.mipmap.img_yd_1)
        else
            img.setImageResource(R.mipmap.img_yd_2)

    }

    companion object {
        //type 为 "1" 时显示第一张引导图，其他值显示第二张
        @JvmStatic
        fun newIntent(type: String): Intent{
            // Built with the application context; the caller supplies the type that onCreate
            // reads.
            val intent = Intent(App.getCoreApplication(), UserTipActivitykt::class.java)
            intent.putExtra("type", type)
            return intent
        }
    }
}
