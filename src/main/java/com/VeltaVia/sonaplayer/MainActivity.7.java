package com.VeltaVia.sonaplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import com.cleveroad.androidmanimation.LoadingAnimationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.techno.fx.video.media.player.ad.R;
import java.util.Objects;

@SuppressLint({"SetTextI18n", "ApplySharedPref", "ClickableViewAccessibility", "InflateParams"})
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Visualizer.OnDataCaptureListener,
        FontChooserFragment.PlayerEventListener, InfoDialogFragment.MediaInfoListener,
        PlaybackQueue.ServiceBindingListener {
    static AudioManager audioManager;
    public static Uri videoUri;
    public static String currentArtist;
    private static int originalVideoWidth;
    private static int originalVideoHeight;
    private static int volumeLevel = 0;
    static int equalizerIndex = 0;
    public static boolean isShuffleMode = false;
    private static boolean isVideoPlaying = false;
    public static int savedVideoPosition = 0;
    public static boolean areEffectsEnabled = false;
    public static boolean fullscreenPending = false;
    private static boolean isInterstitialLoaded = false;
    private static boolean newPlaylist = false;
    public static boolean autoPlay = true;
    static Equalizer equalizer = null;
    private static boolean fadeInFadeOutEnabled = true;
    private static int bassStrength = 0;
    private static int scaleHeight = 0;
    private static boolean effectsEnabled = false;
    private static int deltaWidth = 0;
    private static int deltaHeight = 0;
    public static int currentPosition = 0;
    private static int brightness = -1;
    private static int transitionType = 6;
    private SeekBar seekBar;
    private ServiceResultReceiver resultReceiver;
    private SeekBar volumeSeekBar;
    private SeekBar bassSeekBar;
    private LoadingAnimationView loadingView;
    private TextSwitcher titleSwitcher;
    private TextSwitcher volumeLabelSwitcher;
    private TextSwitcher albumSwitcher2;
    private ScaleGestureDetector scaleDetector;
    private TextSwitcher artistSwitcher;
    private ImageButton playPauseButton2;
    private TextView durationView;
    private TextView elapsedTimeView;
    private CustomVideoView videoView;
    private ConstraintLayout videoContainer;
    private SharedPreferences prefs;
    private TextView pointATime;
    private TextView pointBTime;
    private MediaControllerCompat mediaController = null;
    boolean autoPlayEnabled2 = true;
    private Handler seekHandler;
    private Handler idleHandler;
    private Handler updateHandler;
    private int maxVolume;
    private int repeatMode;
    private boolean abRepeatSet;
    private int abStartPos;
    private int abEndPos;
    private String[] volumeLabels;
    private String[] currentLabels;
    ConstraintLayout rootLayout;
    private boolean isMuted;
    private SeekBar trackSeekBar;
    private boolean launchedFullscreen;
    private float leftGain;
    private float rightGain;
    private float minScale;
    private Handler fadeHandler;
    Runnable seekUpdater;
    final Runnable fadeRunnable;
    private Runnable hideControlsTask;

    // Wires up the video view's completion, touch, play/pause and prepared callbacks, and the
    // volume, brightness and track seek bars, with their gesture and preference handling.
    private void setupPlayerListeners() {
        scaleDetector = new ScaleGestureDetector(videoView.getContext(), new ScaleListener());

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                Log.d("VideoViewOnCompletion", "onCompletion: Invoked");

                isShuffleMode = true;
                newPlaylist = true;
                seekHandler.removeCallbacks(seekUpdater);
                // Looper.myLooper() is null on a thread without a looper, and requireNonNull turns
                // that into an immediate NullPointerException.
                resultReceiver = new MainActivity.ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                refreshAudioEffects();
                SharedPreferences.Editor editor = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE).edit();
                // The stored "currentPosition" is zeroed once the video finishes.
                editor.putLong("currentPosition", 0);
                editor.commit();
                playPauseButton2.setImageResource(R.drawable.btn_play);

                autoPlayEnabled2 = false;
                // repeatMode 1 reloads the same URI, which fires onPrepared again. That resets the
                // seek bar and starts playback when areEffectsEnabled is set.
                if (repeatMode == 1) {
                    isShuffleMode = true;
                    videoView.setVideoURI(videoUri);
                    playPauseButton2.setImageResource(R.drawable.btn_pause);
                    autoPlayEnabled2 = true;
                    // This restarts the updater that was removed at the top of this callback.
                    seekHandler.postDelayed(seekUpdater, 0);
                } else if (repeatMode == 2) {
                    mediaController.getTransportControls().skipToNext();
                }
            }
        });

        // Runs when a touch is held long enough without being released
        final Runnable longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // This clears every pending callback on idleHandler, not just this runnable.
                idleHandler.removeCallbacksAndMessages(null);
                if (isInterstitialLoaded) {
                    if (!effectsEnabled) toggleFitWidth();
                }
                isInterstitialLoaded = false;
            }
        };

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The scale detector sees every event, including the ones that return early below.
                scaleDetector.onTouchEvent(motionEvent);

                // Tap handling works as a small state machine. ACTION_DOWN arms a 500 ms
                // long-press timer and sets isInterstitialLoaded, and an ACTION_UP that arrives
                // while that flag is still set counts as a tap. Every event is consumed, so the
                // view never gets clicks of its own.
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {

                    if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                        return true;
                    } else {
                        Log.d("OnTouchUp", "ACTION_UP");

                        // The first tap sets fullscreenPending and shows a hint, and a second tap
                        // within the 3000 ms window launches fullscreen. A long press clears
                        // isInterstitialLoaded first, so its ACTION_UP falls through here without
                        // counting as a tap.
                        if (isInterstitialLoaded) {
                            isInterstitialLoaded = false;
                            idleHandler.removeCallbacks(longPressRunnable);

                            if (fullscreenPending) {
                                launchedFullscreen = true;
                                // The position is captured before the launch so the fullscreen
                                // activity can start there. The A-B points go with it and are -1
                                // when unset.
                                savedVideoPosition = videoView.getCurrentPosition();
                                Intent intent = new Intent(MainActivity.this, FullscreenVideoActivity.class);
                                intent.putExtra("VideoUri", videoUri.toString());
                                intent.putExtra("Title", currentArtist);
                                intent.putExtra("seekPos", savedVideoPosition);
                                intent.putExtra("repeatABflag", abRepeatSet);
                                intent.putExtra("repeatStartTime", abStartPos);
                                intent.putExtra("repeatEndTime", abEndPos);
                                // Request code 2 identifies this launch when its result comes
                                // back.
                                startActivityForResult(intent, 2);
                                ActivityTransitions.applyTransition(MainActivity.this, transitionType);
                                fullscreenPending = false;
                                return true;
                            } else {
                                fullscreenPending = true;
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "Tap again to Fullscreen", Snackbar.LENGTH_SHORT);
                                SnackbarHelper.applyTheme(getApplicationContext(), snackbar);
                                snackbar.show();
                                new Handler(Objects.requireNonNull(Looper.myLooper())).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fullscreenPending = false;
                                    }
                                }, 3000);
                            }
                        }
                    }
                } else {
                    Log.d("OnTouchDown", "ACTION_DOWN");
                    // While effectsEnabled is set no timer is armed, so neither taps nor long
                    // presses are recognized.
                    if (!effectsEnabled) {
                        isInterstitialLoaded = true;
                        idleHandler.postDelayed(longPressRunnable, 500);
                    }
                }
                return true;
            }
        });

        videoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
            @Override
            public void onPlayPause() {
                if (areEffectsEnabled) {
                    autoPlay = false;

                    // The track seek bar replaces seekBar the first time playback resumes here.
                    if (trackSeekBar.getVisibility() != View.VISIBLE) {
                        seekBar.setVisibility(View.GONE);
                        seekBar.setEnabled(false);
                        trackSeekBar.setVisibility(View.VISIBLE);
                        trackSeekBar.setEnabled(true);
                    }

                    playPauseButton2.setImageResource(R.drawable.btn_pause);
                    autoPlayEnabled2 = true;
                    isMuted = false;
                    newPlaylist = false;
                    // This syncs the bar with the real stream volume, which may have changed
                    // elsewhere.
                    volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    // The updater resumes after 1 s, and the controls fade after 2 s.
                    seekHandler.postDelayed(seekUpdater, 1000);
                    fadeHandler.postDelayed(fadeRunnable, 2000);
                }
            }

            @Override
            public void onPause() {
                System.out.println("PauseVideoView!");

                // While isVideoPlaying is set, pausing only records the position. Otherwise the
                // branch below runs, unless mediaController is null or fullscreen was launched.
                if (isVideoPlaying) {
                    savedVideoPosition = videoView.getCurrentPosition();
                    isVideoPlaying = false;
                } else {
                    if (mediaController != null && !launchedFullscreen) {

                        // Store the current screen brightness, then switch to the saved brightness level
                        if (Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(MainActivity.this)) {
                            // This falls back to 0 when the setting is missing.
                            brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("brightness", brightness);
                            editor.commit();

                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, currentPosition);
                        }

                        refreshAudioEffects();
                        resultReceiver = new MainActivity.ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                        mediaController.getTransportControls().play();
                        // The position passed is where the video stopped.
                        mediaController.getTransportControls().seekTo(videoView.getCurrentPosition());
                        mediaController.sendCommand("TempoX", null, resultReceiver);
                        isMuted = false;
                        autoPlay = true;
                    }
                }
                // This runs on every path, so the updater never keeps ticking after a pause.
                seekHandler.removeCallbacks(seekUpdater);
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {

                // The current stream volume is captured only when fading is on. Otherwise
                // maxVolume keeps its previous value.
                if (fadeInFadeOutEnabled) maxVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                Log.d("TargetVol", "onPrepared:TargetVolumeSet : " + maxVolume);
                originalVideoHeight = videoView.getHeight();
                originalVideoWidth = videoView.getWidth();
                Log.d("VideoOriginalDimens", "originalHeight:" + originalVideoHeight + " OriginalWidth: " + originalVideoWidth);
                Log.d("VideoDeltaDimens", "DeltaHeight:" + deltaHeight + " DeltaWidth: " + deltaWidth);
                int duration = mp.getDuration();
                int videoDuration = videoView.getDuration();
                Log.d("onpreparedDuratn", String.format("onPrepared: duration=%d, videoDuration=%d", duration, videoDuration));

                if (areEffectsEnabled) mediaController.getTransportControls().stop();

                // The duration and the seek bar share one unit, milliseconds, which seekTo also
                // uses. secondsDuration below holds milliseconds too.
                trackSeekBar.setMax(videoDuration);

                // Effects are attached only when no equalizer exists yet, so preparing again keeps
                // the current one.
                if (equalizer == null) applyAudioEffects(equalizerIndex, mp.getAudioSessionId(), mp);

                mp.setVolume(leftGain, rightGain);

                // setPlaybackParams needs API 23, and a speed of exactly 1.0 skips the call.
                if (Build.VERSION.SDK_INT >= 23 && minScale != 1.0f) {
                    mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(minScale));
                }

                int secondsDuration = videoDuration;
                durationView.setText(formatDuration(secondsDuration));

                trackSeekBar.setProgress(0);
                seekHandler.postDelayed(seekUpdater, 0);

                // Resizing applies only when both deltas are nonzero. For example, a 1080x600 view
                // with deltas 120 and 80 becomes 1200x680.
                if (deltaWidth != 0 && deltaHeight != 0) {
                    ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
                    videoView.setVideoDimensions(originalVideoWidth + deltaWidth, originalVideoHeight + deltaHeight);
                    params.width = originalVideoWidth + deltaWidth;
                    params.height = originalVideoHeight + deltaHeight;

                    ConstraintSet set = new ConstraintSet();
                    set.clone(rootLayout);
                    // Sides 1 to 4 are ConstraintSet LEFT, RIGHT, TOP and BOTTOM. Pinning all four
                    // with zero margin centers the resized container in rootLayout.
                    set.connect(videoContainer.getId(), 1, rootLayout.getId(), 1, 0);
                    set.connect(videoContainer.getId(), 2, rootLayout.getId(), 2, 0);
                    set.connect(videoContainer.getId(), 3, rootLayout.getId(), 3, 0);
                    set.connect(videoContainer.getId(), 4, rootLayout.getId(), 4, 0);
                    set.applyTo(rootLayout);
                    Log.e("onPrepareScale", "scale=, w=" + bassStrength + ", h=" + scaleHeight);
                }

                if (areEffectsEnabled) {
                    if (fadeInFadeOutEnabled) {
                        // Playback starts at stream volume 1. The level captured earlier is kept
                        // in maxVolume.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
                        videoView.setFocusable(true);
                        videoView.start();

                        updateHandler.postDelayed(hideControlsTask, 0);
                    } else {
                        videoView.setFocusable(true);
                        videoView.start();
                    }
                }
            }
        });

        trackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar trackSeekBar, int i, boolean b) {
                if (videoView != null) {
                    // Only user drags update savedVideoPosition. Progress set by seekUpdater
                    // leaves it alone.
                    if (b) {
                        savedVideoPosition = i;
                        elapsedTimeView.setText(formatDuration(i));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar trackSeekBar) {

                // Any drag cancels A-B repeat and resets both points to -1.
                if (abRepeatSet) {
                    abRepeatSet = false;
                    pointATime.setText("00:00");
                    abStartPos = -1;
                    pointBTime.setText("00:00");
                    abEndPos = -1;
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "  RepeatA-B Reset  ", Snackbar.LENGTH_SHORT);
                    SnackbarHelper.applyTheme(getApplicationContext(), snackbar);
                    snackbar.show();

                }

                elapsedTimeView.setScaleX(1.1f);
                elapsedTimeView.setScaleY(1.1f);
                // The updater is stopped so it cannot move the thumb mid-drag. onStopTrackingTouch
                // restarts it after the seek.
                seekHandler.removeCallbacks(seekUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar trackSeekBar) {
                elapsedTimeView.setScaleX(1f);
                elapsedTimeView.setScaleY(1f);
                videoView.seekTo(savedVideoPosition);
                seekHandler.postDelayed(seekUpdater, 0);
            }
        });

        prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
        // A value of -1 means no cap has been stored, and the bar keeps its layout maximum.
        int maxVal = prefs.getInt("maxbright", -1);
        if (maxVal != -1) {
            bassSeekBar.setMax(maxVal);
            Log.d("MaxSavedBrightness", "initVideoView: MaxBrightnessSet: " + maxVal);
        }

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // 15 is only a fallback maximum for when audioManager is null.
        volumeSeekBar.setMax(audioManager != null ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 15);

        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The bar starts at the system brightness, or 0 if the setting is missing.
        bassSeekBar.setProgress(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                // Multiplying before dividing keeps the integer result useful: with i = 7 and a
                // maximum of 15, 700 / 15 gives "46%", while 7 / 15 * 100 would give 0.
                currentLabels[0] = (i * 100) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + "%";
                volumeLabelSwitcher.setCurrentText(volumeLabels[0]);
                albumSwitcher2.setCurrentText(currentLabels[0]);

                prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // "PlayVol" is written on every change, while "volLevel" below is written only
                // once the drag ends.
                editor.putInt("PlayVol", i);
                editor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                volumeSeekBar.setAlpha(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("volLevel", volumeLevel);
                editor.commit();

                fadeHandler.postDelayed(fadeRunnable, 2000);
            }
        });

        bassSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                try {
                    // Only drags by the user change system brightness, and only while
                    // areEffectsEnabled is set.
                    if (b && areEffectsEnabled) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            // Without the write-settings grant nothing is written or stored, and
                            // only the hint is shown.
                            if (!Settings.System.canWrite(MainActivity.this)) {

                                Snackbar snackbar = Snackbar.make((findViewById(R.id.snackbarLayout)), "Grant Permission", Snackbar.LENGTH_SHORT);
                                SnackbarHelper.applyTheme(getApplicationContext(), snackbar);
                                snackbar.show();
                                return;
                            }
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, i);

                            brightness = i;
                            Log.d("VideoBrightness", "onProgressChanged: " + i);

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("brightness", brightness);
                            editor.commit();
                        } else {
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, i);

                            brightness = i;

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("brightness", brightness);
                            editor.commit();
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // The system rejected this brightness value: lower the maximum and remember it
                    bassSeekBar.setMax(i - 1);
                    Log.e("MaxNewBrightness", "onProgressChanged: MaxBrightnessChanged" + (i - 1));
                    SharedPreferences.Editor editor = prefs.edit();
                    // The lowered cap is stored as "maxbright" so it is reapplied when listeners
                    // are set up again. For example, if 256 is rejected the maximum becomes 255.
                    editor.putInt("maxbright", i - 1);
                    editor.commit();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // On API 23 and up, the permission dialog appears as soon as a drag starts, before
                // any value is written.
                if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(MainActivity.this)) {

                    showBrightnessPermissionDialog();
                }
                bassSeekBar.setAlpha(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                fadeHandler.postDelayed(fadeRunnable, 2000);
            }
        });
    }
}
