/*
 * Runs a spoken compression counter: an 18-second CountDownTimer ticks every 600 ms, and each tick
 * raises count, speaks it and shows it while a circular bar shows the whole seconds left. A
 * TimerStatus value (STOPPED, STARTED, PAUSE) decides what the start/stop button does, and reset
 * starts a fresh 18-second run. The first run starts itself 500 ms after creation. When a run
 * finishes, the status is set to STOPPED and startStop is called, so a new run begins at once;
 * this repeats until back navigation or destruction cancels the timer.
 */
package com.prisaren;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.activity.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CounterActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView textViewTime;
    private ProgressBar progressBarCircle;
    private ImageView imageViewReset;
    private ImageView imageViewStartStop;
    private CountDownTimer countDownTimer;
    /**
     * Length of the run to start next; timeCountInMilliSecondsPause holds the milliseconds left at
     * the latest tick and becomes this value on resume.
     */
    private long timeCountInMilliSeconds = 18 *1000;
    private long timeCountInMilliSecondsPause = 18 *1000;

    TextToSpeech tts;

    private enum TimerStatus {
        STARTED,
        PAUSE,
        STOPPED,
    }

    /**
     * Starting as STOPPED makes the first startStop call begin a full run.
     */
    private TimerStatus timerStatus = TimerStatus.STOPPED;

    /**
     * Spoken compression number; pausing keeps it, while reset and the end of a run set it back to
     * 0.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.counter_for_cpr);
        BaseLogAnalyticsEvents.createPageEvent(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("CPR Counter");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CounterActivity.this.onBackPressed();
            }
        });

        initViews();
        initListeners();

        // Starts counting automatically half a second after the screen is built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startStop();
            }
        }, 500);
    }

    private void initViews() {
        progressBarCircle = (ProgressBar) findViewById(R.id.progressBarCircle);
        textViewTime = (TextView) findViewById(R.id.textViewTime);
        imageViewReset = (ImageView) findViewById(R.id.imageViewReset);
        imageViewStartStop = (ImageView) findViewById(R.id.imageViewStartStop);
    }

    private void initListeners() {
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.ENGLISH);
                    // Speech is set to 1.25, faster than normal, since a new number is spoken
                    // every 600 ms and QUEUE_FLUSH cuts off unfinished ones.
                    tts.setSpeechRate(1.25f);

                }
            }
        });
        imageViewReset.setOnClickListener(this);
        imageViewStartStop.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.imageViewReset) {
            reset();
        } else if (i == R.id.imageViewStartStop) {
            startStop();
        }
    }

    /**
     * Whatever the current state, this restarts from 18 s with count at 0 and the pause icon,
     * cancelling the running timer first so only one timer ticks.
     */
    private void reset() {
        count = 0;
        timerStatus = TimerStatus.STARTED;
        timeCountInMilliSeconds = 18 * 1000;
        imageViewStartStop.setImageResource(R.drawable.ic_pause);
        stopCountDownTimer();
        startCountDownTimer();
    }

    /**
     * STOPPED starts a full run, STARTED pauses, and PAUSE resumes from the saved remaining time.
     */
    private void startStop() {
        if (timerStatus == TimerStatus.STOPPED) {

            setTimerValues();
            setProgressBarValues();
            imageViewReset.setVisibility(View.VISIBLE);
            imageViewStartStop.setImageResource(R.drawable.ic_pause);

            timerStatus = TimerStatus.STARTED;
            startCountDownTimer();

        } else if (timerStatus == TimerStatus.STARTED) {
            timerStatus = TimerStatus.PAUSE;
            imageViewStartStop.setImageResource(R.drawable.ic_play_circle);

            stopCountDownTimer();

        } else if (timerStatus == TimerStatus.PAUSE) {
            // Resuming uses the milliseconds left at the last tick, e.g. a pause at 9000 ms left
            // starts a 9-second timer, and count continues from its current value.
            timeCountInMilliSeconds = timeCountInMilliSecondsPause;
            timerStatus = TimerStatus.STARTED;

            imageViewStartStop.setImageResource(R.drawable.ic_pause);

            startCountDownTimer();

        } else {
            imageViewReset.setVisibility(View.GONE);
            imageViewStartStop.setImageResource(R.drawable.ic_play_circle);

            timerStatus = TimerStatus.STOPPED;
            stopCountDownTimer();
        }
    }

    private void setTimerValues() {
        timeCountInMilliSeconds = 18 * 1000;
    }

    private void startCountDownTimer() {

        // With an 18000 ms span and a 600 ms interval, a full run gives about 30 ticks, so the
        // spoken count reaches about 30.
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 600) {

            public void onTick(long millisUntilFinished) {
                count = count + 1;
                String tmp =  hmsTimeFormatter(millisUntilFinished).trim();
                String msg = count+"";
                tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
                // Saves the remaining time on every tick so a pause can resume from it.
                timeCountInMilliSecondsPause = millisUntilFinished;
                textViewTime.setText(msg);
                // The bar shows whole seconds left, e.g. 12400 ms gives 12, against a maximum of
                // 18 for a full run.
                progressBarCircle.setProgress((int) (millisUntilFinished/1000));
            }

            public void onFinish() {

                    int tmp = Integer.parseInt(hmsTimeFormatter(timeCountInMilliSeconds).trim());
                    textViewTime.setText(count+"");
                    // timeCountInMilliSeconds may still hold a resumed shorter span here; the
                    // startStop call below resets it to 18000 and sizes the bar again.
                    setProgressBarValues();
                    imageViewReset.setVisibility(View.GONE);
                    imageViewStartStop.setImageResource(R.drawable.ic_play_circle);
                    // Setting STOPPED before calling startStop makes that call start a new full
                    // run instead of pausing.
                    timerStatus = TimerStatus.STOPPED;
                    count = 0;
                    startStop();

                }

        }.start();

    }

    /**
     * Nothing is cancelled before the first run, because countDownTimer is only assigned in
     * startCountDownTimer.
     */
    private void stopCountDownTimer() {
        // The timer only exists once it has been started
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void setProgressBarValues() {
        // The cast applies to the long before the division, so 18000 gives a maximum of 18.
        progressBarCircle.setMax((int) timeCountInMilliSeconds / 1000);
        progressBarCircle.setProgress((int) timeCountInMilliSeconds / 1000);
    }

    /**
     * Returns the seconds within the current minute padded to width 2, e.g. 18000 gives "18" and
     * 5000 gives " 5", which is why callers trim it.
     */
    private String hmsTimeFormatter(long milliSeconds) {

        String hms = String.format("%2d",
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds))
        );

        return hms;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopCountDownTimer();
        if (tts != null) {
            tts.stop();
        }
        CounterActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps a pending tick or the restarting onFinish from touching views
        // after destruction; the speech engine is stopped and released.
        super.onDestroy();
        stopCountDownTimer();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

}
