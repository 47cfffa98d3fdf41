/*
 * Builds and submits the identity verification form, or shows one already submitted. init binds
 * the views and, given a UserModel, fills them through showUser, which locks the form via
 * showState for the review and approved states. Each picture view starts CameraAndPictureActivity
 * under its own request code; onActivityResult keeps the returned Uri in the matching field and
 * shows it. submit checks the text fields and the three Uris, encodes every picture through
 * encodePicture and sends the JSON through the presenter, whose success answer arrives in
 * showCommonData. showPicture and openPicture serve both stored data and new Uris.
 */
package com.fendatix.evpop.activity.userinfo

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.fendatix.base.activity.DkBaseActivity
import com.fendatix.base.model.CommonDataModel
import com.fendatix.base.model.UserModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.evpop.R
import com.fendatix.evpop.activity.camera.CameraAndPictureActivity
import com.fendatix.evpop.app.App
import com.fendatix.evpop.presenter.userinfo.SubmitAuthPresenter
import com.fendatix.evpop.util.toast
import com.fendatix.evpop.view.userinfo.CommonResultView
import com.google.gson.Gson
import java.io.FileInputStream
import java.io.InputStream

/**
 * 实名认证: real name, ID number and three pictures (ID card, holding the ID card, driving licence),
 * each taken or picked through CameraAndPictureActivity, submitted with SUBMITAUTHINFO.
 * Opened with a UserModel whose certify is "3" (审核中) or "1" (已认证), the form shows the user's
 * data and state and cannot be submitted again.
 */
class UploadLicenceActivity : DkBaseActivity<CommonResultView, SubmitAuthPresenter>(), CommonResultView, View.OnClickListener {

    private lateinit var mTxtState: AppCompatTextView// 认证状态
    private lateinit var mEditName: AppCompatEditText// 真实姓名
    private lateinit var mEditCertifyNo: AppCompatEditText// 身份证号
    private lateinit var mImgCertify: AppCompatImageView// 身份证照片
    private lateinit var mImgHold: AppCompatImageView// 手持身份证照片
    private lateinit var mImgDriver: AppCompatImageView// 驾驶证照片
    private lateinit var mBtnSubmit: AppCompatButton// 提交

    /** The chosen pictures, null until one comes back from CameraAndPictureActivity. */
    private var mCertifyImg: Uri? = null
    private var mHoldImg: Uri? = null
    /**
     * Filling the form from a UserModel never sets these, so a form left editable still needs all
     * three pictures chosen again before submit passes.
     */
    private var mDriverImg: Uri? = null

    companion object {
        /**
         * The key that both newIntent(model) and init use.
         */
        private const val EXTRA_USER = "user"

        /** Request codes of the three pictures. */
        private const val REQUEST_CERTIFY_IMG = 1
        private const val REQUEST_HOLD_IMG = 2
        /**
         * onActivityResult drops answers with any other code.
         */
        private const val REQUEST_DRIVER_IMG = 3

        /** Pictures up to this size are sent as base64 text, larger ones by their path or Uri. */
        private const val MAX_INLINE_BYTES = 64 * 1024

        /**
         * 空白表单 (not yet verified)
         */
        @JvmStatic
        fun newIntent(): Intent = Intent(App.getCoreApplication(), UploadLicenceActivity::class.java)

        /**
         * 已提交的认证资料
         */
        @JvmStatic
        fun newIntent(model: UserModel): Intent = newIntent().putExtra(EXTRA_USER, model)
    }

    override fun createPresenter(): SubmitAuthPresenter = SubmitAuthPresenter()

