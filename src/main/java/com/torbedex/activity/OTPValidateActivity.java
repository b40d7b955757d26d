/*
 * Runs the one-time-password step as a title-less, dialog-style screen. It starts the SMS
 * retriever, counts down from sixty seconds while waiting for a local broadcast that carries the
 * code, and lets the user type the code once the countdown ends. The CountDownTimer updates the
 * seconds label and the progress bar, and it saves its remaining time in otp_wait_time, so pausing
 * and resuming continues the countdown instead of restarting it. The keyboard Done action and the
 * submit button both lead to sendOtp. sendOtp cancels the timer, sets otpHandled and queues a
 * Volley GET. A non-null response starts the ambulance sync service and finishes with RESULT_OK,
 * and an error shows an invalid-OTP toast.
 */
package com.torbedex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.services.CallAmbulanceSyncService;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.torbedex.utils.StartSmsRetriever;

import java.util.Map;

public class OTPValidateActivity extends BaseActivity implements StartSmsRetriever.SmsRetrieverCallBacks {

    private EditText OTPEditText;
    private RequestQueue mRequestQueue;
    private Button submitButton;
    private ProgressBar progressBar;
    /**
     * Progress value shared across timer instances; each new timer's tick counter starts from it,
     * so a restarted countdown keeps its bar position.
     */
    private int currentProgressBarStatus;
    /**
     * Milliseconds left in the countdown. It starts at 60000 and is overwritten on every tick, so
     * the next startCounter resumes from the remaining time rather than from a full minute.
     */
    private long otp_wait_time = 60000;
    private CountDownTimer timer;
    // Set once the OTP is received or validation starts, so onResume does not restart the countdown.
    private boolean otpHandled;
    private TextView gettingOTP,tvOtpCount;
    /**
     * Receives the OTP read from the SMS and fills it into the input field.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver(){

        public void onReceive(Context context, Intent intent) {
            final String message = intent.getAction();

            // Only the action registered in onCreate and onRestart is handled; an empty or missing
            // OTP extra leaves the screen unchanged.
            if (message.equals("OTPONRECEIVE")){
                String otp = intent.getStringExtra("OTP");
                if(!TextUtils.isEmpty(otp)){
                    submitButton.setVisibility(View.VISIBLE);
                    BaseLogAnalyticsEvents.createCustomEvent(OTPValidateActivity.this, "OTP_RECEIVED");
                    int index = otp.indexOf("OTP:");
                    Log.e("otpRecived - > ","received");
                    OTPEditText.setText(otp);
                    // Stopping the timer here keeps onFinish from later replacing the title with
                    // the failure text after a code has already been filled in.
                    timer.cancel();
                    otpHandled = true;
                    tvOtpCount.setVisibility(View.GONE);
                    gettingOTP.setText(getString(R.string.recivedotp));
                    Log.d(OTPValidateActivity.class.getSimpleName(),"OTP FROM MSG received");
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_otp_validate);
        // onSuccess and onFailure in this class do nothing; a retrieved code reaches the field
        // through the OTPONRECEIVE broadcast registered at the end of onCreate.
        StartSmsRetriever.getInstance().startSmsRetriever(OTPValidateActivity.this);


        gettingOTP = (TextView) findViewById(R.id.tv_title_enter_otp);
        tvOtpCount = (TextView) findViewById(R.id.tv_title_enter_otp_count);
        progressBar = (ProgressBar) findViewById(R.id.otpProgress);
        OTPEditText = (EditText) findViewById(R.id.et_OTP);
        submitButton = (Button) findViewById(R.id.bt_submit);
        mRequestQueue = AppVolley.getRequestQueue();
        // Sixty steps match the sixty one-second ticks of a full countdown.
        progressBar.setMax(60);

        OTPEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly six characters reveal the submit button; shorter or longer text does not
                // hide it again once it is shown.
                if(s.toString().length()==6){
                    submitButton.setVisibility(View.VISIBLE);
                }else if(s.toString().length()>0){
                }
            }
        });
        // The field starts non-clickable; onFinish makes it clickable when no SMS code arrived in
        // time.
        OTPEditText.setClickable(false);

        OTPEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returns true only when the request was sent; when offline, the toast shows and
                // false lets the editor apply its default Done handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(AppUtil.isOnline(OTPValidateActivity.this)){
                        sendOtp();
                        return true;
                    }else{
                        AppUtil.showToast(OTPValidateActivity.this,getString(R.string.network_error));
                    }
                }
                return false;
            }
        });
        // A touch listener draws the pressed tint by hand; returning true consumes every event, so
        // a click listener on this button would never fire.
        submitButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        ((Button) v).getBackground().setColorFilter(Color.parseColor("#A51400"), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }

                    // Validation is sent on finger-up, after the tint is cleared and the keyboard
                    // hidden; a cancelled gesture only clears the tint.
                    case MotionEvent.ACTION_UP: {
                        ((Button) v).getBackground().clearColorFilter();
                        ((Button) v).invalidate();
                        AppUtil.hideKeyboard(OTPValidateActivity.this,OTPEditText);
                        if(AppUtil.isOnline(OTPValidateActivity.this)){
                            sendOtp();
                        }else{
                            AppUtil.showToast(OTPValidateActivity.this,getString(R.string.network_error));
                        }
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL: {
                        ((Button) v).getBackground().clearColorFilter();
                        ((Button) v).invalidate();
                        break;
                    }
                }
                return true;
            }
        });
        // Registered on the shared LocalBroadcastManager; onStop removes it and onRestart adds it back.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(messageReceiver, new IntentFilter("OTPONRECEIVE")
        );
    }
    /**
     * Builds and starts a one-second-tick timer from otp_wait_time, which is the remaining time
     * after a pause, not always sixty seconds. Each tick writes the seconds label, the remaining
     * time and the bar. onFinish unlocks the field for manual entry and shows the failure title.
     */
    public void startCounter() {
        // onResume calls this again; stop the previous timer first
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(otp_wait_time, 1000) {
            // The counter is seeded from the shared status when this timer is built. Because of
            // the post-increment, starting from 0 the first two ticks both draw 0 and the third
            // draws 1.
            int progress = currentProgressBarStatus;
            @Override
            public void onTick(long millisUntilFinished) {
                //called every second; the remaining time is kept so the count resumes
                tvOtpCount.setText(millisUntilFinished/1000 + " "+getString(R.string.secs));
                otp_wait_time = millisUntilFinished;
                progressBar.setProgress(currentProgressBarStatus);
                currentProgressBarStatus = progress++;
            }

			
            @Override
            public void onFinish() {
                //no OTP arrived in time, let the user enter it manually
				OTPEditText.setClickable(true);
				tvOtpCount.setVisibility(View.GONE);
				gettingOTP.setText(getString(R.string.failed_to_get_otp));
                progressBar.setProgress(100);
            }
        }.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
               finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * sending otpToken for validating otp,and getting details based on response
     */
    private void sendOtp() {
        // Stopping the countdown keeps onFinish from switching the title to the failure text while
        // the request is in flight.
        if (timer != null) {
            timer.cancel();
        }
        otpHandled = true;
        String otpToken = OTPEditText.getText().toString();
        // Repeats the callers' connectivity check; if the device is offline at this point nothing
        // is queued, but the timer stays cancelled and otpHandled stays set.
        if(AppUtil.isOnline(OTPValidateActivity.this)){
            mRequestQueue.add(otpValidationGenerateOtpValidateOtp(otpToken));
        }
    }

    @Override
	protected void onPause() {
        // Cancelling keeps ticks from updating views while the screen is paused; otp_wait_time
        // already holds the remaining time, so onResume continues from there.
        if (timer != null) {
            timer.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(messageReceiver, new IntentFilter("OTPONRECEIVE"));
    }


	@Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onStop();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (!otpHandled) {
            startCounter();
        }

    }

    /**
     * StartSmsRetriever callbacks; both are empty, so the outcome of starting the retriever
     * changes nothing on this screen.
     */
    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {

    }

    /**
     * Builds, but does not queue, a GET that validates the code for registration. The user id
     * comes from shared preferences and is 0 when absent, and getHeaders adds the app headers. Any
     * non-null body counts as success: the sync service starts with REFRESH_CLICKED, the result is
     * RESULT_OK and the activity finishes. Errors log the HTTP status, or -2 when there is no
     * network response, and show the invalid-OTP toast.
     */
    private StringRequest otpValidationGenerateOtpValidateOtp(final String otpToken) {
        String url = "https://api.example/rest/otpValidation/validateOtp?otpToken=" + otpToken + "&serviceType=" + "REGISTRATION" + "&userId=" + CommonUtils.getSP(getApplicationContext()).getLong("USER_ID", 0);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String beginResponse) {
                String response = beginResponse;

                if (response != null) {
                    Intent intent = new Intent(getApplicationContext(),  CallAmbulanceSyncService.class);
                    intent.putExtra("REFRESH_CLICKED", true);
                    startService(intent);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(OTPValidateActivity.class.getSimpleName(), "ERROR MESSAGE=" + error.getMessage());

				int statusCode = -2;
				try {
					if(error.networkResponse != null ) {
						statusCode = error.networkResponse.statusCode;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

		   		Log.d(OTPValidateActivity.class.getSimpleName(),"Error responsecode - "+statusCode);
				AppUtil.showToast(OTPValidateActivity.this, getString(R.string.text_invalid_otp));
			}

        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        int socketTimeout = 20000;//20 seconds
        // One retry at the default multiplier of 1 doubles the timeout, so the user can wait about
        // 20 + 40 = 60 seconds before a timeout error.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        return request;
    }
}
