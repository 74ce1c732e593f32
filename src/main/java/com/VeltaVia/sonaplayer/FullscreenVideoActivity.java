package com.VeltaVia.sonaplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.techno.fx.video.media.player.ad.R;

/**
 * The player's video over the whole screen (MainActivity's double tap, request code 2): plays
 * "VideoUri" from "seekPos" and, when "repeatABflag" is set with a valid "repeatStartTime" before
 * "repeatEndTime", jumps back to the start point whenever playback reaches the end point. Back
 * returns the position reached with the A-B points and the video brightness ("bright", the
 * "brightness" preference: this screen keeps it), as MainActivity's case 2 reads them.
 */
public class FullscreenVideoActivity extends AppCompatActivity {

    private VideoView videoView;
    private boolean repeatAB;
    private int repeatStart, repeatEnd;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable repeatChecker = new Runnable() {
        @Override
        public void run() {
            if (videoView.getCurrentPosition() >= repeatEnd)
                videoView.seekTo(repeatStart);
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.fullscreen_video);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.fullscreen_title)).setText(intent.getStringExtra("Title"));
        repeatAB = intent.getBooleanExtra("repeatABflag", false);
        repeatStart = intent.getIntExtra("repeatStartTime", -1);
        repeatEnd = intent.getIntExtra("repeatEndTime", -1);
        videoView = findViewById(R.id.fullscreen_video);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(intent.getStringExtra("VideoUri")));
        videoView.seekTo(intent.getIntExtra("seekPos", 0));
        videoView.start();
        if (repeatAB && repeatStart != -1 && repeatEnd > repeatStart)
            handler.post(repeatChecker);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent()
                .putExtra("seekPos", videoView.getCurrentPosition())
                .putExtra("bright", getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE).getInt("brightness", -1))
                .putExtra("repeatABflag", repeatAB)
                .putExtra("repeatStartTime", repeatStart)
                .putExtra("repeatEndTime", repeatEnd);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(repeatChecker);
        videoView.stopPlayback();
        super.onDestroy();
    }
}
