/*
 * Collects a star score and a comment for one order and sends them through EvaluatePresenter. init
 * reads orderId from the intent and binds the views; the submit button runs submitEvaluate, which
 * stops on a zero score and otherwise builds the JSON request with buildEvaluateParams. The
 * presenter answers through the PaymentResultView method showResult, which toasts and closes the
 * screen.
 */
package com.fendatix.evpop.activity.order

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatRatingBar
import android.support.v7.widget.AppCompatTextView
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CommonDataModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.evpop.R
import com.fendatix.evpop.app.App
import com.fendatix.evpop.order.EvaluatePresenter
import com.fendatix.evpop.util.toast
import com.fendatix.evpop.view.payment.PaymentResultView
import com.google.gson.Gson

/**
 * Rating screen opened once an order is paid: a score of 1-5 stars and a comment, sent with
 * PUSHSCORES. On success it closes and the caller's screen shows again.
 */
class EvaluateActivity : DkBaseActivity<PaymentResultView, EvaluatePresenter>(), PaymentResultView {

    /**
     * All the Views bind here
     */
    private lateinit var toolbarLeft: AppCompatImageView
    private lateinit var toolbarTitle: AppCompatTextView
    private lateinit var scoreRatingBar: AppCompatRatingBar
    private lateinit var contentEdit: AppCompatEditText
    private lateinit var submitButton: AppCompatButton

    /**
     * All the params declared here
     */
    private var orderId: Long = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_evaluate_layout
    }

    override fun createPresenter(): EvaluatePresenter {
        return EvaluatePresenter()
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // The key must match the one put in newIntent.
        orderId = intent.getLongExtra("orderId", 0)
        initViews()
    }

    private fun initViews() {
        toolbarLeft = findViewById<AppCompatImageView>(R.id.id_toolbar_left)
        toolbarTitle = findViewById<AppCompatTextView>(R.id.id_toolbar_title)
        toolbarLeft.setBackgroundResource(R.drawable.selector_nav_icon_back)
        // Closing this way sends nothing and sets no result.
        toolbarLeft.setOnClickListener { finish() }
        toolbarTitle.text = "评价"
        toolbarTitle.setTextColor(ContextCompat.getColor(rxContext, R.color.black_bar_title))

        scoreRatingBar = findViewById<AppCompatRatingBar>(R.id.id_rating_evaluate_score)
        contentEdit = findViewById<AppCompatEditText>(R.id.id_edit_evaluate_content)
        submitButton = findViewById<AppCompatButton>(R.id.id_btn_evaluate_submit)
        // Each tap runs the score check again and, when it passes, sends a new request.
        submitButton.setOnClickListener { submitEvaluate() }
    }

    private fun submitEvaluate() {
        // The bar steps by whole stars, so the score is 0 (nothing chosen) to 5.
        val score = scoreRatingBar.rating.toInt()
        // For example 3 stars gives score 3 and a request; an untouched bar gives 0, a toast and
        // no request.
        if (score == 0) {
            toast(this, "请为本次用车评分")
        } else {
            // The comment text goes as typed, untrimmed, and may be empty; only the score is
            // required.
            presenter.submitEvaluate(buildEvaluateParams(orderId, score, contentEdit.text.toString()))
        }
    }

    /**
     * For order 42, four stars and "很好" the JSON handed to URLHelper is
     * {"orderId":42,"score":4,"content":"很好"}.
     */
    private fun buildEvaluateParams(orderId: Long, score: Int, content: String): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map.put("orderId", orderId)
        map.put("score", score)
        map.put("content", content)
        // Gson writes the map as one JSON object, with orderId as a whole number; URLHelper turns
        // that text into the parameter map the presenter sends.
        return URLHelper.submitEvaluate(Gson().toJson(map))
    }

    override fun showResult(data: CommonDataModel<*>?) {
        // Only a successful reply reaches here; a failure was already toasted by the subscriber.
        toast(this, "评价成功")
        // No result is set, so a caller that started this for a result sees RESULT_CANCELED.
        finish()
    }

    companion object {
        /**
         * All the input params declared here
         */

        @JvmStatic
        fun newIntent(orderId: Long): Intent {
            // Names only the component, so any Activity can start it; init reads the orderId extra
            // back, and an intent without it gives 0.
            val intent = Intent(App.getCoreApplication(), EvaluateActivity::class.java)
            intent.putExtra("orderId", orderId)
            return intent
        }
    }
}
