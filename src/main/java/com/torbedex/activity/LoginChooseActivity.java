/*
 * Offers a sign-in entry screen with buttons for email login, mobile login, account creation,
 * forgot password and language change. Each navigation click first records a named analytics event
 * through BaseLogAnalyticsEvents and then starts the matching activity. Both language controls
 * hand AppUtil.listLanguagesPopup an intent back to this same screen. onResume refreshes the
 * language icon each time the screen returns, and attachBaseContext wraps the context through
 * LocaleHelper before any layout is inflated.
 */
package com.torbedex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.LocaleHelper;
import com.torbedex.utils.Log;

public class LoginChooseActivity extends BaseActivity
{
    String TAG = "LoginChooseActivity";
    LinearLayout loginWithGoogleBtn, loginWithFbBtn;
    TextView textchangelanguage, view_language;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_choose);


        Log.d(TAG, "oncreate");


        this.loginWithGoogleBtn = findViewById(R.id.login_with_google);
        this.loginWithFbBtn = findViewById(R.id.login_with_fb);
        textchangelanguage = findViewById(R.id.textchangelanguage);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the view's existing paint flags and adds only the
        // underline.
        textchangelanguage.setPaintFlags(textchangelanguage.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);
        view_language = findViewById(R.id.view_language);
        view_language.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The popup receives this activity twice, as the context and as a separate
                // argument, plus an intent that targets this same screen.
                Intent in = new Intent(LoginChooseActivity.this, LoginChooseActivity.class);
                AppUtil.listLanguagesPopup(LoginChooseActivity.this, in, LoginChooseActivity.this);
            }
        });

        findViewById(R.id.login_with_email).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BaseLogAnalyticsEvents.createCustomEvent(LoginChooseActivity.this, "LOGIN_WITH_GMAIL_CLICKED");
                Intent in = new Intent(LoginChooseActivity.this, LoginActivity.class);
                // Email and mobile both open LoginActivity, so the LOGINWITH extra, EMAIL here and
                // MOBILE below, is the only thing that tells the two launches apart.
                in.putExtra("LOGINWITH", "EMAIL");
                startActivity(in);
            }
        });
        findViewById(R.id.login_with_mobile).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BaseLogAnalyticsEvents.createCustomEvent(LoginChooseActivity.this, "LOGIN_WITH_MOBILE_CLICKED");
                Intent in = new Intent(LoginChooseActivity.this, LoginActivity.class);
                in.putExtra("LOGINWITH", "MOBILE");
                startActivity(in);
            }
        });
        findViewById(R.id.bt_createAccount).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BaseLogAnalyticsEvents.createCustomEvent(LoginChooseActivity.this, "CREATE_ACCOUNT_CLICKED");
                Intent registrationIntent = new Intent(LoginChooseActivity.this, RegistrationActivity.class);
                startActivityForResult(registrationIntent, 5);
                // finish() takes this screen off the back stack once registration starts, unlike
                // the forgot-password handler, which leaves it in place.
                finish();

            }
        });
        findViewById(R.id.bt_forgot_pwd).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BaseLogAnalyticsEvents.createCustomEvent(LoginChooseActivity.this, "FORGOT_PASSWORD_CLICKED");
                Intent forgotPwdIntent = new Intent(LoginChooseActivity.this, ForgotPasswordActivity.class);
                // Uses request code 5, the same code the registration launch uses.
                startActivityForResult(forgotPwdIntent, 5);
            }
        });
        textchangelanguage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This popup gets an intent for this same screen, as does the view_language popup.
                Intent in = new Intent(LoginChooseActivity.this, LoginChooseActivity.class);
                AppUtil.listLanguagesPopup(LoginChooseActivity.this, in, LoginChooseActivity.this);

            }
        });


    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every return to the foreground, for example after the language popup closes, so
        // view_language shows the current language icon.
        AppUtil.setCurrentLanguageIcon(this, view_language);
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        // attachBaseContext runs before onCreate, so the context LocaleHelper.onAttach returns,
        // given "en" here, is already in place when setContentView inflates the layout.
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
    }

}
