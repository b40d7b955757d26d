/*
 * Shows an onboarding screen that reveals four step layouts one after another, one second apart,
 * and then offers a Next button leading to registration. The stages are a chain of CountDownTimer
 * subclasses: each stage's onFinish makes its layout visible and starts the next stage. Each new
 * timer is stored in currentTimer, so onPause can cancel whichever stage is running. onResume
 * always restarts the chain from the first stage.
 */
package com.torbedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.utils.Log;

public class GifActivity extends AppCompatActivity implements View.OnClickListener{

    LinearLayout layoutStep2;
    LinearLayout layoutStep3;
    LinearLayout layoutStep4;
    LinearLayout layoutStep5;
    Button next_button;
    /**
     * Holds the timer of the current stage. Each stage's onFinish replaces it, so this is the live
     * timer, not only the first one.
     */
    CountDownTimer currentTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif);

        BaseLogAnalyticsEvents.createPageEvent(GifActivity.this);

        layoutStep2 = (LinearLayout)findViewById(R.id.layout2);
        layoutStep3 = (LinearLayout)findViewById(R.id.layout3);
        layoutStep4 = (LinearLayout)findViewById(R.id.layout4);
        layoutStep5 = (LinearLayout)findViewById(R.id.layout5);

        next_button = (Button)findViewById(R.id.next_button);

        // Finishing before starting RegistrationActivity takes this screen off the back stack, so
        // Back does not return to the animation.
        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GifActivity.this,RegistrationActivity.class);
                finish();
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume starts again at the first stage. Layouts already revealed before a pause
        // stay visible while the sequence runs over them again.
        currentTimer = new counter1(1000, 1000).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the reference after cancel keeps a second pause without a resume from acting on
        // a timer that has already ended.
        if (currentTimer != null) {
            currentTimer.cancel();
            currentTimer = null;
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Each stage is built with 1000 ms total and 1000 ms interval, so it acts as a one-second
     * delay that ends in onFinish.
     */
    public class counter1 extends CountDownTimer {
        public counter1(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            Log.d("onTick","onTick");
        }

        @Override
        public void onFinish() {

            Log.d("onFinish","onFinish");
            layoutStep2.setVisibility(View.VISIBLE);
            // Storing the next stage in currentTimer lets onPause stop the chain between stages as
            // well as in the first one.
            currentTimer = new counter2(1000, 1000).start();

        }
    }

    public class counter2 extends CountDownTimer {

        public counter2(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            layoutStep3.setVisibility(View.VISIBLE);

            currentTimer = new counter3(1000, 1000).start();
        }
    }

    public class counter3 extends CountDownTimer {

        public counter3(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            layoutStep4.setVisibility(View.VISIBLE);

            currentTimer = new counter4(1000, 1000).start();

        }
    }


    public class counter4 extends CountDownTimer {

        public counter4(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The last stage starts no further timer, so the chain stops with step 5 and the Next
            // button visible.
            layoutStep5.setVisibility(View.VISIBLE);
            next_button.setVisibility(View.VISIBLE);
        }
    }
}
