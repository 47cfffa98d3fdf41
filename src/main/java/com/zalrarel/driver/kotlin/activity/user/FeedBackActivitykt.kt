/*
 * Shows a feedback form where the user picks one of five category segments, types text and submits
 * it. Tapping a segment's text runs sel, which stores that text in backType and restyles all five
 * segments. The submit button reads backType and the text field, packs them with device and app
 * details into JSON, and passes the map from URLHelper.feedback to the presenter. The presenter's
 * answer comes back through getfeedBack, which closes the screen on success or shows the server
 * message. The segment views are assigned in initSegments, so sel only works once that has run.
 */
package com.zalrarel.driver.kotlin.activity.user

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CommonDataModel
import com.fendatix.base.model.FeedBackModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.common.base.BasePresenter
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.presenter.kotlin.FeedBackPresenter
import com.zalrarel.driver.util.ToastUtils
import com.zalrarel.driver.view.userinfo.FeedBackView

class FeedBackActivitykt : DkBaseActivity<FeedBackView, FeedBackPresenter>(), FeedBackView {
    /**
     * Stays null until a segment is tapped. The submit handler refuses to send while it is null or
     * empty.
     */
    private var backType:String? = null
    /**
     * The five groups of lateinit views are assigned only in initSegments. sel reads all fifteen
     * of them, so calling it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var frameLayout100:FrameLayout
    private lateinit var txt100:TextView
    private lateinit var img100:ImageView
    private lateinit var frameLayout200:FrameLayout
    private lateinit var txt200:TextView
    private lateinit var img200:ImageView
    private lateinit var frameLayout300:FrameLayout
    private lateinit var txt300:TextView
    private lateinit var img300:ImageView
    private lateinit var frameLayout500:FrameLayout
    private lateinit var txt500:TextView
    private lateinit var img500:ImageView
    private lateinit var frameLayout1000:FrameLayout
    private lateinit var txt1000:TextView
    private lateinit var img1000:ImageView
    /**
     * Delegates to newPresenter and widens the result to the BasePresenter type that the base
     * activity expects.
     */
    override fun createPresenter(): BasePresenter {
        return this.newPresenter() as BasePresenter
    }

    /**
     * Receives the presenter's result for a submission. On success it shows a toast and finishes
     * the activity; otherwise it keeps the form open and shows model.message.
     */
    override fun getfeedBack(model: CommonDataModel<FeedBackModel>) {
        if (model.success) {
            ToastUtils.show(this, "")
            this.finish()
        } else {
            ToastUtils.show(this, model.message)
        }
    }

    /**
     * Builds a new presenter on every call; createPresenter is its caller here.
     */
    protected fun newPresenter(): FeedBackPresenter {
        return FeedBackPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feed_back_activitykt
    }

