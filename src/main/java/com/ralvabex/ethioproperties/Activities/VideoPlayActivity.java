/*
 * Plays one video through ScalableVideoView, scaled to fit inside the view. Playback starts as
 * soon as the player reports it is prepared and is stopped when the activity is destroyed.
 */
package com.ralvabex.ethioproperties.Activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralvabex.ethioproperties.R;
import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.IOException;

/**
 * Plays the video whose link comes in the "url" extra, fitted to the screen.
 */
public class VideoPlayActivity extends AppCompatActivity {
    ScalableVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        videoView = findViewById(R.id.video_view);
        // A source that cannot be opened is only logged, which leaves an empty player on screen.
        try {
            videoView.setDataSource(this, Uri.parse(getIntent().getStringExtra("url")));
            videoView.setScalableType(ScalableType.FIT_CENTER);
            // Preparing asynchronously keeps the main thread free while the source loads. Playback
            // therefore waits for the prepared callback.
            videoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopped only while playing, so a video that never got prepared is left alone.
        if (videoView.isPlaying()) {
            videoView.stop();
        }
        super.onDestroy();
    }
}
