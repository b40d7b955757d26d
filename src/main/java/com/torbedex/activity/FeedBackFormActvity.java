/*
 * Collects a feedback category, an issue-type line, a description and an optional camera or
 * gallery attachment, then posts them as multipart form data through Retrofit. The spinner shows
 * the keys of a label-to-id map, and the upload sends the id that matches the chosen label.
 * Submission validates the spinner, issue type and description in that order. When a file is
 * attached without read-storage permission, it first requests permission and uploads from the
 * permission callback. onActivityResult fills the shared attachment fields used by the upload. A
 * reply with code 0 ends the screen with RESULT_OK.
 */
package com.torbedex.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.torbedex.RetrofitService.RetrofitClientInstance;
import com.torbedex.RetrofitService.RetrofitWebServices;
import com.torbedex.VO.FeedbackResponseVo;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.FilePathUtilsNew;
import com.torbedex.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * mImageCaptureUri, captureDialog and getActualFileName are inherited from UploadImagesActivity;
 * this class reads and resets the URI after picker results.
 */
public class FeedBackFormActvity extends UploadImagesActivity {

    private Toolbar toolbar;
    private EditText sectionEt;
    private TextInputLayout section_input;
    private Spinner spinner;
    private TextInputLayout messageTv_input;
    private EditText messageEt;
    private TextView attachFile, submitFeedBack;
    /**
     * Maps each spinner label to the category id sent to the server; filled by getFeedBackList
     * before the adapter is built.
     */
    private HashMap<String,Integer> hashMap = new HashMap<> ();
    private ProgressDialog progressDialog1;
    /**
     * Set in onActivityResult; it is uploaded only while mImageCaptureUri is also non-null.
     */
    private File selectedFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.feed_back_form);
        initi ();
        setSupportActionBar (toolbar);
        if (getSupportActionBar () != null) {
            getSupportActionBar ().setTitle (getString (R.string.feed_back));
            getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
            toolbar.setNavigationOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick(View view) {
                    finish ();
                }
            });
        }

        attachFile.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                captureDialog ();
            }
        });

        submitFeedBack.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                submitForm ();
            }
        });

        // The map must be filled here, before its keys are copied into the adapter list, or the
        // spinner would be empty.
        getFeedBackList ();

        // HashMap keys follow hash order, not insertion order, so the spinner order and the item
        // selected at position 0 are not the order of the put calls.
        final ArrayList<String> hashMapList = new ArrayList<> (hashMap.keySet ());
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<> (this, android.R.layout.simple_spinner_item,hashMapList);
        spinnerArrayAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter (spinnerArrayAdapter);
        spinner.setSelection (0);

    }

    private void getFeedBackList() {
        hashMap.put("New Idea",4);
        hashMap.put("Queries",3);
        hashMap.put("Report Issues",2);
        hashMap.put("Suggestion",1);
    }

    /**
     * Fails only when the selected view is a TextView whose text is exactly empty; a null selected
     * view is not a TextView, so it passes.
     */
    boolean validateSpinner(Spinner spinner, String message) {
        View selectedView = spinner.getSelectedView ();
        if (selectedView instanceof TextView) {
            TextView selectedTextView = (TextView) selectedView;
            if (selectedTextView.getText ().equals ("")) {
                selectedTextView.setError (message);
                Toast.makeText (this, message, Toast.LENGTH_LONG).show ();
                return false;
            }
        }
        return true;
    }

    private void submitForm() {
        if (! validateSpinner (spinner,getString (R.string.text_please_select_category)))
            return;

        if (! validateIssueType ())
            return;

        if (! validateDescription ())
            return;

        // Permission matters only when an attachment URI exists; request code 15 is matched in
        // onRequestPermissionsResult, which starts the upload on grant. Below API 23 the upload
        // runs directly.
        if (mImageCaptureUri != null && androidx.core.content.ContextCompat.checkSelfPermission (this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions (new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},15);
            } else {
                UploadByRetrofit ();

            }
        }else {
            UploadByRetrofit ();
        }

    }

    private void UploadByRetrofit() {

        String category = (String) spinner.getSelectedItem();

        // The selected label must be a key of hashMap; get returns an Integer that is unboxed
        // here, so a missing key would throw.
        int categoryId = hashMap.get(category);
        RetrofitWebServices eService = RetrofitClientInstance.getRetrofitInstance ().create (RetrofitWebServices.class);

        Call<FeedbackResponseVo> uploadImg;
        // Three text/plain parts: the category id as a decimal string, e.g. "Queries" gives "3",
        // plus the untrimmed issue type and message.
        RequestBody imagRequestBodyName = RequestBody.create (MediaType.parse ("text/plain"), String.valueOf (categoryId));
        RequestBody imagRequestBodySection = RequestBody.create (MediaType.parse ("text/plain"), sectionEt.getText ().toString ());
        RequestBody imagRequestBodyMessage = RequestBody.create (MediaType.parse ("text/plain"), messageEt.getText ().toString ());
        // Picks the SendFeedback overload with a file part only when both the URI and the file are
        // set. The part is named "fileAttachment" and takes its file name from the attachFile
        // label. Its MIME type is resolved from the URI.
        if (mImageCaptureUri != null && selectedFile != null) {
            String filrMimeTypeOriginal = FilePathUtilsNew.getMimeTypeOriginal (this, mImageCaptureUri);
            Log.d ("filrMimeTypeNew", filrMimeTypeOriginal);
            RequestBody requestFile = RequestBody.create (MediaType.parse (filrMimeTypeOriginal), selectedFile);
            MultipartBody.Part body = MultipartBody.Part.createFormData ("fileAttachment", attachFile.getText ().toString (), requestFile);
            uploadImg = eService.SendFeedback (imagRequestBodyName, imagRequestBodySection,imagRequestBodyMessage,body);
        } else {
            uploadImg = eService.SendFeedback (imagRequestBodyName, imagRequestBodySection,imagRequestBodyMessage);
        }

        // Lazily created and then reused; both callbacks dismiss it, and it is never null there
        // because this runs before enqueue.
        if (progressDialog1 == null)
            progressDialog1 = CommonUtils.showProgressDialogWithCustomMsg (FeedBackFormActvity.this, "Loading..");

        else {
            progressDialog1.show ();
        }

        uploadImg.enqueue (new Callback<FeedbackResponseVo> () {
            @Override
            public void onResponse(Call<FeedbackResponseVo> call, Response<FeedbackResponseVo> response) {

                if (progressDialog1.isShowing ()) {
                    progressDialog1.dismiss ();
                }

                try {
                    if (response.isSuccessful ()) {

                        FeedbackResponseVo responseVo = response.body ();

                        if (responseVo != null) {
                            // Only code 0 counts as accepted: it returns RESULT_OK to the caller
                            // and closes the form, while other codes keep the form for another
                            // try.
                            if (responseVo.getCode () == 0) {
                                AppUtil.showToast (FeedBackFormActvity.this, getString(R.string.msg_thanku_for_your_feedback));
                                Intent intent = new Intent ();
                                setResult (RESULT_OK, intent);
                                finish ();
                            } else {
                                AppUtil.showToast (FeedBackFormActvity.this,getString(R.string.msg_feedback_not_received));
                            }
                        } else {
                            AppUtil.showToast (FeedBackFormActvity.this, getString(R.string.msg_feedback_not_sent));
                        }

                    } else {
                            // Non-2xx HTTP replies are passed by status code to the shared
                            // Retrofit error handler.
                            AppUtil.RetrofitServerErrorHandler (response.code (), FeedBackFormActvity.this);
                    }

                } catch (NullPointerException ex) {
                    ex.printStackTrace ();
                } catch (Exception ex) {
                    ex.printStackTrace ();
                }

            }

            @Override
            public void onFailure(Call<FeedbackResponseVo> call, Throwable t) {

                if (progressDialog1.isShowing ()) {
                    progressDialog1.dismiss ();
                }
                t.printStackTrace ();
                AppUtil.RetrofitFailedErrorHandler (t, FeedBackFormActvity.this);

            }
        });

    }

    /**
     * Blank input after trimming is rejected, but the length is measured untrimmed: 99 characters
     * pass and 100 fail.
     */
    private boolean validateIssueType() {

        if ((sectionEt.getText ().toString ().trim ()).isEmpty ()) {
            section_input.setError (getString(R.string.text_please_enter_issue_type));
            return false;
        } else if (sectionEt.getText ().toString ().length () >= 100) {
            section_input.setError ("No longer than 100 characters");
            return false;
        } else
            section_input.setErrorEnabled (false);

        return true;
    }

    /**
     * Same rules as validateIssueType with a limit of 1000: up to 999 untrimmed characters pass.
     */
    private boolean validateDescription() {

        if ((messageEt.getText ().toString ().trim ()).isEmpty ()) {
            messageTv_input.setError (getString(R.string.text_please_enter_desc));
            return false;
        } else if (messageEt.getText ().toString ().length () >= 1000) {
            messageTv_input.setError (getString(R.string.text_no_longer_than_chars));
            return false;
        } else
            messageTv_input.setErrorEnabled (false);
        return true;

    }

    private void initi() {
        toolbar = (Toolbar) findViewById (R.id.toolbar);
        sectionEt = (EditText) findViewById (R.id.sectionEt);
        section_input = (TextInputLayout) findViewById (R.id.section_input);
        spinner = (Spinner) findViewById (R.id.feedBackSpinner);
        messageTv_input = (TextInputLayout) findViewById (R.id.messageTv_input);
        messageEt = (EditText) findViewById (R.id.messageEt);
        attachFile = (TextView) findViewById (R.id.attachFile);
        submitFeedBack = (TextView) findViewById (R.id.submitFeedBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);

        // A cancelled or failed pick clears the URI, so a later submit skips the permission check
        // and sends no file, even if selectedFile still holds an earlier pick.
        if (resultCode != RESULT_OK) {
            mImageCaptureUri = null;
            Toast.makeText (this, "File Not Selected", Toast.LENGTH_LONG).show ();
            return;
        }

        Uri.Builder builder = new Uri.Builder ();

        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // Camera
                case 1:
                    // Treats the URI path as a file system path and shows the file name on the
                    // attach label, which later becomes the uploaded part's file name.
                    if(mImageCaptureUri.getPath () != null) {
                        try {
                            String imagePath = mImageCaptureUri.getPath ();
                            selectedFile = new File (imagePath);
                            attachFile.setText (selectedFile.getName ());
                        } catch (NullPointerException ex) {
                            ex.printStackTrace ();
                        } catch (Exception e) {
                            e.printStackTrace ();
                        }
                    }

                    break;
                // Gallery
                case 2:
                    // The gallery URI replaces the stored one so the upload can resolve the MIME
                    // type from it; FilePathUtilsNew turns it into a File and the label shows the
                    // display name.
                    mImageCaptureUri = data.getData ();

                    File imgUrl = new File (data.getData ().getPath ());
                    String path = imgUrl.getAbsolutePath ();

                    if (path != null) {

                        String selectedImage = getActualFileName (data.getData ());
                        try {

                            selectedFile = FilePathUtilsNew.getFile (this, mImageCaptureUri);

                            attachFile.setText (selectedImage);

                        } catch (NullPointerException e) {
                            e.printStackTrace ();
                        } catch (Exception ex) {
                            ex.printStackTrace ();
                        }


                    }

                    break;
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult (requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches the code requested in submitForm. A grant uploads at once; a denial with no
            // rationale to show sends the user to the app's settings page, while a plain denial
            // does nothing.
            case 15:
                // Checks that results exist before reading grantResults[0], since an interrupted
                // request can return empty arrays.
                if (permissions.length > 0 ) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                            UploadByRetrofit ();
                        }
                        else if (! ActivityCompat.shouldShowRequestPermissionRationale (this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            AppUtil.showToastShort (this, getString(R.string.grant_gallery_permission));
                            Intent intent = new Intent ();
                            intent.setAction (android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts ("package", getPackageName (), null);
                            intent.setData (uri);
                            startActivity (intent);
                        }
                }
                break;

            default:
                break;
        }
    }
}
