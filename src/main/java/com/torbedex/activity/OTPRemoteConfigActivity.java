/*
 * Shows a dismissible, title-less dialog-style screen whose image, title, body and report button
 * are driven by intent extras. onCreate inflates the layout, wires the views through findViews,
 * then fills them from the extras. The report button's click handler reads the URL field when
 * clicked, so it sees the value stored in onCreate.
 */
package com.torbedex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.utils.Log;
import com.squareup.picasso.Picasso;

public class OTPRemoteConfigActivity extends AppCompatActivity {
    private ImageView imageView,close_dailog;
    private TextView title, body,bt_report;
    /**
     * Set from the intent in onCreate; when null or empty, clicking the report button hides the
     * button instead of opening anything.
     */
    private String otp_receiver_whatsapp_url;


    /**
     * Must run after setContentView, since findViewById only finds views in the inflated layout.
     */
    private void findViews() {
        imageView = findViewById(R.id.imageView);
        title = findViewById(R.id.title);
        body = findViewById(R.id.body);
        bt_report = findViewById(R.id.bt_report);
        close_dailog = findViewById(R.id.close_dailog);

        close_dailog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        bt_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or absent URL: the button removes itself rather than launching a view
                // intent with no data.
                if (!TextUtils.isEmpty(otp_receiver_whatsapp_url)) {
                    Uri uri = Uri.parse(otp_receiver_whatsapp_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    bt_report.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Window features must be requested before setContentView, so this comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Tapping outside the window finishes the activity, alongside the close icon.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.otp_remote_config_layout);
        BaseLogAnalyticsEvents.createPageEvent(this);
        findViews();

        Intent intent = getIntent();
        String remoteUrl = intent.getStringExtra("otp_receiver_otp_image_url");
        String remoteTitle = intent.getStringExtra("otp_receiver_otp_title");
        String remoteBody = intent.getStringExtra("otp_receiver_otp_body");
        otp_receiver_whatsapp_url = intent.getStringExtra("otp_receiver_whatsapp_url");
        // Defaults to true, so the button is shown unless the sender passes false.
        boolean otp_receiver_show_report_button = intent.getBooleanExtra("otp_receiver_show_report_button", true);

        Log.d("otp_receiver_show_report_button",""+otp_receiver_show_report_button);
        // No image is loaded for a null or empty URL; the ImageView keeps whatever the layout
        // gives it.
        if (!TextUtils.isEmpty(remoteUrl))
            Picasso.with(getApplicationContext())
                    .load(remoteUrl)
                    .into(imageView);

        // Only ever turns the button on; with false, its visibility stays as the layout sets it.
        if (otp_receiver_show_report_button)  bt_report.setVisibility(View.VISIBLE);

        title.setText(remoteTitle);
        body.setText(remoteBody);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
