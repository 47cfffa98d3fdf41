/*
 * Shows an example image and a message passed in the intent, then lets the user capture or pick a
 * photo for one of three upload types and returns the resulting path to the caller. newIntent
 * packs imgid, type and msg; onCreate reads them back and keeps type in uploadType. Submit opens a
 * two-item dialog, and the choice passes through takePhoto or chooseImg to one of three launchers,
 * each starting CameraAndPictureActivity for a result. onActivityResult sends a returned path back
 * with uploadType as the result code and closes the screen.
 */
package com.zalrarel.driver.activity.userinfo

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.zalrarel.driver.R
import com.zalrarel.driver.activity.camera.CameraAndPictureActivity
import com.zalrarel.driver.app.App

class UpImgActivitykt : AppCompatActivity() {

    /**
     * Set once in onCreate from the type extra, which defaults to 4 when absent, and read again
     * when the result arrives.
     */
    private var uploadType: Int? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_up_img_activitykt)
        val imgview = findViewById<ImageView>(R.id.img_pic)
        // A missing imgid extra passes 0 as the resource id.
        imgview.setImageResource(intent.getIntExtra("imgid", 0))
        val txt = findViewById<TextView>(R.id.txt)
        txt.text = intent.getStringExtra("msg")

        uploadType = intent.getIntExtra("type", 4)
        findViewById<AppCompatButton>(R.id.id_btn_submit).setOnClickListener {
            // Only types 1 to 3 open the dialog; with the default 4 or any other value, the submit
            // button does nothing.
            when (uploadType) {
                1 -> showImgDialog(1)
                2 -> showImgDialog(2)
                3 -> showImgDialog(3)

            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode and resultCode are ignored. A result is accepted only when it carries a
        // non-empty path extra; otherwise the screen stays open.
        if (data != null && !TextUtils.isEmpty(data.getStringExtra("path"))) {
            // The caller receives uploadType as its result code and the whole returned intent as
            // data; for example, type 2 gives result code 2 with the path extra.
            setResult(uploadType!!, data)
            finish()
        }
    }

    /**
     * The type is captured in the callback so that the later choice reaches the matching launcher.
     */
    private fun showImgDialog(type: Int) {
        MaterialDialog.Builder(this)
                .title("")
                .items(R.array.taking_photo)
                .itemsCallbackSingleChoice(0, object : MaterialDialog.ListCallbackSingleChoice {
                    override fun onSelection(dialog: MaterialDialog?, view: View?, i: Int, sequence: CharSequence?): Boolean {
                        // Index 0 of the taking_photo array goes to the camera path and index 1 to
                        // picking an existing image; any other index is ignored.
                        when (i) {
                            0 -> takePhoto(type)
                            1 -> chooseImg(type)

                        }
                        // Returning true lets the selection stand.
                        return true
                    }
                })
                .negativeText(android.R.string.cancel)
                .positiveText(android.R.string.ok)
                .show()
    }

    /**
     * takePhoto and chooseImg map the same types to the same launchers and differ only in the
     * isCamera flag they pass.
     */
    private fun takePhoto(type: Int) {
        when (type) {
            1 -> takeDriverLicence(true)
            2 -> takeIdCard(true)
            3 -> takeManAndIdCard(true)

        }
    }

    private fun chooseImg(type: Int) {
        when (type) {
            1 -> takeDriverLicence(false)
            2 -> takeIdCard(false)
            3 -> takeManAndIdCard(false)

        }
    }


    /**
     * 跳转拍照界面

     * @param isCamera 是否是拍照功能, false - 选择照片
     */
    fun takeDriverLicence(isCamera: Boolean) {
        // The request code equals the type, but onActivityResult reads the type from uploadType
        // instead.
        if (isCamera) {
            // Camera requests pass 8 to CameraAndPictureActivity.newIntent, and gallery requests
            // pass 6.
            startActivityForResult(CameraAndPictureActivity.newIntent(8), 1)
        } else {
            startActivityForResult(CameraAndPictureActivity.newIntent(6), 1)
        }
    }

    /**
     * 跳转拍照界面

     * @param isCamera 是否是拍照功能, false - 选择照片
     */
    fun takeIdCard(isCamera: Boolean) {
        // Follows the same pattern with request code 2; for example, chooseImg(2) starts
        // newIntent(6) with request code 2.
        if (isCamera) {
            startActivityForResult(CameraAndPictureActivity.newIntent(8), 2)
        } else {
            startActivityForResult(CameraAndPictureActivity.newIntent(6), 2)
        }
    }

    /**
     * 跳转拍照界面

     * @param isCamera 是否是拍照功能, false - 选择照片
     */
    fun takeManAndIdCard(isCamera: Boolean) {
        // Follows the same pattern with request code 3.
        if (isCamera) {
            startActivityForResult(CameraAndPictureActivity.newIntent(8), 3)
        } else {
            startActivityForResult(CameraAndPictureActivity.newIntent(6), 3)
        }
    }

    companion object {

        /**
         * These keys must match the ones onCreate reads: imgid, type and msg.
         */
        @JvmStatic
        fun newIntent(imgid: Int, type: Int, msg: String): Intent {
            val intent = Intent(App.getCoreApplication(), UpImgActivitykt::class.java)
            intent.putExtra("imgid", imgid)
            intent.putExtra("type", type)
            intent.putExtra("msg", msg)
            return intent
        }
    }
}
