package com.torbedex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.torbedex.utils.AppUtil;

import java.io.File;
import java.io.IOException;

/**
 * Parent of screens that attach a picture. captureDialog offers the camera (request code 1, the
 * picture is written to mImageCaptureUri) or the gallery (request code 2, the subclass takes the
 * picked Uri from the result).
 */
public class UploadImagesActivity extends BaseActivity {

    protected Uri mImageCaptureUri;

    public void captureDialog() {
        String[] options = {getString(R.string.text_camera), getString(R.string.text_gallery)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.text_attach_picture)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takePicture();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            startActivityForResult(intent, 2);
                        }
                    }
                }).show();
    }

    /**
     * The camera writes into a file of the app's own picture folder, through the app's file
     * provider; its file Uri is kept so the subclass can read the path when the camera returns.
     */
    private void takePicture() {
        try {
            File image = File.createTempFile("image_" + System.currentTimeMillis(), ".jpg",
                    getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            mImageCaptureUri = Uri.fromFile(image);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", image));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 1);
        } catch (IOException e) {
            e.printStackTrace();
            AppUtil.showToast(this, getString(R.string.capture_pic_failed));
        }
    }

    /**
     * Display name of a picked content Uri, or the last path segment when the provider has none.
     */
    public String getActualFileName(Uri uri) {
        String name = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name != null ? name : uri.getLastPathSegment();
    }
}
