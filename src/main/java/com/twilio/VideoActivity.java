package com.twilio;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.twilio.video.CameraCapturer;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.RemoteAudioTrack;
import com.twilio.video.RemoteAudioTrackPublication;
import com.twilio.video.RemoteDataTrack;
import com.twilio.video.RemoteDataTrackPublication;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.RemoteVideoTrackPublication;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;
import com.twilio.video.VideoView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * The video consultation screen of an appointment, opened with its id under "appointMeetId".
 * It gets the room's access token from the tele-health server, asks for the camera and the
 * microphone, joins the room with both and shows the local and the doctor's video. The end
 * button, and leaving the screen, disconnect.
 */
public class VideoActivity extends AppCompatActivity {

    private static final int CAMERA_MIC_PERMISSION_REQUEST_CODE = 1;
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private TextView callState;
    private VideoView primaryVideoView, thumbnailVideoView;
    private String accessToken, roomName;
    private Room room;
    private LocalAudioTrack localAudioTrack;
    private LocalVideoTrack localVideoTrack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        BaseLogAnalyticsEvents.createPageEvent(this);

        TextView appointment = (TextView) findViewById(R.id.video_appointment);
        callState = (TextView) findViewById(R.id.video_call_state);
        primaryVideoView = (VideoView) findViewById(R.id.primary_video_view);
        thumbnailVideoView = (VideoView) findViewById(R.id.thumbnail_video_view);
        Button endCall = (Button) findViewById(R.id.video_end_call);

        long appointMeetId = getIntent().getLongExtra("appointMeetId", 0);
        if (appointMeetId > 0) {
            appointment.setText(getString(R.string.text_video_appointment, appointMeetId));
            callState.setText(R.string.text_video_call_connecting);
            AppVolley.getRequestQueue().add(getAccessToken(appointMeetId));
        } else {
            callState.setText(R.string.text_video_call_no_appointment);
        }

        endCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnect();
                finish();
            }
        });
    }

    /**
     * The room and the token that lets this patient join it; then the camera and microphone are
     * asked for, and the call joins once both are granted.
     */
    private StringRequest getAccessToken(final long appointmentId) {
        String url = "https://www.telehealth.example/patientWebservices/getVideoAccessToken?appointmentId=" + appointmentId;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (AppUtil.getJsonInt(jsonObject, "code") == 0) {
                        accessToken = jsonObject.getString("token");
                        roomName = jsonObject.getString("roomName");
                        if (checkPermissions()) {
                            connectToRoom();
                        } else {
                            callState.setText(R.string.text_video_call_permissions);
                            ActivityCompat.requestPermissions(VideoActivity.this, permissions, CAMERA_MIC_PERMISSION_REQUEST_CODE);
                        }
                    } else {
                        callState.setText(R.string.text_video_call_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callState.setText(R.string.text_video_call_failed);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callState.setText(R.string.text_video_call_failed);
                AppUtil.showErrorDialog(getApplicationContext(), error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        return request;
    }

    private boolean checkPermissions() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_MIC_PERMISSION_REQUEST_CODE) {
            if (checkPermissions() && accessToken != null) {
                connectToRoom();
            } else {
                callState.setText(R.string.text_video_call_permissions);
            }
        }
    }

    /**
     * The microphone and the front camera as this patient's tracks, the camera shown in the
     * thumbnail, then the room joined with both.
     */
    private void connectToRoom() {
        localAudioTrack = LocalAudioTrack.create(this, true);
        CameraCapturer cameraCapturer = new CameraCapturer(this, CameraCapturer.CameraSource.FRONT_CAMERA);
        localVideoTrack = LocalVideoTrack.create(this, true, cameraCapturer);
        localVideoTrack.addRenderer(thumbnailVideoView);
        ConnectOptions connectOptions = new ConnectOptions.Builder(accessToken)
                .roomName(roomName)
                .audioTracks(Collections.singletonList(localAudioTrack))
                .videoTracks(Collections.singletonList(localVideoTrack))
                .build();
        room = Video.connect(this, connectOptions, roomListener);
    }

    private void disconnect() {
        if (room != null) {
            room.disconnect();
            room = null;
        }
        if (localVideoTrack != null) {
            localVideoTrack.removeRenderer(thumbnailVideoView);
            localVideoTrack.release();
            localVideoTrack = null;
        }
        if (localAudioTrack != null) {
            localAudioTrack.release();
            localAudioTrack = null;
        }
    }

    @Override
    protected void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    private final Room.Listener roomListener = new Room.Listener() {
        @Override
        public void onConnected(Room room) {
            callState.setText(R.string.text_video_call_waiting);
            // The doctor may be in the room already
            for (RemoteParticipant participant : room.getRemoteParticipants()) {
                onParticipantConnected(room, participant);
            }
        }

        @Override
        public void onConnectFailure(Room room, TwilioException twilioException) {
            callState.setText(R.string.text_video_call_failed);
        }

        @Override
        public void onReconnecting(Room room, TwilioException twilioException) {
            callState.setText(R.string.text_video_call_connecting);
        }

        @Override
        public void onReconnected(Room room) {
            callState.setText(room.getRemoteParticipants().isEmpty() ? R.string.text_video_call_waiting : R.string.text_video_call_doctor_joined);
        }

        @Override
        public void onDisconnected(Room room, TwilioException twilioException) {
            VideoActivity.this.room = null;
            callState.setText(R.string.text_video_call_ended);
        }

        @Override
        public void onParticipantConnected(Room room, RemoteParticipant remoteParticipant) {
            callState.setText(R.string.text_video_call_doctor_joined);
            remoteParticipant.setListener(participantListener);
            for (RemoteVideoTrackPublication publication : remoteParticipant.getRemoteVideoTracks()) {
                if (publication.getRemoteVideoTrack() != null) {
                    publication.getRemoteVideoTrack().addRenderer(primaryVideoView);
                }
            }
        }

        @Override
        public void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant) {
            callState.setText(R.string.text_video_call_doctor_left);
        }

        @Override
        public void onRecordingStarted(Room room) {
        }

        @Override
        public void onRecordingStopped(Room room) {
        }
    };

    /** The doctor's video goes to the large view while it is subscribed. */
    private final RemoteParticipant.Listener participantListener = new RemoteParticipant.Listener() {
        @Override
        public void onVideoTrackSubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack) {
            remoteVideoTrack.addRenderer(primaryVideoView);
        }

        @Override
        public void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack) {
            remoteVideoTrack.removeRenderer(primaryVideoView);
        }

        @Override
        public void onAudioTrackPublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {
        }

        @Override
        public void onAudioTrackUnpublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {
        }

        @Override
        public void onAudioTrackSubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack) {
        }

        @Override
        public void onAudioTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, TwilioException twilioException) {
        }

        @Override
        public void onAudioTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack) {
        }

        @Override
        public void onVideoTrackPublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {
        }

        @Override
        public void onVideoTrackUnpublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {
        }

        @Override
        public void onVideoTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, TwilioException twilioException) {
        }

        @Override
        public void onDataTrackPublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication) {
        }

        @Override
        public void onDataTrackUnpublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication) {
        }

        @Override
        public void onDataTrackSubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack) {
        }

        @Override
        public void onDataTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, TwilioException twilioException) {
        }

        @Override
        public void onDataTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack) {
        }

        @Override
        public void onAudioTrackEnabled(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {
        }

        @Override
        public void onAudioTrackDisabled(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {
        }

        @Override
        public void onVideoTrackEnabled(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {
        }

        @Override
        public void onVideoTrackDisabled(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {
        }
    };
}
