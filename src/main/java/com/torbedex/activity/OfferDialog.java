/*
 * Shows a promotional dialog-style screen whose image URL, share link and share text are read from
 * shared preferences. The yes/no buttons and the hint text are hidden. That leaves a close icon,
 * which logs an analytics event and finishes, and a share control, which logs an event and opens a
 * plain-text share chooser.
 */
package com.torbedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.utils.CommonUtils;
import com.squareup.picasso.Picasso;

public class OfferDialog extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Touches outside the dialog window do not dismiss it.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.dialog_gif);

        TextView tv_onclicktext = (TextView) findViewById(R.id.tv_onclicktext);
        ImageView image_gif = (ImageView) findViewById(R.id.image_gif);
        ImageView iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        LinearLayout btn_share = (LinearLayout) findViewById(R.id.btn_share);
        Button btn_no =  (Button) findViewById(R.id.btn_no);
        Button btn_yes = (Button) findViewById(R.id.btn_yes);
        btn_no.setVisibility(View.GONE);
        btn_yes.setVisibility(View.GONE);
        tv_onclicktext.setVisibility(View.GONE);

        // Without a stored image URL nothing is loaded and the layout's own image stays; otherwise
        // the help drawable shows until Picasso loads the offer image.
        if(CommonUtils.getSP(this).getString("offer_display_image",null) != null) {
            Picasso.with(this).load(CommonUtils.getSP(this).getString("offer_display_image", null)).placeholder(R.drawable.help_emergency)
                    .into(image_gif);
        }

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(OfferDialog.this,
                        "BF_SYNC_OFFER_DIALOG_CANCEL_CLICKED");
                finish();
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(OfferDialog.this,
                        "BF_SYNC_OFFER_DIALOG_SHARE_CLICKED");
                // Sharing needs a stored link. The text is the link, a space and the share text,
                // which defaults to empty, so link L with text T gives "L T".
                if(CommonUtils.getSP(OfferDialog.this).getString("offer_share_link",null) != null) {
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, CommonUtils.getSP(OfferDialog.this).getString("offer_share_link","")+" "+
                            CommonUtils.getSP(OfferDialog.this).getString("offer_share_text", ""));
                    sharingIntent.setType("text/plain");
                    sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_using)));
                }
            }
        });
    }
}