    override fun getLayoutId(): Int = R.layout.activity_upload_licence_layout

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // Back closes without setResult, so a caller started for a result sees RESULT_CANCELED.
        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener { finish() }
        findViewById<AppCompatTextView>(R.id.id_toolbar_title).text = getStringResource(R.string.upload_licence)
        // initView runs first because showUser and showState write into the views it binds.
        initView()
        // Absent when opened through newIntent(), so the blank form stays open for input.
        val user = intent.getSerializableExtra(EXTRA_USER) as UserModel?
        if (user != null) {
            showUser(user)
        }
    }

    private fun initView() {
        mTxtState = findViewById(R.id.id_txt_certify_state)
        mEditName = findViewById(R.id.id_edit_realname)
        mEditCertifyNo = findViewById(R.id.id_edit_certify_no)
        mImgCertify = findViewById(R.id.id_img_certify)
        mImgCertify.setOnClickListener(this)
        mImgHold = findViewById(R.id.id_img_hold)
        mImgHold.setOnClickListener(this)
        mImgDriver = findViewById(R.id.id_img_driver)
        mImgDriver.setOnClickListener(this)
        mBtnSubmit = findViewById(R.id.id_btn_submit)
        mBtnSubmit.setOnClickListener(this)
    }

    /**
     * 显示已提交的资料. In review or approved, the form is locked.
     */
    private fun showUser(user: UserModel) {
        mEditName.setText(user.realname)
        mEditCertifyNo.setText(user.certifyNo)
        showPicture(mImgCertify, user.certifyImg)
        showPicture(mImgHold, user.holdImg)
        showPicture(mImgDriver, user.driverImg)
        // Any other certify value, null included, fills the fields but leaves the form editable
        // and the submit button shown.
        when (user.certify) {
            "3" -> showState(getStringResource(R.string.certify_in_review))
            "1" -> showState(getStringResource(R.string.certify_approved))
        }
    }

    /**
     * Shows the state and locks the form: no editing, no picture choice, no submit.
     */
    private fun showState(state: String) {
        mTxtState.text = state
        mTxtState.visibility = View.VISIBLE
        mEditName.isEnabled = false
        mEditCertifyNo.isEnabled = false
        // With the listeners removed, taps on the pictures no longer start
        // CameraAndPictureActivity.
        mImgCertify.setOnClickListener(null)
        mImgHold.setOnClickListener(null)
        mImgDriver.setOnClickListener(null)
        mBtnSubmit.visibility = View.GONE
    }

    /**
     * A submitted picture is base64 text, or the path or Uri text of a picture that was too large.
     */
    private fun showPicture(view: ImageView, data: String?) {
        // Null or empty leaves the view's layout image.
        if (TextUtils.isEmpty(data)) {
            return
        }
        val bytes = try {
            Base64.decode(data, Base64.NO_WRAP)
        } catch (e: IllegalArgumentException) {
            null
        }
        // Text that fails to decode, or decodes to bytes BitmapFactory cannot read as an image,
        // falls through to being read as a path or Uri.
        val bitmap = if (bytes == null) null else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        if (bitmap != null) {
            view.setImageBitmap(bitmap)
        } else {
            showPicture(view, Uri.parse(data))
        }
    }

    /**
     * Shows a picture from its Uri; one that cannot be read or decoded leaves the view as it was.
     */
    private fun showPicture(view: ImageView, uri: Uri) {
        try {
            // use closes the stream even when decoding throws; decodeStream gives null for data
            // that is not an image.
            val bitmap = openPicture(uri).use { BitmapFactory.decodeStream(it) }
            if (bitmap != null) {
                view.setImageBitmap(bitmap)
            }
        } catch (e: Exception) {
            Log.e(TAG, "show picture:" + e)
        }
    }

    /**
     * A plain path or a file Uri is read directly, any other Uri through the content resolver.
     */
    private fun openPicture(uri: Uri): InputStream =
            if (uri.scheme == null || uri.scheme == "file") FileInputStream(uri.path) else contentResolver.openInputStream(uri)!!

    override fun onClick(v: View) {
        when (v.id) {
            R.id.id_img_certify -> startActivityForResult(CameraAndPictureActivity.newIntent(), REQUEST_CERTIFY_IMG)
            R.id.id_img_hold -> startActivityForResult(CameraAndPictureActivity.newIntent(), REQUEST_HOLD_IMG)
            R.id.id_img_driver -> startActivityForResult(CameraAndPictureActivity.newIntent(), REQUEST_DRIVER_IMG)
            R.id.id_btn_submit -> submit()
        }
    }

    /**
     * 选择图片返回: the picture is the result's data Uri, or else its "path" text.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancel or empty answer keeps the earlier choice and its image.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        val path = data.getStringExtra(CameraAndPictureActivity.EXTRA_PATH)
        // The data Uri wins; the EXTRA_PATH text is parsed only without one, and with neither the
        // answer is dropped.
        val uri = data.data ?: (if (TextUtils.isEmpty(path)) null else Uri.parse(path)) ?: return
        when (requestCode) {
            REQUEST_CERTIFY_IMG -> {
                mCertifyImg = uri
                showPicture(mImgCertify, uri)
            }
            REQUEST_HOLD_IMG -> {
                mHoldImg = uri
                showPicture(mImgHold, uri)
            }
            REQUEST_DRIVER_IMG -> {
                mDriverImg = uri
                showPicture(mImgDriver, uri)
            }
        }
    }

    /**
     * 提交认证资料
     */
    private fun submit() {
        // Trimmed, so "  张三 " is sent as "张三" and a name of spaces only counts as empty.
        val realname = mEditName.text.toString().trim()
        val certifyNo = mEditCertifyNo.text.toString().trim()
        if (TextUtils.isEmpty(realname) || TextUtils.isEmpty(certifyNo)) {
            toast(getStringResource(R.string.certify_info_empty))
            return
        }
        // Copied to locals so the null check below can smart-cast them to Uri; var properties
        // cannot be.
        val certifyImg = mCertifyImg
        val holdImg = mHoldImg
        val driverImg = mDriverImg
        if (certifyImg == null || holdImg == null || driverImg == null) {
            toast(getStringResource(R.string.certify_img_empty))
            return
        }
        val params = HashMap<String, Any>()
        params["realname"] = realname
        params["certifyNo"] = certifyNo
        // A field therefore holds base64 or path/Uri text, the two forms showPicture reads from a
        // UserModel.
        params["certifyImg"] = encodePicture(certifyImg)
        params["holdImg"] = encodePicture(holdImg)
        params["driverImg"] = encodePicture(driverImg)
        presenter.submitAuthInfo(URLHelper.submitAuthInfo(Gson().toJson(params)))
    }

    /**
     * The picture as base64 text (no line breaks) when it is at most MAX_INLINE_BYTES; otherwise, or
     * when it cannot be read, its path or Uri text.
     */
    private fun encodePicture(uri: Uri): String {
        try {
            // The whole picture is read into memory before its size is checked.
            val bytes = openPicture(uri).use { it.readBytes() }
            // E.g. a 40,000-byte JPEG becomes 53,336 base64 characters; a 100,000-byte one is over
            // 65,536 and is sent as its path or Uri instead.
            if (bytes.size <= MAX_INLINE_BYTES) {
                return Base64.encodeToString(bytes, Base64.NO_WRAP)
            }
        } catch (e: Exception) {
            Log.e(TAG, "read picture:" + e)
        }
        // A file Uri gives its plain path, e.g. "/data/…/camera_123.jpg"; a content Uri gives its
        // full text.
        return if (uri.scheme == "file") uri.path!! else uri.toString()
    }

    /**
     * 提交成功: the form shows 审核中 and the screen closes with RESULT_OK.
     */
    override fun showCommonData(model: CommonDataModel<*>) {
        // The locked state shows only briefly, since finish follows; RESULT_OK reports the
        // submission to a caller started for a result.
        showState(getStringResource(R.string.certify_in_review))
        if (!TextUtils.isEmpty(model.message)) {
            toast(model.message)
        }
        setResult(Activity.RESULT_OK)
        finish()
    }
}