    /**
     * super.init runs before any of the view lookups below. The listeners and segments are then
     * wired in that order.
     */
    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        this.initListeners()
        this.initSegments()
    }

    private fun initListeners() {
        this.findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@FeedBackActivitykt.finish()
            }
        })
        this.findViewById<AppCompatTextView>(R.id.id_toolbar_title).setText("")
        // Checks the text field first, then the category, and shows a toast for whichever check
        // fails. A request is built only when both are non-empty.
        this.findViewById<Button>(R.id.btn_feedback).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!TextUtils.isEmpty(this@FeedBackActivitykt.findViewById<EditText>(R.id.edit_feedback).getText().toString())) {
                    if (TextUtils.isEmpty(this@FeedBackActivitykt.backType)) {
                        ToastUtils.show(this@FeedBackActivitykt, "")
                    } else {
                        // Gson serializes the map to one JSON string, for example backType as the
                        // tapped segment's text, backContent as the typed text, mobilePlatform
                        // "android", sysVersion such as "9", appVersion from this package's
                        // versionName and source as the number 0. URLHelper.feedback turns that
                        // string into the map given to the presenter.
                        val map = URLHelper.feedback(Gson().toJson(mapOf(
                                "backType" to this@FeedBackActivitykt.backType,
                                "backContent" to this@FeedBackActivitykt.findViewById<EditText>(R.id.edit_feedback).getText().toString(),
                                "mobilePlatform" to "android",
                                "sysVersion" to Build.VERSION.RELEASE,
                                "appVersion" to this@FeedBackActivitykt.getPackageManager().getPackageInfo(this@FeedBackActivitykt.getPackageName(), 0).versionName,
                                "source" to Integer.valueOf(0)
                        )))
                        presenter.feedback(map)
                    }
                } else {
                    ToastUtils.show(this@FeedBackActivitykt, "")
                }
            }
        })
    }

    private fun initSegments() {
        // Each segment is an included layout whose inner FrameLayout (id layout) holds a txt
        // TextView and an img ImageView. The inner ids come from two different library R classes.
        // The same steps repeat for all five includes.
        this.frameLayout100 = this.findViewById<View>(R.id.include100).findViewById(R.id.layout) as FrameLayout
        this.txt100 = this.frameLayout100.findViewById(com.fendatix.evpop.R.id.txt) as TextView
        this.txt100.setText("")
        this.img100 = this.frameLayout100.findViewById(com.fendatix.base.R.id.img) as ImageView
        // Only the TextView carries the click listener, so taps elsewhere in the frame do not
        // select the segment.
        this.txt100.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@FeedBackActivitykt.sel(this@FeedBackActivitykt.txt100, this@FeedBackActivitykt.img100)
            }
        })
        this.frameLayout200 = this.findViewById<View>(R.id.include200).findViewById(R.id.layout) as FrameLayout
        this.txt200 = this.frameLayout200.findViewById(com.fendatix.evpop.R.id.txt) as TextView
        this.txt200.setText("")
        this.img200 = this.frameLayout200.findViewById(com.fendatix.base.R.id.img) as ImageView
        this.txt200.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@FeedBackActivitykt.sel(this@FeedBackActivitykt.txt200, this@FeedBackActivitykt.img200)
            }
        })
        this.frameLayout300 = this.findViewById<View>(R.id.include300).findViewById(R.id.layout) as FrameLayout
        this.txt300 = this.frameLayout300.findViewById(com.fendatix.evpop.R.id.txt) as TextView
        this.txt300.setText("")
        this.img300 = this.frameLayout300.findViewById(com.fendatix.base.R.id.img) as ImageView
        this.txt300.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@FeedBackActivitykt.sel(this@FeedBackActivitykt.txt300, this@FeedBackActivitykt.img300)
            }
        })
        this.frameLayout500 = this.findViewById<View>(R.id.include500).findViewById(R.id.layout) as FrameLayout
        this.txt500 = this.frameLayout500.findViewById(com.fendatix.evpop.R.id.txt) as TextView
        this.txt500.setText("")
        this.img500 = this.frameLayout500.findViewById(com.fendatix.base.R.id.img) as ImageView
        this.txt500.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@FeedBackActivitykt.sel(this@FeedBackActivitykt.txt500, this@FeedBackActivitykt.img500)
            }
        })
        this.frameLayout1000 = this.findViewById<View>(R.id.include1000).findViewById(R.id.layout) as FrameLayout
        this.txt1000 = this.frameLayout1000.findViewById(com.fendatix.evpop.R.id.txt) as TextView
        this.txt1000.setText("")
        this.img1000 = this.frameLayout1000.findViewById(com.fendatix.base.R.id.img) as ImageView
        this.txt1000.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@FeedBackActivitykt.sel(this@FeedBackActivitykt.txt1000, this@FeedBackActivitykt.img1000)
            }
        })
    }

    // Highlights the chosen category, shows its marker and stores its text as the feedback type
    private fun sel(textView: TextView, imageView: ImageView) {
        // The lists are rebuilt on each call, and the matching relies on View not overriding
        // equals, so == compares identity. Example: tapping txt300 sets backType to txt300's text
        // and gives it shape_segment_btn, while the other four get rect_brown_gray_unsel. img300
        // becomes visible and the other four images become GONE.
        val views_txt = arrayListOf(txt100, txt200, txt300, txt500, txt1000)
        val views_img = arrayListOf(img100, img200, img300, img500, img1000)
        views_txt.forEach {
            if (it == textView) {
                backType = textView.getText().toString()
                it.background = getResources().getDrawable(R.drawable.shape_segment_btn)
            } else {
                it.background = getResources().getDrawable(R.drawable.rect_brown_gray_unsel)
            }
        }
        // GONE rather than INVISIBLE, so unselected markers take no space in their frame.
        views_img.forEach {
            if (it == imageView) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    companion object {

        /**
         * JvmStatic lets Java callers write FeedBackActivitykt.newIntent(). The intent is built
         * from the application context returned by App.getCoreApplication and carries no extras.
         */
        @JvmStatic
        fun newIntent(): Intent {
            return Intent(App.getCoreApplication(), FeedBackActivitykt::class.java)
        }
    }
}
