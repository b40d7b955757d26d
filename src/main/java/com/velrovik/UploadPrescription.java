/*
 * Lets a patient attach prescription images, choose a delivery address and place a medicine order,
 * which is posted to the server as a multipart request. Images come from the camera or a
 * multi-select picker, are compressed to local paths in prescriptionImagesList and are shown by
 * ImagesDisplayedAdapter; otherwise a stored attachment named by the fileId extra is reused and
 * can be downloaded and opened. The continue button drives the flow: it first opens the address
 * screen, whose result switches it to placing the order; it then asks razorPayPayment for a
 * package, and getPackageResponse feeds the parsed PreReceiptModel into
 * uploadPrescriptionToServer. Meanwhile a remote config coupon code, chosen by the address city,
 * is checked against the server, and its discount is copied into that model. progressDialog is
 * shared by the download, coupon and upload steps; each creates it only when it is null, and
 * dismissal clears it.
 */
package com.velrovik;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrovik.adapter.ImagesDisplayedAdapter;
import com.torbedex.VO.AddressVO;
import com.torbedex.VO.CouponCode;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.MyAddressMapActivity;
import com.torbedex.activity.R;
import com.torbedex.interfaces.PaymentListener;
import com.torbedex.razorpay.RazorPayPayment;
import com.torbedex.utils.AppHelper;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.torbedex.utils.VolleyMultipartRequest;
import com.torbedex.webservices.WebServiceUrls;
import com.zenrazo.vo.PreReceiptModel;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the adapter's delete callback and as the payment helper's
 * listener, so all three kinds of callback work on this instance's shared fields.
 */
public class UploadPrescription extends AppCompatActivity implements View.OnClickListener, ImagesDisplayedAdapter.imageDeleteListener , PaymentListener {
    private static final String TAG = UploadPrescription.class.getSimpleName();
    private LinearLayout layoutCamera, layoutGallery;
    private LinearLayout addressLayout, ccLayout;
    private TextView tvAddress,tvAttachment;
    private TextView textMsg;
    private Button btnChange, btnContin;
    /**
     * One dialog shared by DownloadFile, verifyPromoCode and uploadPrescriptionToServer; each
     * creates it only if it is null, and dismissProgressDialog nulls it so the next step builds a
     * new one.
     */
    private ProgressDialog progressDialog;
    private RecyclerView recyclerViewPrescription;
    private ImagesDisplayedAdapter imagesDisplayedAdapter;
    /**
     * Local paths of the attachments, or the raw picked URI string for a PDF; the adapter shows
     * this same list, and its size decides which multipart keys getByteData sends.
     */
    private ArrayList<String> prescriptionImagesList;
    private long couponRefId;
    private LinearLayout layoutCamGallry;


    /**
     * Request code for the address screen, distinct from 101 (camera) and 102 (picker), so
     * onActivityResult can tell the results apart.
     */
    private int ADDRESS_RESULT = 1001;
    private Uri mImageCaptureUri;
    private EditText input_instructions;
    private RazorPayPayment razorPayPayment;
    /**
     * Filled by getPackageResponse and needed by uploadPrescriptionToServer, which writes the
     * remarks into it before it is serialised.
     */
    private PreReceiptModel preReceiptModel;
    /**
     * fileId stays 0 unless the starting intent carries one; a positive value makes the screen
     * reuse that stored attachment instead of new images.
     */
    private long shipAddressId, patientID,fileId=0;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * medicine_coupon_code and cityName feed the promo lookup; contentType is the MIME type of the
     * stored attachment and picks both the download file extension and the viewer.
     */
    private String medicine_coupon_code="", cityName="",path="",contentType="";
    /**
     * Discount copied into the receipt model; it comes from the coupon response, or from fixed
     * values when the lookup yields no coupon.
     */
    private double discountValue=0.0;
    private int discountType, discount = 0;
    /**
     * Set once an address comes back; only after that does the coupon result show its dialog, so
     * the lookup started from onCreate stays silent.
     */
    private boolean addressSelectedFlag = false;

