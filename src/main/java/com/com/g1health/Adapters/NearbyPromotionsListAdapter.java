/*
 * Binds promotions to RecyclerView rows that show the title, organisation name, branch address,
 * discount and struck-through price. While the device is online, each bind starts a background
 * logo download and queues a Directions API request for distance and duration from the origin
 * given to the constructor. Row buttons open Google Maps navigation, call the emergency number, or
 * POST a coupon request through the shared Volley queue. View tags (the logo holds its download
 * task, the travel-time view holds its promotion) let late async results check that the row still
 * shows the same item. A single progressDialog field is set when a coupon request is built and
 * dismissed by either of its callbacks.
 */
package com.com.g1health.Adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonParseException;
import com.torbedex.VO.PromotionsVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPromotionsListAdapter extends RecyclerView.Adapter<NearbyPromotionsListAdapter.DataObjectHolder> {
    private static String TAG = "AdapterNearbyPromotions";
    private List<PromotionsVO> promotionsVOList;
    private Activity applicationContext;
    /**
     * Origin for every directions request. Its latitude and longitude are read on each online
     * bind, so it must not be null.
     */
    private final LatLng latLng;
    private RequestQueue mRequestQueue = AppVolley.getRequestQueue();
    /**
     * Holds only the dialog from the most recent getCouponCode call, and dismissProgressDialog
     * acts on that one.
     */
    private ProgressDialog progressDialog;

    /**
     * The list is stored by reference, not copied, so the caller's changes to it show up on the
     * next bind.
     */
    public NearbyPromotionsListAdapter(Activity applicationContext, List<PromotionsVO> promotionsVOList, LatLng latLng) {
        this.promotionsVOList = promotionsVOList;
        this.applicationContext = applicationContext;
        this.latLng = latLng;
        mRequestQueue = AppVolley.getRequestQueue();
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.promotion_row_layout, parent, false);

        return new DataObjectHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {
        final PromotionsVO promotionsVO = promotionsVOList.get(position);
        holder.tvPromotionTitle.setText(promotionsVO.getPromotionsListVO().getTitle());
        holder.tvHopsitalName.setText(promotionsVO.getOrgDisplayName());
        // getAddress returns "" rather than null, so the else branch only clears text left over
        // from a previous bind.
        String address = getAddress(promotionsVO);
        if (!TextUtils.isEmpty(address)) {
            holder.tvHospitalLocation.setText(address);
        } else {
            holder.tvHospitalLocation.setText("");

        }
        // For example, a discount of 20 shows as "20% off".
        holder.tvDiscount.setText(promotionsVO.getPromotionsListVO().getDiscount() + "% off");
        holder.tvActualPrice.setText(" \u20b9 " + promotionsVO.getPromotionsListVO().getPrice());
        // Adds the strike-through flag to the flags already set on the view, which marks this as
        // the original price.
        holder.tvActualPrice.setPaintFlags(holder.tvActualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG | 0xffff0000);
        // A price of 0 or less hides the whole price block, so no discounted price is worked out.
        if(promotionsVO.getPromotionsListVO().getPrice()>0) {
            holder.priceLayout.setVisibility(View.VISIBLE);

            int actualPrice = promotionsVO.getPromotionsListVO().getPrice();
            // Uses integer arithmetic, multiplying before dividing. Price 500 with discount 20
            // gives 500 - 10000/100 = 400. Price 99 with discount 15 gives 99 - 1485/100 = 99 - 14
            // = 85, because the division truncates.
            int discountPrice = actualPrice - actualPrice * promotionsVO.getPromotionsListVO().getDiscount()/100 ;
            holder.tvAvailableAt.setText(" \u20b9 "+discountPrice);
        }else {
            holder.priceLayout.setVisibility(View.GONE);

        }
        // Both click listeners capture this bind's promotionsVO, so a recycled row acts on
        // whatever promotion it was last bound to.
        holder.btDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDirections(promotionsVO);
            }
        });

        holder.btCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(promotionsVO);
            }
        });

        // Clearing the tag and drawable stops a previous row's logo from staying visible until the
        // new download finishes.
        holder.imgLogo.setTag(null);
        holder.imgLogo.setImageDrawable(null);
        holder.tvHopsitalName.setVisibility(View.VISIBLE);
        // The directions callback compares this tag with its own promotion before writing, so a
        // row that has been rebound is not overwritten.
        holder.timeToRech.setTag(promotionsVO);
        holder.timeToRech.setText("");
        if (AppUtil.isOnline(applicationContext)) {
            // The task's constructor tags imgLogo with itself. The first argument is the download
            // URL and the second is the local file name under Logo_image.
            new DownloadImageAsync(holder.imgLogo, holder.tvHopsitalName).execute("https://www.promo-service.example/webservices/getUploadedImage?id=" + promotionsVO.getOrgImgId(),
                    promotionsVO.getOrgImgId() + ".jpg" + "&moduleType=" + 1);

            mRequestQueue.add(createTimeCalRequestToDestination(promotionsVO, holder.timeToRech, latLng.latitude, latLng.longitude));
        }
         // A coupon price above 0 labels the button for buying; otherwise it labels it for getting
         // a free coupon.
         if(promotionsVO.getPromotionsListVO().getCouponPrice()>0){
            holder.btCoupon.setText(R.string.text_buy_coupon);
        }else{
             holder.btCoupon.setText(R.string.get_coupon);
         }

        // getProCouponCode must not be null. An empty code shows the button, and an existing code
        // shows the code in place of the button.
        if(promotionsVO.getPromotionsListVO().getProCouponCode().isEmpty()){
            holder.btCoupon.setVisibility(View.VISIBLE);
            holder.tvCouponCode.setVisibility(View.GONE);
        }else{
            holder.btCoupon.setVisibility(View.GONE);
            holder.tvCouponCode.setVisibility(View.VISIBLE);
        }

        holder.tvCouponCode.setText(promotionsVO.getPromotionsListVO().getProCouponCode());

        // The network check runs at click time, and the request is only queued when online.
        holder.btCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isOnline(applicationContext)) {

                    mRequestQueue.add(getCouponCode(holder.tvCouponCode,holder.btCoupon, promotionsVO));
                } else {
                    AppUtil.showToast(applicationContext, applicationContext.getString(R.string.network_error));

                }
            }
        });

    }

    /**
     * Builds a Directions API GET for driving from the given origin to the branch coordinates.
     * Only a response with status "OK" changes the row, and every other case leaves the travel
     * time empty, as set during bind.
     */
    private StringRequest createTimeCalRequestToDestination(final PromotionsVO promotionsVO, final TextView timeToRech, Double originLatitude, Double originLongitude) {
        String url = "https://maps.googleapis.com/maps/api/directions/json?origin=" + originLatitude + "," + originLongitude
                + "&destination=" + promotionsVO.getOrgBranchLatitude() + "," + promotionsVO.getOrgBranchLongitude()
                + "&mode=" + "driving" + "&key=" + applicationContext.getString(R.string.server_api_key);

        // the API key is left out of the log
        Log.d(TAG, "createTimeCalRequestToDestination>>" + url.substring(0, url.indexOf("&key=")));
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        ResponseVO responseVO = new ResponseVO();
                        Log.d(TAG, "createTimeCalRequestToDestination response " + response);

                        JSONObject startTimeJson = new JSONObject();
                        try {
                            startTimeJson = new JSONObject(response);
                            if (startTimeJson.getString("status").equalsIgnoreCase("OK")) {
                                JSONArray routeArray = startTimeJson.getJSONArray("routes");
                                // Only the first route and its first leg are read, which is where
                                // the duration and distance come from.
                                JSONObject routes = routeArray.getJSONObject(0);
                                JSONArray legsArray = routes.getJSONArray("legs");
                                JSONObject time2Destination = legsArray.getJSONObject(0).getJSONObject("duration");
                                JSONObject distanceObj = legsArray.getJSONObject(0).getJSONObject("distance");

                                String length = (String) time2Destination.get("text");
                                String distance = (String) distanceObj.get("text");
                                // Shown as distance, a dot, then duration, using the API's
                                // human-readable text fields, e.g. "5.2 km.14 mins". A row rebound
                                // to another promotion meanwhile is left alone.
                                if (timeToRech.getTag() == promotionsVO)
                                    timeToRech.setText(distance + "." + length);
                            }


                        } catch (JSONException e) {
                            Log.d(TAG, "exc=" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A 503 opens a non-cancelable server-busy dialog that only its done button
                // closes. Other HTTP statuses are ignored. Errors with no network response, such
                // as timeouts or no connection, go to the shared error dialog.
                if (volleyError.networkResponse != null) {
                    if (volleyError.networkResponse.statusCode == 503) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(applicationContext);
                        builder.setCancelable(false);
                        LayoutInflater inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View view = inflater.inflate(R.layout.fragment_server_busy_dialog, null);
                        builder.setView(view);

                        final TextView btnDone = (TextView) view.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = builder.create();

                        btnDone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });

                        mAlertDialog.show();
                    }
                } else {
                    AppUtil.showErrorDialog(applicationContext, volleyError);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the app's headers on top of Volley's defaults, as getCouponCode does too.
                return AppUtil.addHeadersForApp(applicationContext, super.getHeaders());
            }
        };
        return request;
    }


    /**
     * The number is checked against the country short name saved in default preferences, which
     * defaults to "IN". The dial intent only starts when the number is valid and not empty;
     * otherwise a toast is shown.
     */
    private void call(PromotionsVO promotionsVO) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        if (AppUtil.isPhoneNumberValid(promotionsVO.getEmergencyPhoneNumber(), sp.getString("country_short_name", "IN"))
                && !promotionsVO.getEmergencyPhoneNumber().isEmpty())
            AppUtil.callNew(applicationContext, promotionsVO.getEmergencyPhoneNumber());
        else
            AppUtil.showToast(applicationContext, applicationContext.getString(R.string.toast_msg_no_phone_number));
    }

    /**
     * Only the branch street address is used. A non-empty one comes back as it is; an empty or
     * null one gives "".
     */
    private String getAddress(PromotionsVO promotionsVO) {
        String address = "";
        if (!TextUtils.isEmpty(promotionsVO.getOrgBranchStreetAddress())) {
            address += promotionsVO.getOrgBranchStreetAddress();
        }
        return address;
    }

    /**
     * Returns quietly when either coordinate is null or empty. Non-empty coordinates must parse as
     * doubles, because Double.valueOf throws NumberFormatException otherwise.
     */
    public void showDirections(PromotionsVO promotionsVO) {
        if (TextUtils.isEmpty(promotionsVO.getOrgBranchLatitude()) || TextUtils.isEmpty(promotionsVO.getOrgBranchLongitude())) {
            return;
        }
        Uri navigation = Uri.parse("google.navigation:q="
                + Double.valueOf(promotionsVO.getOrgBranchLatitude() != null ? promotionsVO.getOrgBranchLatitude() : "")
                + ","
                + Double.valueOf(promotionsVO.getOrgBranchLongitude() != null ? promotionsVO.getOrgBranchLongitude() : ""));
        Intent navigationIntent = new Intent(Intent.ACTION_VIEW, navigation);
        // Limits the intent to the Google Maps app. When that app is not installed,
        // resolveActivity returns null and nothing happens.
        navigationIntent.setPackage("com.google.android.apps.maps");
        navigationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (navigationIntent.resolveActivity(applicationContext.getPackageManager()) != null) {
            applicationContext.startActivity(navigationIntent);
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return promotionsVOList == null ? 0 : promotionsVOList.size();
    }




    /**
     * Downloads a logo into a file under the external storage's Logo_image folder on a background
     * thread. On the main thread it then decodes that file into the image view, or shows the
     * organisation name when decoding fails.
     */
    public class DownloadImageAsync extends AsyncTask<String, Void, Void> {
        ImageView imageview;
        TextView tvHopitalName;
        String fileName;

        public DownloadImageAsync(ImageView imageview, TextView tvHopitalName) {
            this.imageview = imageview;
            this.tvHopitalName = tvHopitalName;
            // Tagging here means a newer task created for the same recycled view replaces this one
            // as the tag, so this task's onPostExecute will skip its update.
            imageview.setTag(this);
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // Expects exactly two arguments, the URL and then the file name. The file name is kept
            // in a field because onPostExecute rebuilds the path from it.
            String path = arg0[0];

            fileName = arg0[1];

            String extStorageDirectory = Environment.getExternalStorageDirectory()
                    .toString();
            File folder = new File(extStorageDirectory, "Logo_image");
            // The folder may already exist, so the mkdir result is not checked.
            folder.mkdir();
            File file = new File(folder, fileName);

            try {
                // The file is created ahead of time, and downloadFile then overwrites its contents
                // through a new FileOutputStream.
                if (!file.exists())
                    file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            downloadFile(path, file);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Stops a stale task from writing into a view that now belongs to another row.
            if (imageview.getTag() != this) {
                return;
            }

            File imgFile = new File(Environment.getExternalStorageDirectory() + "/Logo_image/" + fileName);
            Bitmap bMap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            // decodeFile returns null for an empty, partly written or non-image file. In that case
            // the logo is hidden and the organisation name shown instead.
            if (bMap != null) {
                imageview.setImageBitmap(bMap);
                imageview.setVisibility(View.VISIBLE);
                tvHopitalName.setVisibility(View.GONE);
            } else {
                imageview.setImageResource(R.mipmap.ic_launcher);
                imageview.setVisibility(View.GONE);
                tvHopitalName.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Every exception is printed and swallowed, so a failed download ends up in onPostExecute
         * as a file that cannot be decoded.
         */
        void downloadFile(String url, File file_name) {
            HttpURLConnection c = null;
            FileOutputStream f = null;
            InputStream in = null;
            try {

                URL u = new URL(url);
                c = (HttpURLConnection) u.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(false);
                // Only the connection phase has a 30-second limit.
                c.setConnectTimeout(30000);
                c.connect();
                f = new FileOutputStream(file_name);

                in = c.getInputStream();
                // A 1 MiB buffer is used for each read. read returns -1 at end of stream, which
                // ends the loop.
                byte[] buffer = new byte[1024 * 1024];
                int len;

                while ((len = in.read(buffer)) > 0) {
                    f.write(buffer, 0, len);
                }
                f.close();
                Log.e("done", "done");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(in);
                closeQuietly(f);
                if (c != null) {
                    c.disconnect();
                }
            }
        }

        /**
         * Close errors are printed, not thrown, so cleanup of the other resources in the finally
         * block still runs.
         */
        private void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up each row's views once, so binding does not repeat findViewById.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvHospitalLocation,tvCouponCode,tvPromotionTitle,tvDiscount,tvActualPrice,tvAvailableAt;
        private TextView timeToRech;
        TextView tvHopsitalName;
        private ImageView btDirections, btCall;
        private ImageView imgLogo;
        private Button btCoupon;
        LinearLayout priceLayout;

        public DataObjectHolder(View itemView) {
            super(itemView);
            tvHospitalLocation = (TextView) itemView.findViewById(R.id.tvCity);
            tvPromotionTitle = (TextView) itemView.findViewById(R.id.promtionTitle);
            tvDiscount = (TextView) itemView.findViewById(R.id.discount_value);
            tvActualPrice = (TextView) itemView.findViewById(R.id.actual_price);
            tvAvailableAt = (TextView) itemView.findViewById(R.id.discount_price);
            timeToRech = (TextView) itemView.findViewById(R.id.timeToRech);
            tvHopsitalName = (TextView) itemView.findViewById(R.id.tvHopsitalName);
            btDirections = (ImageView) itemView.findViewById(R.id.bt_directions);
            btCall = (ImageView) itemView.findViewById(R.id.bt_call);
            imgLogo = (ImageView) itemView.findViewById(R.id.imgLogo);
            priceLayout = (LinearLayout) itemView.findViewById(R.id.priceLayout);
            btCoupon = (Button) itemView.findViewById(R.id.btCoupon);
            tvCouponCode = (TextView) itemView.findViewById(R.id.tvCouponCode);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * The progress dialog appears when the request is built, not when it is sent. The POST sends
     * status "0", the selected patient id and the promotion id. A response status of 0 shows the
     * returned coupon code and hides the button; any other status shows the button again.
     */
    private StringRequest getCouponCode(final TextView couponCode, final Button actionBtn, final PromotionsVO promotionsVO) {
        progressDialog = CommonUtils.showProgressDialog(applicationContext);

        Log.d(TAG, "URL \n" +"https://www.promo-service.example/rest/promotionCoupon/purchasePromotionCoupon" );
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.promo-service.example/rest/promotionCoupon/purchasePromotionCoupon", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                Log.d(TAG, "DATA:::RESPONSE::::\n" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (AppUtil.getJsonInt(jsonObject, "status")==0){
                        couponCode.setVisibility(View.VISIBLE);
                        actionBtn.setVisibility(View.GONE);
                        couponCode.setText(AppUtil.getJsonString(jsonObject, "couponCode"));
                        AppUtil.showToast(applicationContext, "Promo code Activated");
                    }else{
                        couponCode.setVisibility(View.GONE);
                        actionBtn.setVisibility(View.VISIBLE);
                    }
                } catch (JsonParseException exc) {

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "******************* onErrorResponse ******************* \n");
                        dismissProgressDialog();
                        // Every error, whatever its cause, gets the same non-cancelable retry
                        // message with an OK button.
                        AlertDialog.Builder alert = new AlertDialog.Builder(applicationContext);
                        alert.setCancelable(false);
                        alert.setMessage("Failed to process your request.Please try again");
                        alert.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alert.create().show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("status", "0");
                params.put("patientId", String.valueOf(AppUtil.getCurrentSelectedPatientId(applicationContext)));
                params.put("promotionId", promotionsVO.getPromotionsListVO().getId()+"");
                Log.e("DATA:::", "PARAMS:::" + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(applicationContext, super.getHeaders());
            }
        };
        // Sets a 20000 ms timeout with one retry. With a backoff multiplier of 1, Volley gives the
        // retry 20000 + 20000 × 1 = 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));

        return request;
    }

    private void dismissProgressDialog() {
        // A finishing activity is skipped, because dismissing a dialog attached to it may fail.
        if (!applicationContext.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
