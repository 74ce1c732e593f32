package com.VeltaVia.sonaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The player's video surface. It tells its PlayPauseListener when playback starts or pauses, and
 * setVideoSize sets the size the video is drawn at (zoom and fit modes).
 */
public class CustomVideoView extends VideoView {

    public interface PlayPauseListener {
        void onPlayPause();

        void onPause();
    }

    private PlayPauseListener playPauseListener;
    private int videoWidth;
    private int videoHeight;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        playPauseListener = listener;
    }

    /** Draws the video at width x height pixels from the next layout on. */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        getHolder().setFixedSize(width, height);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth > 0 && videoHeight > 0)
            setMeasuredDimension(videoWidth, videoHeight);
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void start() {
        super.start();
        if (playPauseListener != null)
            playPauseListener.onPlayPause();
    }

    @Override
    public void pause() {
        super.pause();
        if (playPauseListener != null)
            playPauseListener.onPause();
    }
}
