/*
 * Shows the selected patient's name in the toolbar. Once the user taps the check button, the
 * button is hidden and an external login page loads in a JavaScript-enabled WebView. A
 * WebChromeClient shows a progress dialog while the page loads and dismisses it at 100 percent.
 * The toolbar arrow finishes the activity, and the home menu item goes through onBackPressed.
 */
package com.torbedex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;

public class AyushmanBharatWebViewActivity extends BaseActivity{

    TextView switchUserName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_responder_web_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_grey);
        switchUserName = toolbar.findViewById(R.id.switch_user_name);
        setSupportActionBar(toolbar);
        // A null name for the current patient id leaves the label empty. The "" prefix turns the
        // name into a String for setText.
        if(AppUtil.getCurrentSelectedPatientName(this,AppUtil.getCurrentSelectedPatientId(this)) != null) {
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(this, AppUtil.getCurrentSelectedPatientId(this)));
        } else {
            switchUserName.setText("");
        }
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final WebView webView = (WebView)findViewById(R.id.webview);
        final Button check_btn = (Button)findViewById(R.id.check_btn);
        check_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button hides itself after one tap, so the page, touch listener and chrome
                // client are set up once.
                check_btn.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                webView.loadUrl("https://mera.pmjay.gov.in/search/login");
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        WebView web = (WebView) view;
                        WebView.HitTestResult hitTestResult = web.getHitTestResult();
                        return false;
                    }
                });
                webView.setWebChromeClient(new WebChromeClient() {
                    // The dialog reference lives inside this client, so each load phase creates at
                    // most one dialog.
                    ProgressDialog progressDialog=null;
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        // Below 100 the dialog is created once. At 100 it is dismissed and nulled
                        // unless the activity is finishing, so a later load can show a new one.
                        if (progress < 100) {
                            if(progressDialog==null) {
                                progressDialog = CommonUtils.showProgressDialog(AyushmanBharatWebViewActivity.this);
                            }
                        } else {
                            if (!((Activity)view.getContext()).isFinishing()) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home item goes through onBackPressed; other items fall through to the
        // base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

}