    /**
     * Builds the screen in one of two modes. With a positive fileId it shows the stored attachment
     * link and the continue button; otherwise it shows the camera/picker row and the image list
     * with its chip layout. The coupon lookup starts here, before any address is known, so
     * cityName is still empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_prescription);
        BaseLogAnalyticsEvents.createPageEvent(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Upload Prescription");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        razorPayPayment = new RazorPayPayment(this, this);
        fetchRemoteInfoHelp();
        // A non-zero patientId extra takes priority; otherwise the currently selected patient is
        // used, so an extra of 0 also falls back.
        if (getIntent() != null && getIntent().hasExtra("patientId") && getIntent().getLongExtra("patientId", 0) != 0) {
            patientID = getIntent().getLongExtra("patientId", 0);
            Log.e("patientID1",""+patientID);
        } else {
            patientID = AppUtil.getCurrentSelectedPatientId(this);
            Log.e("patientID2",""+patientID);
        }
        layoutCamera = findViewById(R.id.layoutCamera);
        layoutGallery = findViewById(R.id.layoutGallery);
        btnContin = findViewById(R.id.btnContin);
        btnChange = findViewById(R.id.btnChange);
        tvAddress = findViewById(R.id.tvAddress);
        addressLayout = findViewById(R.id.addressLayout);
        ccLayout = findViewById(R.id.ccLayout);
        textMsg = findViewById(R.id.textMsg);
        input_instructions = findViewById(R.id.input_instructions);
        tvAttachment = findViewById(R.id.tvAttachment);
        recyclerViewPrescription = findViewById(R.id.recyclerViewPrescription);
        layoutCamGallry = findViewById(R.id.layoutCamGallry);
        layoutCamera.setOnClickListener(this);
        layoutGallery.setOnClickListener(this);
        btnContin.setOnClickListener(this);
        btnChange.setOnClickListener(this);
        tvAttachment.setOnClickListener(this);

        prescriptionImagesList = new ArrayList<>();

        if (getIntent() != null) {
            // contentType is read only together with fileId; without that extra it keeps its empty
            // default.
            if (getIntent().hasExtra("fileId")) {
                fileId = getIntent().getLongExtra("fileId",0);
                contentType = getIntent().getStringExtra("contentType");
                layoutCamGallry.setVisibility(View.GONE);
            }
        }

        if (fileId > 0) {
            btnContin.setVisibility(View.VISIBLE);
            layoutCamGallry.setVisibility(View.GONE);
            recyclerViewPrescription.setVisibility(View.GONE);
            tvAttachment.setVisibility(View.VISIBLE);
        } else {
            btnContin.setVisibility(View.GONE);
            layoutCamGallry.setVisibility(View.VISIBLE);
            recyclerViewPrescription.setVisibility(View.VISIBLE);
            tvAttachment.setVisibility(View.GONE);

            // The adapter is given the same list object, so later adds and removes appear after
            // notifyDataSetChanged without rebinding.
            recyclerViewPrescription.setHasFixedSize(true);
            recyclerViewPrescription.setLayoutManager(CommonUtils.getChipLayoutManager(this));
            recyclerViewPrescription.setItemAnimator(new DefaultItemAnimator());
            recyclerViewPrescription.addItemDecoration(new SpacingItemDecoration(getResources().
                    getDimensionPixelOffset(R.dimen.chip_horizontal_margin), getResources().
                    getDimensionPixelOffset(R.dimen.chip_vertical_margin)));
            imagesDisplayedAdapter = new ImagesDisplayedAdapter(this, prescriptionImagesList, this);
            recyclerViewPrescription.setAdapter(imagesDisplayedAdapter);

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnChange:
                getChooseAddress();
                break;
            case R.id.tvAttachment:
                // The file extension follows the stored MIME type: a type containing pdf gives
                // fileId plus .pdf, anything else gives fileId plus .jpeg, and DownloadFile later
                // opens the file with that type.
                if (contentType.contains("pdf")) {
                    new UploadPrescription.DownloadFile(contentType).execute("https://www.pharmacy-app.example/webservices/getPatientAttachment?id=" + fileId + "&patientId="+AppUtil.getCurrentSelectedPatientId(this)+"&moduleType=2", fileId + ".pdf");
                    Log.e("url111", "https://www.pharmacy-app.example/webservices/getPatientAttachment?id=" + fileId + "&patientId="+AppUtil.getCurrentSelectedPatientId(this));
                } else {
                    new UploadPrescription.DownloadFile(contentType).execute("https://www.pharmacy-app.example/webservices/getPatientAttachment?id=" + fileId + "&patientId="+AppUtil.getCurrentSelectedPatientId(this)+"&moduleType=2", fileId + ".jpeg");
                    Log.e("url222","https://www.pharmacy-app.example/webservices/getPatientAttachment?id=" + fileId + "&patientId="+AppUtil.getCurrentSelectedPatientId(this));
                }
                break;
            case R.id.btnContin:
                // The offline check comes first, so neither the address screen nor the package
                // request starts without a network.
                if (!AppUtil.isOnline(this)) {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                    return;
                }

                // The button label holds the state. While it reads the choose-address text, a tap
                // opens the address screen; once an address returns, it reads place order and a
                // tap starts the package request.
                if (btnContin.getText().toString().equalsIgnoreCase(getString(R.string.text_choose_address))) {
                    BaseLogAnalyticsEvents.createCustomEvent(UploadPrescription.this, "MEDICINE_DELIVERY_ADDRESS_CLICK");
                    getChooseAddress();
                } else {
                    // Hidden before the request so a second tap cannot send a second order; every
                    // failure path in getPackageResponse and in the upload callbacks shows it
                    // again.
                    btnContin.setVisibility(View.GONE);
                    BaseLogAnalyticsEvents.createCustomEvent(UploadPrescription.this, "MEDICINE_PRESCRIPTION_UPLOAD_CLICK");
                    razorPayPayment.getPackageApi(1, "G1_BUY_MEDICINES", "G1_BUY_MEDICINES_PRESCRIPTION");
                }

                break;


            case R.id.layoutCamera:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The storage request fires only when both read and write are denied; if
                    // either is granted, captureDialog runs and makes its own camera check.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 15);
                        return;
                    }
                }
                BaseLogAnalyticsEvents.createCustomEvent(UploadPrescription.this, "MEDICINE_ORDER_VIA_PRESCRIPTION_CLICK");
                // 101 and 102 are the request codes onActivityResult expects for the camera and
                // the picker; option 0 selects the camera.
                captureDialog(101, 102, 0);
                break;

            case R.id.layoutGallery:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 15);
                        return;
                    }
                }

                // option 1 opens the picker, which still goes through the same camera permission
                // check as the camera path.
                captureDialog(101, 102, 1);
                break;
        }
    }

    /**
     * Opens the address map screen in edit mode for the current patient; its result returns under
     * ADDRESS_RESULT and carries the chosen AddressVO.
     */
    private void getChooseAddress() {
        if (AppUtil.isOnline(this)) {
            Intent mapIntent = new Intent(UploadPrescription.this, MyAddressMapActivity.class);
            mapIntent.putExtra("edit", true);
            mapIntent.putExtra("patient_id", AppUtil.getCurrentSelectedPatientId(UploadPrescription.this));
            mapIntent.putExtra("IS_FROM", "UPLOAD_PRESCRIPTION");
            startActivityForResult(mapIntent, ADDRESS_RESULT);
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }
    }

