/*
 * Lets the user take or pick a photo, then posts the chosen image file to a remote driver-licence
 * OCR service and logs the reply. A button opens a choice dialog. The chosen entry leads through
 * takePhoto or chooseImg to launchCamera, which starts CameraAndPictureActivity. The image path it
 * returns arrives in onActivityResult, which checks it and passes it to recognizeDriverLicense.
 * recognizeIdCard builds a similar multipart request for identity-card OCR with an extra legality
 * field and parses the "side" field of the JSON reply.
 */
package com.zalrarel.driver.kotlin.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import com.afollestad.materialdialogs.MaterialDialog
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.zalrarel.driver.R
import com.zalrarel.driver.activity.camera.CameraAndPictureActivity
import com.zalrarel.driver.app.App
import java.io.File
import java.io.FileNotFoundException
import org.apache.http.Header
import org.json.JSONObject

class TestActivity : AppCompatActivity() {

    companion object {
        fun newIntent(): Intent {
            return Intent(App.getCoreApplication(), TestActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        findViewById<Button>(R.id.button).setOnClickListener {
            // The button always passes type 1, the only type that takePhoto and chooseImg act on.
            showImgDialog(1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result carrying a data Intent is handled, whatever its resultCode or requestCode.
        if (data != null) {
            val path = data.getStringExtra("path")
            // The path is used only if it is non-empty and BitmapFactory can decode it, which
            // means the file exists and holds a readable image.
            if (!TextUtils.isEmpty(path) && BitmapFactory.decodeFile(path) != null) {
                recognizeDriverLicense(path)
            }
        }
    }

    private fun showImgDialog(type: Int) {
        // Item 0 is preselected; choosing item 0 takes a photo, item 1 picks an existing image,
        // and any other index does nothing.
        MaterialDialog.Builder(this)
                .title("")
                .items(R.array.taking_photo)
                .itemsCallbackSingleChoice(0, MaterialDialog.ListCallbackSingleChoice { dialog, view, which, text ->
                    when (which) {
                        0 -> {
                            takePhoto(type)
                        }
                        1 -> {
                            chooseImg(type)
                        }
                    }
                    true
                })
                .negativeText(android.R.string.cancel)
                .positiveText(android.R.string.ok)
                .show()
    }

    private fun takePhoto(type: Int) {
        when (type) {
            // Only type 1 is mapped; any other type does nothing.
            1 -> launchCamera(true)
        }
    }

    private fun chooseImg(type: Int) {
        when (type) {
            // Only type 1 is mapped here too, so other types open nothing.
            1 -> launchCamera(false)
        }
    }

    fun launchCamera(fromCamera: Boolean) {
        if (fromCamera) {
            // Both branches use request code 1 and differ only in the argument passed to
            // newIntent.
            startActivityForResult(CameraAndPictureActivity.newIntent(8), 1)
        } else {
            startActivityForResult(CameraAndPictureActivity.newIntent(6), 1)
        }
    }

    fun recognizeDriverLicense(path: String) {
        val params = RequestParams()
        params.put("api_key", "YOUR_API_KEY")
        params.put("api_secret", "YOUR_API_SECRET")
        try {
            // If the file cannot be opened, the exception is only printed and the request is still
            // sent, without an image part.
            params.put("image", File(path))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        // A new client is made for each call, and the handler's callbacks run later, after this
        // method has already returned.
        AsyncHttpClient().post("https://api.megvii.com/faceid/v2/ocr_driver_license", params, object : AsyncHttpResponseHandler() {
            // Both callbacks only log the body, decoded as UTF-8 text; a failure without a body
            // (e.g. a timeout) logs the error instead.
            override fun onSuccess(statusCode: Int, headers: Array<out Header>, responseByte: ByteArray) {
                Log.e("onSuccess--->", String(responseByte, Charsets.UTF_8))
            }
            override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {
                Log.e("onFailure--->", if (responseBody != null) String(responseBody, Charsets.UTF_8) else error.toString())
            }
        })
    }

    /**
     * 识别身份证可拿到 side
     */
    fun recognizeIdCard(path: String) {
        val params = RequestParams()
        params.put("api_key", "YOUR_API_KEY")
        params.put("api_secret", "YOUR_API_SECRET")
        try {
            params.put("image", File(path))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        // Sent as an extra form field alongside the image.
        params.put("legality", "1")
        AsyncHttpClient().post("https://api.faceid.com/faceid/v1/ocridcard", params, object : AsyncHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>, responseByte: ByteArray) {
                val res = String(responseByte, Charsets.UTF_8)
                Log.e("--->", res)
                try {
                    val bean = JSONObject(res)
                    // getString throws when "side" is absent or the reply is not JSON, and the
                    // catch below absorbs that.
                    if ("back" == bean.getString("side")) {

                    }
                } catch (e: Exception) {

                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {

            }
        })
    }
}
