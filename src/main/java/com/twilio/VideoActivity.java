package com.twilio;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.activity.R;

/**
 * The video consultation screen of an appointment, opened with its id under "appointMeetId".
 * It shows the appointment and the state of the call; the end button closes the screen.
 */
public class VideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        BaseLogAnalyticsEvents.createPageEvent(this);

        TextView appointment = (TextView) findViewById(R.id.video_appointment);
        TextView callState = (TextView) findViewById(R.id.video_call_state);
        Button endCall = (Button) findViewById(R.id.video_end_call);

        long appointMeetId = getIntent().getLongExtra("appointMeetId", 0);
        if (appointMeetId > 0) {
            appointment.setText(getString(R.string.text_video_appointment, appointMeetId));
            callState.setText(R.string.text_video_call_waiting);
        } else {
            callState.setText(R.string.text_video_call_no_appointment);
        }

        endCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
