package com.torbedex.community.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.torbedex.activity.R;

/**
 * Plays the YouTube video whose id comes in the "video_id" extra, in its embedded player.
 */
public class YoutubePlayerActivity extends AppCompatActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        webView = findViewById(R.id.youtube_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        String videoId = getIntent().getStringExtra("video_id");
        if (videoId == null || videoId.isEmpty()) {
            finish();
            return;
        }
        webView.loadUrl("https://www.youtube.com/embed/" + videoId + "?autoplay=1");
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
