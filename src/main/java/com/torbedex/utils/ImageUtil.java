package com.torbedex.utils;

import android.os.Environment;

public class ImageUtil {

    public static boolean isExternalStorageWriteable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
