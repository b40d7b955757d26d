/*
 * Binds one list row per device to its button mappings, shown as MAC id, last active time, address
 * and the patient assigned to each of two buttons. For each row the adapter sorts that device's
 * mappings by last-updated date, then walks them in order so later mappings overwrite the fields
 * set by earlier ones. The row is also flagged as a care receiver when a mapping's user profile
 * differs from the stored profile. Tapping the config area either asks for fine location
 * permission or opens a pairing dialog that leads to BluetoothConnectivity. setUserProfileImage
 * picks a profile picture from local storage, a download, or a default drawable.
 */
package com.sellerex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.VO.AddressVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CircleTransform;
import com.torbedex.utils.Log;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.TimeZone;

class DevicesListAdapter extends RecyclerView.Adapter<DevicesListAdapter.DataObjectHolder> {

    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder always read the caller's
     * current list.
     */
    ArrayList<PatientButtonMappingDetailsVONew> patientButtonMappingDetailsVONews;
    String TAG = "DevicesListAdapter";

    /**
     * Kept as an Activity rather than a plain Context because requestPermissions, the themed
     * Dialog and startActivity in the click handler all run against it.
     */
    private Activity applicationContext;

    public DevicesListAdapter(Activity applicationContext, ArrayList<PatientButtonMappingDetailsVONew> patientButtonMappingDetailsVONews) {
        this.patientButtonMappingDetailsVONews = patientButtonMappingDetailsVONews;
        this.applicationContext=applicationContext;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; attaching here would
        // add the view twice.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_device_item, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {
        // getDeviceMacId must be non-null here, since toUpperCase on the next line would throw
        // otherwise.
        final PatientButtonMappingDetailsVONew patientButtonMappingDetailsVONew = patientButtonMappingDetailsVONews.get(position);
        holder.text_mac.setText(patientButtonMappingDetailsVONew.getDeviceMacId().toUpperCase());

        // Every field is reset because holders are recycled, so a reused row would otherwise keep
        // the previous device's names, time, location and images. The config view is made visible
        // again because the care-receiver branch below hides it.
        holder.text_b1.setText("--");
        holder.text_b2.setText("--");
        holder.text_active_at.setText("--");
        holder.text_location.setText("--");
        Picasso.with(applicationContext).load(R.drawable.default_profile).transform(new CircleTransform()).into(holder.image_b1);
        Picasso.with(applicationContext).load(R.drawable.default_profile).transform(new CircleTransform()).into(holder.image_b2);
        holder.text_config.setVisibility(View.VISIBLE);

        Log.d(TAG, "patientButtonMappingDetailsVONew size = " + patientButtonMappingDetailsVONew.getPatientButtonMappingDetailsVOS().size());

        ArrayList<PatientButtonMappingDetailsVO> patientButtonMappingDetailsVOS = patientButtonMappingDetailsVONew.getPatientButtonMappingDetailsVOS();

        // Oldest mappings first, so the most recently updated mapping is applied last
        Collections.sort(patientButtonMappingDetailsVOS, new Comparator<PatientButtonMappingDetailsVO>() {
            // When either date is null the pair compares as equal, so those mappings keep no
            // date-based position. Because the loop below lets later entries overwrite earlier
            // ones, the newest dated mapping decides the displayed values.
            public int compare(PatientButtonMappingDetailsVO o1, PatientButtonMappingDetailsVO o2) {
                if (o1.getLastUpdatedDate() != null && o2.getLastUpdatedDate() != null ) {
                    return o1.getLastUpdatedDate().compareTo(o2.getLastUpdatedDate());
                }
                return 0;
            }
        });

        holder.text_config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without fine location permission the tap only requests it with code 10, and only
                // while the activity's static denial flag is unset. Once denied, taps do nothing,
                // and after granting the user must tap again to see the dialog.
                if (ContextCompat.checkSelfPermission(applicationContext,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    if (!IOTDeviceConfigActivity.permissionIsDenied) {

                        ActivityCompat.requestPermissions(applicationContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    // The empty-string prefix turns a null MAC id into the text "null" instead of
                    // failing.
                    bundle.putString("device_mac_id", "" + patientButtonMappingDetailsVONew.getDeviceMacId());
                    BaseLogAnalyticsEvents.createCustomEventWithParams("IOT_CONFIG_CLICKED", bundle);

                    final Dialog dialog = new Dialog(applicationContext, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    dialog.setContentView(R.layout.dialog_iot_config);

                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

                    lp.windowAnimations = R.style.Animation_Design_BottomSheetDialog;

                    ImageView image_iot = (ImageView) dialog.findViewById(R.id.image_iot);
                    TextView btn_desc = (TextView) dialog.findViewById(R.id.btn_desc);
                    TextView btn_continue = (TextView) dialog.findViewById(R.id.btn_continue);

                    image_iot.setImageResource(R.drawable.g1iot_device_ble_on);
                    // The dialog only instructs the user to put the device in Bluetooth mode; the
                    // actual pairing starts in BluetoothConnectivity after Continue.
                    btn_desc.setText("Please press the 'W/B' button and hold it for few seconds to put the device in 'Bluetooth' mode for pairing the device");
                    btn_continue.setText("Continue");


                    btn_continue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the new activity starts so it is not
                            // left showing over this screen on return.
                            dialog.dismiss();
                            BaseLogAnalyticsEvents.createCustomEvent(applicationContext, "IOT_CONFIG_CONTINUE_CLICKED");
                            applicationContext.startActivity(new Intent(applicationContext, BluetoothConnectivity.class));

                        }
                    });

                    dialog.show();


                }

            }
        });

        // Mappings are processed oldest first, so for each field the last mapping that supplies a
        // value wins. For example, two HEALTH_ASSISTANCE mappings leave the newer patient's name
        // in the first slot.
        if (patientButtonMappingDetailsVOS.size() > 0) {
            for (int j = 0; j < patientButtonMappingDetailsVOS.size(); j++) {

                if (patientButtonMappingDetailsVOS.get(j).getLastActiveDate() != null) {
                    try {
                        Log.e("lastActiveDate", patientButtonMappingDetailsVOS.get(j).getLastActiveDate());
                        // The input is parsed as UTC with a literal Z and printed in the device's
                        // default zone. For example, 13:05 UTC on a device set to UTC+2 is shown
                        // as 03:05 PM.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH);
                        Log.d("TimeZone:::", "" + TimeZone.getDefault());
                        outputFormat.setTimeZone(TimeZone.getDefault());

                        String activeTime = outputFormat.format(sdf.parse(patientButtonMappingDetailsVOS.get(j).getLastActiveDate()));
                        Log.e("lastActiveDate is ", activeTime);
                        holder.text_active_at.setText(activeTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                if (patientButtonMappingDetailsVOS.get(j).getAddress() != null) {
                    AddressVO addressVO = patientButtonMappingDetailsVOS.get(j).getAddress();
                    // Each non-empty part is appended with a leading ", ", so a non-empty result
                    // always starts with a comma. For example, street "A" and city "B" give ", A,
                    // B"; removing the first comma leaves " A, B", and the trim on display gives
                    // "A, B". If every part is empty, the location becomes an empty string rather
                    // than "--".
                    String address = "";
                    if (addressVO.getStreetAddress() != null && addressVO.getStreetAddress().length() > 0) {
                        address = address + ", " + addressVO.getStreetAddress();
                    }
                    if (addressVO.getFloorNum() != null && addressVO.getFloorNum().length() > 0) {
                        address = address + ", " + addressVO.getFloorNum();
                    }
                    if (addressVO.getAdditionalAddress() != null && addressVO.getAdditionalAddress().length() > 0) {
                        address = address + ", " + addressVO.getAdditionalAddress();
                    }
                    if (addressVO.getCity() != null && addressVO.getCity().length() > 0) {
                        address = address + ", " + addressVO.getCity();
                    }
                    if (addressVO.getLandmarks() != null && addressVO.getLandmarks().length() > 0) {
                        address = address + ", " + addressVO.getLandmarks();
                    }
                    if (addressVO.getNotes() != null && addressVO.getNotes().length() > 0) {
                        address = address + ", " + addressVO.getNotes();
                    }
                    if (addressVO.getDistrict() != null && addressVO.getDistrict().length() > 0) {
                        address = address + ", " + addressVO.getDistrict();
                    }
                    if (addressVO.getState() != null && addressVO.getState().length() > 0) {
                        address = address + ", " + addressVO.getState();
                    }
                    if (addressVO.getCountry() != null && addressVO.getCountry().getDisplayName() != null && addressVO.getCountry().getDisplayName().length() > 0) {
                        address = address + ", " + addressVO.getCountry().getDisplayName();
                    }
                    if (addressVO.getPostalCode() != null && addressVO.getPostalCode().length() > 0) {
                        address = address + ", " + addressVO.getPostalCode();
                    }
                    Log.e("addressis before", "" + address);

                    if (address != null && address.startsWith(",")) {
                        address = address.trim().replaceFirst(",","");
                    }

                    Log.e("addressis after", "" + address);
                    // Coordinates are shown only when both are non-zero, so a position lying
                    // exactly on the equator or the prime meridian is shown as address only.
                    if (patientButtonMappingDetailsVOS.get(j).getLatitude() != 0.0
                            && patientButtonMappingDetailsVOS.get(j).getLongitude() != 0.0) {
                        holder.text_location.setText(address.trim() + "\n(" +
                                "Lat: " + patientButtonMappingDetailsVOS.get(j).getLatitude() + ", " +
                                "Long: " + patientButtonMappingDetailsVOS.get(j).getLongitude() + ")");
                    } else {
                        holder.text_location.setText(address.trim());
                    }

                }

                // getButtonType must be non-null for each mapping. HEALTH_ASSISTANCE fills the
                // first slot (text_b1/image_b1) and EMERGENCY_CARE the second; any other type
                // fills neither. A null name from AppUtil is shown as the text "null" because of
                // the string prefix.
                if (patientButtonMappingDetailsVOS.get(j).getButtonType().equals("HEALTH_ASSISTANCE")) {

                    Log.e(patientButtonMappingDetailsVOS.get(j).getDeviceMacId() + " - HEALTH_ASSISTANCE - ", "" + patientButtonMappingDetailsVOS.get(j).getPatientId());

                    holder.text_b1.setText("" + AppUtil.getCurrentSelectedPatientName(applicationContext, patientButtonMappingDetailsVOS.get(j).getPatientId()));
                    setUserProfileImage(patientButtonMappingDetailsVOS.get(j).getPatientId(), holder.image_b1, applicationContext);
                }

                if (patientButtonMappingDetailsVOS.get(j).getButtonType().equals("EMERGENCY_CARE")) {

                    Log.e(patientButtonMappingDetailsVOS.get(j).getDeviceMacId() + " - EMERGENCY_CARE - ", "" + patientButtonMappingDetailsVOS.get(j).getPatientId());

                    holder.text_b2.setText("" + AppUtil.getCurrentSelectedPatientName(applicationContext, patientButtonMappingDetailsVOS.get(j).getPatientId()));
                    setUserProfileImage(patientButtonMappingDetailsVOS.get(j).getPatientId(), holder.image_b2, applicationContext);

                }

                // The handler is fetched once per mapping, because both the profile lookup and the
                // ownership check depend on that mapping's patient id.
                DatabaseHandler databaseHandler1 = DatabaseHandler.dbInit(applicationContext);

                try {
                    PatientUserVO vo = databaseHandler1.getProfile(patientButtonMappingDetailsVOS.get(j).getPatientId());
                    // A mapping owned by another user profile marks the device as a care receiver's
                    if (vo != null) {
                        // A differing user profile id marks the device as a care receiver's. Slots
                        // still at "--" get a placeholder text, the MAC text gets a suffix, and
                        // configuration is hidden for that row.
                        if (patientButtonMappingDetailsVOS.get(j).getUserProfileId() != vo.getUserProfileId()) {

                            if (holder.text_b1.getText().equals("--")) {
                                holder.text_b1.setText("Not assigned / Not configured");
                            }

                            if (holder.text_b2.getText().equals("--")) {
                                holder.text_b2.setText("Not assigned / Not configured");
                            }

                            if (holder.text_b1.getText().toString().equals(holder.text_b1.getText().toString())) {
                                // The contains check keeps the suffix from being appended more
                                // than once when several mappings of the same device take this
                                // branch during one bind.
                                if (!holder.text_mac.getText().toString().trim().contains("Care Receiver")) {
                                    holder.text_mac.append(" - " + "Care Receiver");
                                    holder.text_config.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the lookup is only printed, and the loop carries on with
                    // the next mapping, leaving the row as already filled.
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the caller must notify the adapter after changing it.
        return patientButtonMappingDetailsVONews.size();
    }

    /**
     * Looks up each child view once per inflated row, so rebinding a recycled row needs no
     * findViewById calls.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView text_mac;
        TextView text_active_at;

        TextView text_b1;
        TextView text_b2;

        TextView text_location;
        ImageView image_b1, image_b2;

        /**
         * Declared as a LinearLayout because the whole config area, not a single TextView, acts as
         * the tap target.
         */
        LinearLayout text_config;

        public DataObjectHolder(View itemView) {
            super(itemView);

            text_mac = (TextView) itemView.findViewById(R.id.text_mac);

            text_b1 = (TextView) itemView.findViewById(R.id.text_b1);
            text_b2 = (TextView) itemView.findViewById(R.id.text_b2);

            text_active_at = (TextView) itemView.findViewById(R.id.text_active_at);
            text_location = (TextView) itemView.findViewById(R.id.text_location);

            image_b1 = (ImageView) itemView.findViewById(R.id.image_b1);
            image_b2 = (ImageView) itemView.findViewById(R.id.image_b2);
            text_config = (LinearLayout) itemView.findViewById(R.id.text_config);

        }

    }


    /**
     * Tries three sources in order: a local file named by the profile's picture name, then a
     * download when the profile has a positive picture id and the device is online, and otherwise
     * the default drawable. If the profile is missing or a lookup throws, the image view keeps
     * whatever it already shows, which onBindViewHolder sets to the default.
     */
    public void setUserProfileImage(long patientId, ImageView imageView, Context context) {

        DatabaseHandler databaseHandler = DatabaseHandler
                .dbInit(context);
        try {
            PatientUserVO patientUserVO = databaseHandler.getProfile(patientId);
            if (patientUserVO != null && !patientUserVO.equals("") && patientUserVO != null) {

                boolean exists = AppUtil.checkIfFileExists(context, patientUserVO.getPicName());
                Log.d(TAG, "File Exists ???" + exists);
                if (!exists) {
                    if (patientUserVO.getPicId() > 0 && AppUtil.isOnline(context)) {
                        // The path is relative and carries the picture id and patient id.
                        // AppUtil.downloadImage receives the picture name along with the target
                        // view.
                        String PROFILE_IMAGE_URL = "webservices/getPatientAttachment?id=" + patientUserVO.getPicId() + "&patientId=" + patientUserVO.getPatientId() + "&moduleType=1";
                        Log.d(TAG, "PROFILE_IMAGE_URL=" + PROFILE_IMAGE_URL);
                        AppUtil.downloadImage(context, PROFILE_IMAGE_URL, imageView, patientUserVO.getPicName());
                    } else {
                        Picasso.with(context).load(R.drawable.default_profile).transform(new CircleTransform()).into(imageView);
                    }
                } else {
                    // The local path is built from the external storage root, the profileImagePath
                    // string resource and the picture name. The default image serves as
                    // placeholder while Picasso loads the file.
                    String root = Environment.getExternalStorageDirectory().getPath() + context.getString(R.string.profileImagePath);
                    File file = new File(root + patientUserVO.getPicName());
                    Picasso.with(context).load(file).placeholder(R.drawable.default_profile)
                            .transform(new CircleTransform())
                            .into(imageView);
                }

            }

        } catch (Exception e) {
            // Exceptions are only printed, so a failed lookup or load leaves the previous image in
            // place.
            e.printStackTrace();
        }
    }


}
