package com.torbedex.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shared helpers: the app's preference files, progress and error dialogs, sharing and files.
 */
public class CommonUtils {

    /**
     * The app's main preference file, where the login, the settings and the screens' state live.
     */
    public static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences("CallAmbulance", Context.MODE_PRIVATE);
    }

    /**
     * The preference file of the vitals charts.
     */
    public static SharedPreferences getSPChart(Context context) {
        return context.getSharedPreferences("CallAmbulanceChart", Context.MODE_PRIVATE);
    }

    /**
     * The deep link query stored by the launcher screen, or "" when there is none.
     */
    public static String getDeepLink(Context context) {
        return getSP(context).getString("DEEPLINK", "");
    }

    public static ProgressDialog showProgressDialog(Context context) {
        return showProgressDialogWithMessage(context, "Please wait...");
    }

    public static ProgressDialog showProgressDialogWithCustomMsg(Context context, String message) {
        return showProgressDialogWithMessage(context, message);
    }

    /**
     * Shows a spinner that the user can't cancel; the caller dismisses it.
     */
    public static ProgressDialog showProgressDialogWithMessage(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public static void showErrorDialog(Context context, String message) {
        AppUtil.showDialog(context, message);
    }

    public static String convertToJsonString(Object object) {
        return new Gson().toJson(object);
    }

    /**
     * The value with two decimals, e.g. 3.14159 gives "3.14".
     */
    public static String getTwoDigitDecimalValue(double value) {
        return AppUtil.getTwoDigitDecimalValue(value);
    }

    /**
     * Opens the share chooser with the given text.
     */
    public static void shareDetails(String text, Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        Intent chooser = Intent.createChooser(sendIntent, null);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static RecyclerView.LayoutManager getChipLayoutManager(Context context) {
        return ChipsLayoutManager.newBuilder(context).build();
    }

    /**
     * Vehicle sizes as the ambulance price list numbers them.
     */
    public static String geVehicleType(int vehicleType) {
        switch (vehicleType) {
            case 1:
                return "SMALL";
            case 2:
                return "MEDIUM";
            case 3:
                return "LARGE";
            default:
                return "";
        }
    }

    /**
     * Request types as the ambulance booking screens number them.
     */
    public static String getAmbulanceRequestType(int requestType) {
        switch (requestType) {
            case 1:
                return "Emergency";
            case 2:
                return "Discharge";
            case 3:
                return "Non-Emergency";
            case 4:
                return "Deadbody pickup";
            default:
                return "";
        }
    }

    /**
     * Ambulance facilities, numbered in the order the nearby ambulance list shows them.
     */
    public static String getFacilityName(int facilityId) {
        switch (facilityId) {
            case 1:
                return "AC";
            case 2:
                return "Wheel Chair";
            case 3:
                return "Freezer Box";
            case 4:
                return "Oxygen";
            case 5:
                return "Ventilator";
            case 6:
                return "EMT Available";
            case 7:
                return "AED";
            default:
                return "";
        }
    }

    /**
     * Scales the picture at uriString (a content/file uri or a path) down to at most 1280 pixels
     * a side, saves it as JPEG in the app's cache and returns the new file's path, or null when
     * the picture can't be read.
     */
    public static String compressImage(String uriString, Context context) {
        try {
            Uri uri = uriString.contains("://") ? Uri.parse(uriString) : Uri.fromFile(new File(uriString));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > 1280) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }
            File file = new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves what fileUrl answers into file. Blocks, so callers run it off the main thread.
     */
    public static void downloadFileFromServer(String fileUrl, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
            try {
                connection.connect();
                try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
