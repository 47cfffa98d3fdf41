/*
 * Runs a one-shot picture choice for the screen that starts it: onCreate shows the dialog, whose
 * three buttons reach the package-private handlers through the small Camera*ClickListener classes.
 * Camera and gallery answer in onActivityResult, which settles on a Uri, the data Uri first and
 * for the camera a bitmap saved by savePhoto second, and turns it into this activity's own result.
 * Every path ends in finish, so one instance serves a single choice.
 */
package com.fendatix.evpop.activity.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.fendatix.evpop.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照或从相册选择图片
 * <p>
 * Shows only a dialog: take a photo (camera app), pick one (gallery), or cancel. A picture comes
 * back to the caller as RESULT_OK with its Uri as the result's data and, under {@link #EXTRA_PATH},
 * its file path (file Uris) or Uri text (content Uris). Cancel, or no picture, gives RESULT_CANCELED.
 */
public class CameraAndPictureActivity extends AppCompatActivity {
    private static final String TAG = "CameraAndPicture";

    /** The picture's file path or Uri text in the result. */
    public static final String EXTRA_PATH = "path";

    /**
     * Only REQUEST_CAMERA is tested in onActivityResult, to allow the bitmap fallback; a gallery
     * answer relies on its data Uri alone.
     */
    private static final int REQUEST_CAMERA = 1;//拍照
    private static final int REQUEST_PICTURE = 2;//相册

    /**
     * Built on the application context so callers need none; the result arrives only when it is
     * started with startActivityForResult.
     */
    public static Intent newIntent() {
        return new Intent(App.getCoreApplication(), CameraAndPictureActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancellable, so the screen closes only through one of the three buttons or a result.
        new AlertDialog.Builder(this)
                .setTitle("选择图片")
                .setPositiveButton("拍照", CameraTakePhotoClickListener.create(this))
                .setNeutralButton("从相册选择", CameraPickPictureClickListener.create(this))
                .setNegativeButton("取消", CameraCancelClickListener.create(this))
                .setCancelable(false)
                .show();
    }

    /**
     * 拍照. No output file is given, so the camera app returns a small bitmap under "data" (some
     * return a Uri instead).
     */
    void onTakePhotoClick(DialogInterface dialog, int which) {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    /**
     * 从相册选择
     */
    void onPickPictureClick(DialogInterface dialog, int which) {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICTURE);
    }

    /**
     * 取消
     */
    void onCancelClick(DialogInterface dialog, int which) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays null when the user backs out of the camera or gallery, when data is missing, or
        // when the camera gave neither a Uri nor a bitmap; all of these end as RESULT_CANCELED.
        Uri uri = null;
        if (resultCode == RESULT_OK && data != null) {
            uri = data.getData();
            if (uri == null && requestCode == REQUEST_CAMERA) {
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    uri = savePhoto(bitmap);
                }
            }
        }
        if (uri == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.setData(uri);
            result.putExtra(EXTRA_PATH, "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /**
     * Writes the camera's bitmap as a JPEG into the cache directory; null when writing fails.
     */
    private Uri savePhoto(Bitmap bitmap) {
        File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 on the 0–100 scale; try-with-resources closes the stream, also after a
            // failed write, before the Uri is built.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "save photo:" + e);
            return null;
        }
        // A file Uri, so onActivityResult stores its plain path under EXTRA_PATH.
        return Uri.fromFile(file);
    }
}
