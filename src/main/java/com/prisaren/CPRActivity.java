/*
 * Walks the user through seven CPR steps in a looping pager and reads each step's text aloud with
 * TextToSpeech as pages change. The Ready button becomes visible only on the last step; pressing
 * it runs a short spoken count, then opens CounterActivity. initListeners creates the speech
 * engine before the pager is wired up, because setPageCount schedules speech that dereferences it.
 * Speech is stopped in onStop and the engine is shut down in onDestroy.
 */
package com.prisaren;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.asksira.loopingviewpager.LoopingViewPager;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.prisaren.adaptor.StepsViewPageAdapter;
import com.prisaren.model.StepsVO;
import com.torbedex.activity.R;
import com.rd.PageIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class CPRActivity extends AppCompatActivity {

    private Button btnReady;

    private LoopingViewPager viewPager;
    private TextToSpeech tts;

    private StepsViewPageAdapter adapter;
    private PageIndicatorView indicatorView;
    private ArrayList<StepsVO> stepsVOS = new ArrayList<>();
    /**
     * Number spoken during the ready countdown; it is set back to 0 after each countdown so the
     * next press starts again at 1.
     */
    private int count = 0;

    private TextView tvCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crp_layout);
        BaseLogAnalyticsEvents.createPageEvent(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("CPR");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CPRActivity.this.finish();
            }
        });

        // Must run before setPageCount below, whose delayed runnable and page listener call
        // tts.speak and would hit a null field otherwise.
        initListeners();


        stepsVOS.add(new StepsVO(getResources().getString(R.string.cpr_1), R.drawable.cpr_1));
        stepsVOS.add(new StepsVO(getResources().getString(R.string.cpr_2), R.drawable.cpr_2));
        stepsVOS.add(new StepsVO(getResources().getString(R.string.cpr_3), R.drawable.cpr_3));
        stepsVOS.add(new StepsVO(getResources().getString(R.string.cpr_4), R.drawable.cpr_4));
        stepsVOS.add(new StepsVO(getResources().getString(R.string.cpr_5), R.drawable.cpr_5));
        stepsVOS.add(new StepsVO(getResources().getString(R.string.cpr_6), R.drawable.cpr_6));
        stepsVOS.add(new StepsVO(getResources().getString(R.string.cpr_7), R.drawable.cpr_7));

        tvCount = findViewById(R.id.tvCount);

        btnReady = findViewById(R.id.cprReady);
        viewPager = findViewById(R.id.viewpagerCPR);
        indicatorView = findViewById(R.id.indicatorCPR);

        // Seven steps were just added, so this branch runs; the guard only protects the pager
        // setup from an empty list.
        if (stepsVOS.size() > 0) {
            adapter = new StepsViewPageAdapter(this, stepsVOS, true);
            if (viewPager != null) {
                viewPager.setAdapter(adapter);
            }
            // The step list is passed along with the first step's id, which getName returns
            // unchanged when it contains no '?' or path separator.
            setPageCount(stepsVOS, getName(String.valueOf(stepsVOS.get(0).getId())));
        }

        btnReady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button stops a second countdown from starting while one is
                // running; the delayed runnable in onFinish enables it again.
                btnReady.setEnabled(false);
                startCountDownTimer();
            }
        });
    }


    private void startCountDownTimer() {
        // Counts over 3000 ms with a 1000 ms interval, so each tick adds one to count and the user
        // hears a rising 1, 2, ... before Ready; QUEUE_FLUSH cuts off any number still being
        // spoken.
        CountDownTimer timer = new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {
                count = count + 1;
                tvCount.setVisibility(View.VISIBLE);
                tvCount.setText(count + "");
                String msg = count + "";
                tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null);


            }

            public void onFinish() {
                tvCount.setText("Ready");
                tts.speak("Ready", TextToSpeech.QUEUE_FLUSH, null);
                // Waiting 500 ms leaves "Ready" on screen briefly before the view is hidden, count
                // is cleared and the counter screen opens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvCount.setVisibility(View.GONE);
                        btnReady.setEnabled(true);
                        count = 0;
                        Intent intent = new Intent(CPRActivity.this, CounterActivity.class);
                        startActivity(intent);
                    }
                }, 500);


            }

        };
        timer.start();
    }


    /**
     * Sizes the dot indicator from the pager, mirrors scroll progress onto it, and speaks each
     * newly selected step.
     */
    private void setPageCount(ArrayList<StepsVO> permittedRequests, final String currentImgId) {
        if (indicatorView != null) {
            indicatorView.setCount(viewPager.getIndicatorCount());
        }
        viewPager.setIndicatorPageChangeListener(new LoopingViewPager.IndicatorPageChangeListener() {
            @Override
            public void onIndicatorProgress(int selectingPosition, float progress) {
                if (indicatorView != null) {
                    indicatorView.setProgress(selectingPosition, progress);
                }

            }

            @Override
            public void onIndicatorPageChange(int newIndicatorPosition) {
                // The last step has index size - 1 (6 for seven steps), so Ready shows only there;
                // INVISIBLE keeps its layout space so the page does not shift.
                if (newIndicatorPosition + 1 == stepsVOS.size()) {
                    btnReady.setVisibility(View.VISIBLE);
                } else {
                    btnReady.setVisibility(View.INVISIBLE);
                }
                // newIndicatorPosition is used directly as an index into stepsVOS, so it must lie
                // between 0 and size - 1.
                tts.speak(stepsVOS.get(newIndicatorPosition).getDescription(), TextToSpeech.QUEUE_FLUSH, null);

            }
        });


        final View.OnClickListener libraryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Integer position = Integer.valueOf(((Button) v).getText().toString());

                viewPager.setCurrentItem(adapter.isInfinite() ? position : position - 1);
            }
        };

        // Reads the first step aloud once, 500 ms after setup, while later pages are read by the
        // page-change listener above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tts.speak(stepsVOS.get(0).getDescription(), TextToSpeech.QUEUE_FLUSH, null);

            }
        }, 500);
    }

    /**
     * Returns the last path segment with any query removed, e.g. "a/b.png?v=2" becomes "a/b.png"
     * and then "b.png"; null or empty input gives "".
     */
    public static String getName(String filename) {

        if (filename == null || filename.length() == 0) {
            return "";
        }
        // Strip any query string, then the directory part.
        int lastIndex = filename.lastIndexOf('?');
        // Only a '?' after the first character is treated as a query start, so a string beginning
        // with '?' keeps it.
        if (lastIndex > 0) {
            filename = filename.substring(0, lastIndex);
        }
        lastIndex = filename.lastIndexOf(File.separatorChar);
        if (lastIndex >= 0) {
            filename = filename.substring(lastIndex + 1);
        }
        return filename;
    }

    private void initListeners() {
        // The engine initialises asynchronously; English and a slower 0.75 speech rate are applied
        // only if initialisation did not report ERROR.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.ENGLISH);
                    tts.setSpeechRate(0.75f);

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops speech in progress when the screen leaves view, so step text is not read over
        // other screens.
        if (tts != null) {
            tts.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the speech engine before the activity is torn down; the engine is not reused
        // afterwards.
        if (tts != null) {
            tts.shutdown();
        }
        super.onDestroy();
    }
}