    /**
     * Camera permission is checked for both options; if it is missing, the request is made and
     * this call returns, so the user must tap again after granting it.
     */
    private void captureDialog(int requestCode, int requestCode1, int option) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 14);
                return;
            }
        }

        if (option == 0) {
            try {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The picture goes into a folder under external storage that is created on first
                // use; the temp file name carries the current time so shots do not collide.
                File folder = new File(Environment.getExternalStorageDirectory().getPath(), "PharmacyApp/Camera");
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                File image = File.createTempFile("image_" + System.currentTimeMillis(), ".png", folder);
                mImageCaptureUri = Uri.fromFile(image);
                if (mImageCaptureUri != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(UploadPrescription.this,
                                getPackageName() + ".provider", image));
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    }
                    takePictureIntent.putExtra("return-data", true);
                    startActivityForResult(takePictureIntent, requestCode);
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.capture_pic_failed));
                }


            } catch (Exception ex) {
                ex.printStackTrace();
                AppUtil.showToast(getApplicationContext(), getString(R.string.capture_pic_failed));
            }
        } else if (option == 1) {
            String[] mimeTypes = {"image/*"};
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Multiple selection is requested where supported, so the result may arrive as
            // ClipData rather than as a single data URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

            } else {
                String mimeTypesStr = "";
                for (int i = 0; i < 1; i++) {
                    mimeTypesStr += mimeTypes[i] + "|";
                }
                intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
            }
            // The chooser result returns under requestCode1, which onClick passes as 102.
            startActivityForResult(Intent.createChooser(intent, "ChooseFile"), requestCode1);
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled camera, picker or address screen changes
     * nothing. Any exception inside, such as one from a null data intent, is printed and
     * swallowed, and the views stay as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            if (requestCode == 100) {

            } else {
                try {

                    if (requestCode == 102) {
                        // A picked URI string containing .pdf is stored as it is, without
                        // compression.
                        if (data.getDataString() != null && data.getDataString().contains(".pdf")) {
                            path = data.getDataString();
                            if(path!=null){
                                prescriptionImagesList.add(path);
                            }
                        } else {
                            if (data.getClipData() != null) {
                                ClipData mClipData = data.getClipData();

                                // Each selected item is compressed to a local path; items for
                                // which compressImage returns null are dropped.
                                for (int i = 0; i < mClipData.getItemCount(); i++) {
                                    ClipData.Item item = mClipData.getItemAt(i);
                                    Uri uri = item.getUri();
                                    path = CommonUtils.compressImage(uri.toString(), this);
                                    if(path!=null){
                                        prescriptionImagesList.add(path);
                                    }
                                }

                            } else if (data.getData() != null) {
                                mImageCaptureUri = data.getData();
                                path = CommonUtils.compressImage(data.getDataString(), this);
                                if(path!=null){
                                    prescriptionImagesList.add(path);
                                }
                            }
                        }
                        imagesDisplayedAdapter.notifyDataSetChanged();
                    } else {
                        if (requestCode == 101) {
                            if (mImageCaptureUri != null) {
                                // Compresses the file the camera wrote at the URI prepared in
                                // captureDialog, then rebuilds the adapter and attaches it again.
                                path = CommonUtils.compressImage(mImageCaptureUri.toString(), this);
                                prescriptionImagesList.add(path);
                                imagesDisplayedAdapter = new ImagesDisplayedAdapter(this, prescriptionImagesList, this);
                                recyclerViewPrescription.setAdapter(imagesDisplayedAdapter);
                                imagesDisplayedAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // Image results also reach this check and skip it. For the address result, the
                    // chosen AddressVO sets the ship address, reruns the coupon lookup with the
                    // new city and relabels the button.
                    if (requestCode == ADDRESS_RESULT) {
                        if (data == null)
                            return;
                        BaseLogAnalyticsEvents.createCustomEvent(UploadPrescription.this, "MEDICINE_ADDRESS_SELECTED");
                        AddressVO addressVO = (AddressVO) data.getSerializableExtra("book_now_address");
                        if (addressVO != null) {
                            shipAddressId = addressVO.getId();
                            cityName = addressVO.getCity();
                            addressSelectedFlag = true;
                            // Rerun now that cityName is known, so a city-specific code can
                            // replace the default; with addressSelectedFlag set, the applied-code
                            // dialog appears.
                            fetchRemoteInfoHelp();
                            addressLayout.setVisibility(View.VISIBLE);
                            tvAddress.setText(String.format("%s\n%s\n%s", addressVO.getName(), getAddress(addressVO), addressVO.getMobileNumber()));
                            btnContin.setText(getString(R.string.place_order));
                        }
                    }

                    // Runs after every OK result: with at least one image or a stored attachment,
                    // the button and the delivery time row appear; otherwise both are hidden.
                    if ((prescriptionImagesList.size() > 0 || fileId > 0)) {
                        // The delivery time is now plus one hour, labelled by comparing the
                        // calendar day of now with that of the new time. Example: at 11:30 PM the
                        // time is 12:30 AM, the truncated dates differ with today earlier, so the
                        // text reads 12:30 AM Tomorrow; at 3:10 PM it reads 4:10 PM Today.
                        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.HOUR, 1);
                        Date currentDatePlusOne = new Date(cal.getTimeInMillis());
                        String time = sdf.format(currentDatePlusOne);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                        // Formatting and reparsing with the day-only pattern drops the time of
                        // day, so compareTo compares dates alone.
                        Date dateInString = dateFormat.parse(dateFormat.format(new Date()));//You will get date object relative to server/client timezone wherever it is parsed
                        Date dateInString1 = dateFormat.parse(dateFormat.format(currentDatePlusOne));

                        if (dateInString != null && dateInString.compareTo(dateInString1) > 0) {
                            System.out.println("Date1 is after Date2");
                            time = time.concat(" Yesterday");
                        } else if (dateInString != null && dateInString.compareTo(dateInString1) < 0) {
                            System.out.println("Date1 is before Date2");
                            time = time.concat(" Tomorrow");
                        } else if (dateInString != null && dateInString.compareTo(dateInString1) == 0) {
                            System.out.println("Date1 is equal to Date2");
                            time = time.concat(" Today");
                        }
                        btnContin.setVisibility(View.VISIBLE);
                        ccLayout.setVisibility(View.VISIBLE);
                        textMsg.setText(String.format("%s",time));

                    } else {
                        btnContin.setVisibility(View.GONE);
                        ccLayout.setVisibility(View.GONE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 14 is the camera request and 15 the storage request. After a denial, when the system will no
     * longer show a rationale, a short toast appears and the app's settings page opens so the
     * permission can be granted there.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 14: {
                if (permissions.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        // user has denied this permission
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale
                                (this, Manifest.permission.CAMERA);

                        if (!showRationale) {

                            AppUtil.showToastShort(this, getString(R.string.grant_camera_permission));
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.fromParts("package",
                                    getPackageName(), null));
                            startActivity(i);
                        }
                    }
                }
                break;
            }
            case 15: {
                if (permissions.length > 0) {
                    // Only the first result is checked, which is the write permission in the order
                    // requested; settings open if either permission has no rationale left to show.
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        // user has denied this permission
                        boolean showRationale1 = ActivityCompat.shouldShowRequestPermissionRationale
                                (this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        boolean showRationale2 = ActivityCompat.shouldShowRequestPermissionRationale
                                (this, Manifest.permission.READ_EXTERNAL_STORAGE);

                        if (!showRationale1 || !showRationale2) {

                            AppUtil.showToastShort(this, getString(R.string.grant_camera_permission));
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.fromParts("package",
                                    getPackageName(), null));
                            startActivity(i);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Called by the adapter with the tapped item's index. When the last image is removed, the
     * address and time rows hide and the button label returns to the choose-address text, so the
     * next tap starts the address step again.
     */
    @Override
    public void onClickDeleteListener(int position) {
        prescriptionImagesList.remove(position);
        if (prescriptionImagesList.size() > 0) {
            btnContin.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.VISIBLE);
            ccLayout.setVisibility(View.VISIBLE);
        } else {
            btnContin.setVisibility(View.GONE);
            addressLayout.setVisibility(View.GONE);
            ccLayout.setVisibility(View.GONE);
            btnContin.setText(getString(R.string.text_choose_address));
        }
        imagesDisplayedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Joins the additional and street parts with ' , ' and drops whatever is empty: 'Flat 4' and
     * 'Main Rd' give 'Flat 4 , Main Rd', only 'Main Rd' gives 'Main Rd', and two empty parts give
     * an empty string.
     */
    private String getAddress(AddressVO addressVO) {
        String str = "";
        if (!TextUtils.isEmpty(addressVO.getAdditionalAddress())) {
            return addressVO.getAdditionalAddress() + " , "
                    + (!TextUtils.isEmpty(addressVO.getStreetAddress()) ? addressVO.getStreetAddress() : str);
        } else {
            return !TextUtils.isEmpty(addressVO.getStreetAddress()) ? addressVO.getStreetAddress() : str;
        }
    }

    /**
     * Requires preReceiptModel from getPackageResponse. Stamps the order with the current local
     * time, writes the instructions as remarks, lets AppUtil.SaveUserRecordCash build the order
     * JSON, and posts it as a multipart request with the patient, tag, fileId and image parts.
     */
    public void uploadPrescriptionToServer() {
        if (!input_instructions.getText().toString().isEmpty()) {
            BaseLogAnalyticsEvents.createCustomEvent(UploadPrescription.this, "MEDICINE_ORDER_WITH_INSTRUCTIONS");
        }

        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(UploadPrescription.this, getString(R.string.wait_msg));
        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = new Date();
        String strDate = formatter.format(date);
        preReceiptModel.setRemarks(input_instructions.getText().toString().trim());
        JSONObject params1 = AppUtil.SaveUserRecordCash(UploadPrescription.this, strDate, preReceiptModel, patientID, shipAddressId);

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://www.pharmacy-app.example/v1.0/saveMedicineOrder",
                new Response.Listener<NetworkResponse>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        JSONObject result;
                        try {
                            result = new JSONObject(resultResponse);
                            dismissProgressDialog();
                            int code = AppUtil.getJsonInt(result, "code");
                            // A code of 0 in the JSON body means the order was saved; the success
                            // dialog can only be closed through OK, which opens the dashboard on
                            // the transactions tab and finishes this screen.
                            if (code == 0) {

                                BaseLogAnalyticsEvents.createCustomEvent(UploadPrescription.this, "MEDICINE_ORDER_SUCCESSFULLY");
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(UploadPrescription.this);
                                builder1.setCancelable(false);

                                builder1.setMessage("Order Placed Successfully");

                                builder1.setPositiveButton(
                                        R.string.text_ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                Intent intent = new Intent(getApplicationContext(), G1DashBoardActivity.class);
                                                intent.putExtra("goTo", "MY_TRANSACTIONS");
                                                startActivity(intent);
                                                finish();
                                            }
                                        });


                                AlertDialog alert11 = builder1.create();
                                alert11.show();

                            } else {
                                // Any other code shows a generic error and brings the button back
                                // so the order can be sent again.
                                BaseLogAnalyticsEvents.createCustomEvent(UploadPrescription.this, "MEDICINE_ORDER_FAILED");
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(UploadPrescription.this);
                                builder1.setCancelable(false);
                                builder1.setMessage(getResources().getString(R.string.text_something_went_wrong));
                                builder1.setPositiveButton(
                                        R.string.text_ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });


                                AlertDialog alert11 = builder1.create();
                                alert11.show();

                                btnContin.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON counts as a failure: the dialog closes and
                            // the button returns, with no message shown.
                            dismissProgressDialog();
                            e.printStackTrace();
                            btnContin.setVisibility(View.VISIBLE);
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        btnContin.setVisibility(View.VISIBLE);
                        // A 503 shows the server error dialog, other HTTP statuses only bring the
                        // button back, and with no response at all the Volley error is shown.
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            if (networkResponse.statusCode == 503) {
                                AppUtil.showErrorCodeDialog(UploadPrescription.this);
                            }
                        } else {
                            AppUtil.showErrorDialog(getApplicationContext(), error);
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(UploadPrescription.this, super.getHeaders());
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // ordersVO carries the order JSON built before the request; fileId is sent as 0
                // when new images were picked.
                params.put("ordersVO", params1.toString());
                params.put("patientId", patientID + "");
                params.put("tags", "Prescription");
                params.put("fileId", fileId+"");
                Log.e("params-->",params.toString());
                return params;
            }

            /*
             * Several images are sent as numbered attachments,
             * a single image is sent as "file"
             * */
            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                // Example: three images give parts multiFileAttachment.1 to .3; one image gives a
                // single part keyed file, named with the current time; no images (stored
                // attachment) give no parts. An image that fails to decode is skipped, and the
                // others keep their index numbers.
                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();

                if (prescriptionImagesList.size() > 0 && prescriptionImagesList.size() > 1) {
                    for (int i = 0; i < prescriptionImagesList.size(); i++) {

                        // Each path is decoded into a Drawable, re-encoded by AppHelper and sent
                        // as image/jpeg whatever the source format.
                        Drawable d = Drawable.createFromPath(prescriptionImagesList.get(i));
                        if (d != null) {
                            byte[] fileData1 = AppHelper.getFileDataFromDrawable(getBaseContext(), d);
                            if (fileData1 != null) {
                                int position = i + 1;
                                params.put("multiFileAttachment." + position, new VolleyMultipartRequest.DataPart("multiFileAttachment." + position, fileData1, "image/jpeg"));
                            }
                        }
                    }
                } else {

                    if (prescriptionImagesList.size() == 1) {
                        Drawable d = Drawable.createFromPath(prescriptionImagesList.get(0));
                        if (d != null) {
                            byte[] fileData1 = AppHelper.getFileDataFromDrawable(getBaseContext(), d);
                            if (fileData1 != null) {
                                long imagename = System.currentTimeMillis();
                                params.put("file", new VolleyMultipartRequest.DataPart("prescription_" + imagename + ".jpeg", fileData1, "image/jpeg"));
                            }
                        }
                    }

                }
                return params;
            }
        };

        // Each upload attempt gets a 40 second timeout, compared with 15 seconds for the coupon
        // check.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //adding the request to volley
        RequestQueue requestQueue = AppVolley.getRequestQueue();
        if (AppUtil.isOnline(UploadPrescription.this)) {
            requestQueue.add(multipartRequest);
        } else {
            AppUtil.showToast(this, getString(R.string.network_error));
        }
    }

    /**
     * Does nothing while the activity is finishing; otherwise it dismisses the shared dialog and
     * nulls it so the next step creates a fresh one.
     */
    private void dismissProgressDialog() {
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;

            }
        }

    }

    /**
     * Listener callback from the payment helper after getPackageApi. A null response means the
     * request failed. A parsed model with code 0 takes the coupon code and discount held at this
     * moment and goes straight to the upload.
     */
    @Override
    public void getPackageResponse(String response) {
        if (response != null) {

            try {
                Gson gson = new Gson();
                preReceiptModel = gson.fromJson(response, PreReceiptModel.class);
                if (preReceiptModel != null && preReceiptModel.getCode() == 0) {
                    preReceiptModel.setCouponCode(medicine_coupon_code);
                    preReceiptModel.setDiscount(discountValue);
                    uploadPrescriptionToServer();


                } else {
                    AppUtil.showToast(getApplicationContext(),getString(R.string.server_error));
                    btnContin.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException e) {
                // A null met while reading the model ends up here and only restores the button.
                e.printStackTrace();
                btnContin.setVisibility(View.VISIBLE);
            }
        } else {
            AppUtil.showToast(getApplicationContext(),getString(R.string.network_error));
            btnContin.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void SaveUserResponse(String result, Bundle extras) {

    }

    @Override
    public void getOrderDetails(String s, JSONObject response) {

    }

    /**
     * Fetches remote config with a zero cache age. When the task completes, successful or not, it
     * reads the coupon code: the general key by default, or a city key for the two city names
     * checked, each with its own preset discount. A non-empty code is then verified through
     * verifyPromoCode.
     */
    private void fetchRemoteInfoHelp() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        mFirebaseRemoteConfig.fetch(0)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("fetch", "fetch:successful");
                            // Fetched values take effect only after activation; on failure, the
                            // values already active or the defaults from remote_config_defaults
                            // are read.
                            mFirebaseRemoteConfig.activateFetched();
                        }
                        medicine_coupon_code = mFirebaseRemoteConfig.getString("medicine_coupon_code");
                        discountValue = 22;
                        if (cityName.equalsIgnoreCase("Hyderabad") || cityName.equalsIgnoreCase("Secunderabad")) {
                            medicine_coupon_code = mFirebaseRemoteConfig.getString("hyd_city_medicine_promocode");
                            discountValue = 26;
                        }

                        // An empty code skips verification and leaves the preset discount in
                        // place.
                        if (medicine_coupon_code != null && medicine_coupon_code.length() > 0) {
                            RequestQueue requestQueue = AppVolley.getRequestQueue();
                            requestQueue.add(verifyPromoCode(medicine_coupon_code));
                        }
                    }
                });
    }

    /**
     * Builds a POST that checks the code but does not send it; the caller adds it to the queue.
     * The progress dialog appears at build time and is closed in either callback.
     */
    private StringRequest verifyPromoCode(final String promoCode) {

        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialog(this);
        String url = "https://www.pharmacy-app.example/" + WebServiceUrls.verifyPromoCode + promoCode.trim();
        Log.d(TAG, "URL - " + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String json) {

                        Log.d(TAG, "verifyPromoCode - " + json);
                        // A response with a coupon code supplies the discount type, amount and id,
                        // and the amount becomes discountValue (a reply with discount 15 gives
                        // 15.0). A response without a code, or an empty body, falls back to a
                        // fixed code and value.
                        if (!TextUtils.isEmpty(json) && json.length() != 0) {
                            Type type1 = new TypeToken<CouponCode>() {
                            }.getType();
                            CouponCode couponCode = new Gson().fromJson(json, type1);

                            if (couponCode.getCouponCode() != null) {
                                Log.e("couponCode - ", "" + couponCode.getCouponCode());
                                discountType = couponCode.getDiscountType();
                                discount = couponCode.getDiscount();
                                couponRefId = couponCode.getId();
                                discountValue=discount;
                            } else {
                                medicine_coupon_code = "MEDICINE22";
                                discountValue=22;
                            }

                        } else {
                            medicine_coupon_code = "MEDICINE22";
                            discountValue=22;
                        }
                        dismissProgressDialog();
                        // The applied-code dialog shows only after an address was chosen; the
                        // lookup started from onCreate just closes its progress dialog.
                        alertDialogShow(addressSelectedFlag);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "******************* onErrorResponse ******************* \n");
                        dismissProgressDialog();
                        // On error the discount keeps the value preset in fetchRemoteInfoHelp; a
                        // 503 gives a busy toast, no response gives a server error toast, and
                        // other statuses give nothing.
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            if (networkResponse.statusCode == 503) {
                                AppUtil.showToast(getApplicationContext(), getResources().getString(R.string.text_server_busy));
                            }
                        } else {
                            AppUtil.showToast(getApplicationContext(), getString(R.string.server_error));
                        }

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * The dialog is built every time but shown only when the flag is true; its text names
     * medicine_coupon_code as it stands after verification.
     */
    private void alertDialogShow(boolean showAlertDialog) {
        String promoCodeMessage = "Promo Code '"+medicine_coupon_code+"' Applied.\n\nClick on place order button to place order !";
        AlertDialog.Builder builder = new AlertDialog.Builder(UploadPrescription.this);
        builder.setCancelable(false);
        builder.setMessage(promoCodeMessage);
        builder.setPositiveButton(
                R.string.text_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        if(showAlertDialog) {
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }

    /**
     * Downloads the stored attachment to a folder on external storage off the main thread, then
     * opens it with whichever app handles contentType. It is created on the main thread, where the
     * constructor shows the shared progress dialog.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFile extends AsyncTask<String, Void, Void> {

        String fileName, content_type;
        boolean fileCreated = true;

        private DownloadFile(String type) {
            content_type = type;
            if (progressDialog == null)
                progressDialog = CommonUtils.showProgressDialog(UploadPrescription.this);
        }

        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            fileName = strings[1];
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, "CallAMbulance_PDF");
            folder.mkdir();

            File pdfFile = new File(folder, fileName);

            try {
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                fileCreated = false;
                return null;
            }
            CommonUtils.downloadFileFromServer(fileUrl, pdfFile);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgressDialog();
            if (!fileCreated) {
                Toast.makeText(UploadPrescription.this, getString(R.string.text_something_went_wrong), Toast.LENGTH_SHORT).show();
                return;
            }
            File pdfFile;

            if (content_type.contains("pdf")) {
                pdfFile = new File(Environment.getExternalStorageDirectory() + "/" + "CallAMbulance_PDF/" + fileName);
            } else {
                pdfFile = new File(Environment.getExternalStorageDirectory() + "/" + "CallAMbulance_PDF/" + fileName);
            }
            Log.e("pdfFile", pdfFile.getAbsolutePath());
            Uri path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(UploadPrescription.this, getPackageName() + ".provider", pdfFile)
                    : Uri.fromFile(pdfFile);
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(path, content_type);
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(pdfIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(UploadPrescription.this, getString(R.string.no_view_pdf), Toast.LENGTH_SHORT).show();
            }
        }
    }


}
