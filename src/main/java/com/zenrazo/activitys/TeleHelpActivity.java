/*
 * Shows a help screen whose message, phone number, email and "more" link all come from Firebase
 * Remote Config. onCreate sets up the views, loads the defaults and fetches when online, otherwise
 * it shows a network toast. The fetch callback fills or hides each view. The phone and email
 * handlers read their target from the text the callback wrote, and the "more" button reads its URL
 * from the view tag. The options menu opens an FAQ web view.
 */
package com.zenrazo.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.torbedex.activity.FAQWebViewActivity;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.Log;

public class TeleHelpActivity extends AppCompatActivity {

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private TextView teleHelpMsg,teleHelpPhone,teleHelpEmail;
    private Button moreBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tele_help_contact_layout);
        BaseLogAnalyticsEvents.createPageEvent(TeleHelpActivity.this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        teleHelpMsg = findViewById(R.id.teleHelpMsg);
        teleHelpPhone = findViewById(R.id.teleHelpPhone);
        teleHelpEmail = findViewById(R.id.teleHelpEmail);
        moreBt = findViewById(R.id.moreBt);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Help");
        }
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        if (AppUtil.isOnline(TeleHelpActivity.this)) {
            Log.e("HelpScreen - ", "@@@@@@--111");
            fetchRemoteInfoHelp();
        } else {
            // Offline, the views keep whatever the layout gives them, because no callback runs.
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }

        teleHelpPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The number is taken from the displayed text, and ACTION_DIAL only opens the
                    // dialer with that number; no call is placed.
                    Uri call = Uri.parse("tel:" + teleHelpPhone.getText().toString());
                    Intent surf = new Intent(Intent.ACTION_DIAL, call);
                    startActivity(surf);
                } catch (ActivityNotFoundException activityNotFoundException) {
                    activityNotFoundException.printStackTrace();
                }
            }
        });

        teleHelpEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends to the single address shown in teleHelpEmail, with a fixed subject.
                String[] emailId = new String[]{teleHelpEmail.getText().toString()};
                composeEmail(emailId, "TeleHealth");
            }
        });

        moreBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set only by the fetch callback when the link is non-empty. Until then
                // it is null and a tap does nothing.
                String url = (String) moreBt.getTag();
                if (AppUtil.isOnline(TeleHelpActivity.this)) {
                    try {
                        if (url != null)
                            openFollowLink(url);
                    } catch (ActivityNotFoundException activityNotFoundException) {
                        activityNotFoundException.printStackTrace();
                    }
                } else {
                    AppUtil.showToast(TeleHelpActivity.this, getString(R.string.network_error));
                }
            }
        });
    }

    /**
     * Opens the URL only when AppUtil.isAvailable accepts the intent, otherwise it shows a toast.
     */
    private void openFollowLink(String url) {
        Intent objIntent = new Intent(Intent.ACTION_VIEW);
        objIntent.setData(Uri.parse(url));
        if (AppUtil.isAvailable(getApplicationContext(), objIntent))
            startActivity(objIntent);
        else
            AppUtil.showToast(getApplicationContext(), getString(R.string.toast_app_found_open_url));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-up animation in place of the default exit transition.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }


    public void composeEmail(String[] addresses, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // When no app can take the mailto intent, nothing happens and the user gets no message.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }


    private void fetchRemoteInfoHelp() {
        Log.d("In", "fetchRemoteInfoHelp");
        // Zero cache expiration asks for fresh values on each fetch.
        long cacheExpiration = 0;
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Values are read even after a failed fetch, falling back to activated or default
                // values.
                if (task.isSuccessful()) {
                    Log.d("fetch", "fetch:successful");
                    mFirebaseRemoteConfig.activateFetched();
                }


                String msg = mFirebaseRemoteConfig.getString("tele_msg_for_customer");
                String phone = mFirebaseRemoteConfig.getString("tele_customer_care_number");
                String email = mFirebaseRemoteConfig.getString("tele_customer_care_email");
                String moreLink = mFirebaseRemoteConfig.getString("tele_more_link");
                // The button shows only when a link exists, and its tag carries the URL to the
                // click handler.
                if (!TextUtils.isEmpty(moreLink)) {
                    moreBt.setVisibility(View.VISIBLE);
                    moreBt.setTag(moreLink);
                } else {
                    moreBt.setVisibility(View.GONE);
                }
                // An empty message keeps the layout's text, while an empty phone number or email
                // hides that view.
                if (!TextUtils.isEmpty(msg)) {
                    teleHelpMsg.setText(msg);
                }
                if (!TextUtils.isEmpty(phone)) {
                    teleHelpPhone.setText(phone);
                } else {
                    teleHelpPhone.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(email)) {
                    teleHelpEmail.setText(email);
                } else {
                    teleHelpEmail.setVisibility(View.GONE);
                }


            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the FAQ menu.
        getMenuInflater().inflate(R.menu.faq_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();


        // The FAQ screen gets its page address through the "url" extra.
        if (id == R.id.action_faq) {
            Intent faqIntent = new Intent(this, FAQWebViewActivity.class);
            faqIntent.putExtra("url", "https://www.clinic-portal.example/home/faq/");
            startActivity(faqIntent);
            return true;
        }

        // Any other item, such as home, goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
