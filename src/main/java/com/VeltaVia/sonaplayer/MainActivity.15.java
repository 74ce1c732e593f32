package com.VeltaVia.sonaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.cleveroad.androidmanimation.LoadingAnimationView;
import com.google.android.material.navigation.NavigationView;
import java.util.List;
import java.util.Objects;

@SuppressLint({"SetTextI18n", "ApplySharedPref", "ClickableViewAccessibility", "InflateParams"})
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        Visualizer.OnDataCaptureListener, ActionDialog.ActionListener, InfoDialogFragment.PlaybackListener, ChildrenAdapter.ChildrenListener {
    //all Variables for the class
    public static Uri videoUri;
    public static String currentArtist;
    public static boolean isShuffleMode = false;
    public static boolean areEffectsEnabled = false;
    public static boolean autoPlay = true;
    public static int currentPosition = 0;
    private static boolean albumRefreshPending = false;
    private static boolean autoPlayFlag = false;
    private static boolean effectsEnabled = false;
    Animation fadeInAnimation2, fadeOutAnimation2;
    private static boolean isFirstLaunch = true;
    private static int lastTabIndex = 0;
    boolean autoPlayEnabled2 = true;
    private MediaControllerCompat mediaController = null;
    private static int duration; // In seconds
    private static Bitmap albumArtBitmap;
    private ImageButton playPauseButton2;
    private ServiceResultReceiver resultReceiver;
    private LoadingAnimationView loadingView;
    private android.os.Handler seekHandler, infoHandler, artHandler, equalizerHandler, albumHandler, albumHideHandler, dismissHandler;
    private TextView durationView, titleView;
    private SeekBar seekBar;
    private CustomVideoView videoView;
    private TextSwitcher textSwitcher;
    private boolean connected, autoPlayEnabled, isFullScreen, abEnabled;

    private ImageView albumArtView, albumArt;
    private String[] albumDefaults, audioDetails, counts, albumLabels, bitValuesVideo;

    private static int artIndex;
    private int trackIndex, metaIndex, albumIndex, effectIndex;
    private boolean isLocked;

    Runnable seekUpdater, infoRunnable, hideRunnable, dismissRunnable, albumHider, albumArtTask, equalizerRunnable;


    // Reacts to session metadata and playback-state changes by updating views, handlers and the
    // static playback fields.
    private class MediaCallback extends MediaControllerCompat.Callback {
        String last;

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            Log.d("MetaActivityTest1", "onMetadataChanged: Invoked");

            // When autoPlayEnabled is false, a repeat callback for the media ID already handled is
            // ignored. When it is true, every callback runs in full. A null metadata never changes
            // last.
            if (!autoPlayEnabled) {
                if (metadata != null) {
                    if (!TextUtils.isEmpty(last) && last.equals(metadata.getDescription().getMediaId())) {
                        Log.d("MetaDataNotChanged", "onMetadataChanged: Returning");
                        return;
                    } else {
                        last = metadata.getDescription().getMediaId();
                        Log.d("MetadataNewID", "onMetadataChanged:SuccessFully Set ");
                    }
                }
            }

            Log.d("MetaActivityTest2", "onMetadataChanged: Invoked");
            if (videoView != null) {
                if (areEffectsEnabled) {
                    // From Android M on, writing system settings needs the canWrite grant. Below M
                    // the permission is granted at install. The mode is set to manual first
                    // because automatic brightness would override the written level.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(MainActivity.this)) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, currentPosition);
                    }
                }
            }
            // Pending fades and delayed art callbacks from the previous item are cancelled so they
            // cannot act on the new one.
            if (albumArt != null) {
                albumArt.clearAnimation();
            }
            fadeInAnimation2.cancel();
            fadeOutAnimation2.cancel();
            artHandler.removeCallbacks(albumArtTask);
            albumHideHandler.removeCallbacks(albumHider);
            // With autoPlay set, the next playback-state callbacks update the seek updater and the
            // play/pause icon.
            autoPlay = true;

            if (metadata != null) {
                // Metadata without a non-empty "VIDEO" value skips all UI updates below, and
                // autoPlayEnabled keeps its current value.
                if (!TextUtils.isEmpty(metadata.getString("VIDEO"))) {
                    clearVisualizer(lastTabIndex);
                    isShuffleMode = false;
                    videoView = null;
                    isLocked = false;
                    // Only the exact string "true" takes the video path. Any other non-empty value
                    // is handled as audio.
                    if (metadata.getString("VIDEO").equals("true")) {

                        if (!autoPlayEnabled) {
                            // The cast applies before the division, so the milliseconds become
                            // whole seconds. For example, 245300 ms becomes 245.
                            duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) / 1000;
                            albumArtBitmap = metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
                            loadingView.setVisibility(View.GONE);
                            loadingView.stopAnimation();
                            videoUri = buildVideoUri(metadata.getDescription().getMediaId());
                            inflateVideoView();

                            // On the first launch with effects on, the video resumes at the
                            // session's position. getPosition is in milliseconds, as seekTo
                            // expects.
                            if (isFirstLaunch && areEffectsEnabled) {
                                videoView.seekTo((int) mediaController.getPlaybackState().getPosition());
                            }
                            isShuffleMode = true;
                            albumLabels[5] = "Title:";
                            currentArtist = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
                            isFirstLaunch = false;
                        }
                    } else if (!autoPlayEnabled) {
                        if (!metadata.getString("VIDEO").equals("true")) {
                            duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) / 1000;
                            albumArtBitmap = metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
                            loadingView.setVisibility(View.GONE);
                            loadingView.stopAnimation();
                            showVisualizer();
                            resetVisualization();
                            albumLabels[5] = "FileName:";
                            seekBar.setEnabled(true);
                            // setMax runs here only while the bar is visible. Otherwise
                            // showSeekBar is called instead.
                            if (seekBar.getVisibility() == View.VISIBLE) {
                                seekBar.setMax(duration);
                            } else {
                                showSeekBar();
                            }
                            isFirstLaunch = false;
                        }
                    }

                    // Titles shorter than 15 characters get the file name appended. For example,
                    // "Intro" becomes "Intro - track01.mp3".
                    if (metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE).length() < 15) {
                        titleView.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE) + " - " + metadata.getString("FILENAME"));
                    } else {
                        titleView.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
                    }

                    if (abEnabled) {
                        removeRepeatAB();
                    }

                    if (autoPlayFlag) {
                        hideSearch();
                    }

                    durationView.setText(formatDuration((int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) / 1000));

                    // Each missing field falls back to a fixed label, so the detail arrays never
                    // hold null from these keys.
                    albumDefaults[0] = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM) != null ? metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM) : "Unknown Album";
                    albumDefaults[1] = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST) != null ? metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST) : "Unknown Artist";
                    albumDefaults[2] = metadata.getString(MediaMetadataCompat.METADATA_KEY_COMPOSER) != null ? metadata.getString(MediaMetadataCompat.METADATA_KEY_COMPOSER) : "Unknown";
                    albumDefaults[3] = metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE) != null ? metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE) : "Unknown Genre";
                    albumDefaults[4] = metadata.getString("YEAR") != null ? metadata.getString("YEAR") : "Unknown Year";
                    albumDefaults[5] = metadata.getString("FILENAME") != null ? metadata.getString("FILENAME") : "Unknown Filename";

                    audioDetails[0] = metadata.getString("BITRATE") != null ? metadata.getString("BITRATE") : "N/A";
                    audioDetails[1] = metadata.getString("SAMPLERATE") != null ? metadata.getString("SAMPLERATE") : "N/A";
                    audioDetails[2] = metadata.getString("SONGFORMAT") != null ? metadata.getString("SONGFORMAT") : "N/A";
                    audioDetails[3] = metadata.getString("CHANNEL") != null ? metadata.getString("CHANNEL") : "N/A";
                    audioDetails[4] = metadata.getString("SIZE") != null ? metadata.getString("SIZE") : "N/A";

                    // This only checks that the first count is present. For example, 3 and 12 give
                    // "3/12".
                    counts[1] = metadata.getString("AUDIOCOUNT") != null ? metadata.getString("AUDIOCOUNT") + "/" + metadata.getString("TRACKCOUNT") : "N/A";
                    counts[2] = metadata.getString("VIDEOCOUNT") != null ? metadata.getString("VIDEOCOUNT") + "/" + metadata.getString("TRACKCOUNT") : "N/A";

                    // Slots 2 to 6 mirror audioDetails 0 to 4. Slot 0 holds the resolution, such
                    // as "1920x1080", and slot 1 holds the frame rate.
                    if (metadata.getString("VIDEO").equals("true")) {
                        bitValuesVideo[2] = audioDetails[0];
                        bitValuesVideo[3] = audioDetails[1];
                        bitValuesVideo[4] = audioDetails[2];
                        bitValuesVideo[5] = audioDetails[3];
                        bitValuesVideo[6] = audioDetails[4];
                        bitValuesVideo[0] = metadata.getString("WIDTH") + "x" + metadata.getString("HEIGHT");
                        bitValuesVideo[1] = metadata.getString("FRAMERATE");
                    }

                    // The indices go back to -1 before the runnables below are posted for the new
                    // item.
                    albumIndex = -1;
                    metaIndex = -1;
                    trackIndex = -1;
                    effectIndex = -1;

                    // A delay of 0 still queues the work. It runs after this callback returns, not
                    // inline.
                    infoHandler.postDelayed(infoRunnable, 0);
                    equalizerHandler.postDelayed(equalizerRunnable, 0);
                    albumHandler.postDelayed(hideRunnable, 0);
                    dismissHandler.postDelayed(dismissRunnable, 0);

                    if (albumArtBitmap == null) {
                        albumArtView.setImageResource(com.techno.fx.video.media.player.ad.R.drawable.main_art);
                    } else {
                        albumArtView.setImageBitmap(albumArtBitmap);
                    }

                    if (!autoPlayEnabled) {
                        try {
                            // Results arrive on the calling thread's looper. If that thread has no
                            // looper, requireNonNull throws and the catch below logs it.
                            resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                            mediaController.sendCommand("TempoX", null, resultReceiver);
                            mediaController.sendCommand("ListMeta", null, resultReceiver);
                            mediaController.sendCommand("nextSong", null, resultReceiver);
                            mediaController.sendCommand("Equalizer", null, resultReceiver);
                            infoHandler.postDelayed(infoRunnable, 0);
                            Log.e("OnmetaEqualizer", "onMetadataChanged: ExualizerChanged");
                            Log.d("onMetChangeAudioToken", "onMetadataChanged: AudioTokenSent ");
                            SharedPreferences prefs = getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            // The current media ID is stored under "searchId". commit writes
                            // synchronously, which is why ApplySharedPref is suppressed on the
                            // class.
                            editor.putString("searchId", mediaController.getMetadata().getDescription().getMediaId());
                            editor.commit();
                        } catch (Throwable v) {
                            Log.e("ExceptionRaised", "onMetadataChanged: " + v);

                        }

                    }
                    // autoPlayEnabled is cleared after one full pass, so the duplicate-ID check
                    // above applies to the next callback. This line is reached only when the
                    // metadata carries a non-empty "VIDEO" value.
                    autoPlayEnabled = false;
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {

            Log.d("PlaybackStateChanged", "onPlaybackStateChanged:Invoked ");

            // Only STATE_PLAYING counts as connected. A null state is treated as not playing.
            connected = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
            if (state != null && state.getState() == PlaybackStateCompat.STATE_STOPPED) {
                Log.d("PlaybackStateStopped", "onPlaybackStateChanged: Stop Invoked");
                // Seek updates stop on STOPPED only while autoPlay is set. The art animations
                // below are cancelled either way if the art is showing.
                if (autoPlay) {
                    autoPlayEnabled2 = false;
                    albumIndex = -1;
                    metaIndex = -1;
                    seekHandler.removeCallbacks(seekUpdater);
                }
                if (albumArt != null) {
                    if (albumArt.getVisibility() == View.VISIBLE) {
                        albumArt.clearAnimation();
                        fadeInAnimation2.cancel();
                        fadeOutAnimation2.cancel();
                        artHandler.removeCallbacks(albumArtTask);
                        albumHideHandler.removeCallbacks(albumHider);
                    }
                }

            }
            if (state != null && state.getState() == PlaybackStateCompat.STATE_PAUSED) {
                if (autoPlay) {
                    seekHandler.removeCallbacks(seekUpdater);
                    playPauseButton2.setImageResource(com.techno.fx.video.media.player.ad.R.drawable.btn_play);
                    if (albumArt != null) {
                        if (albumArt.getVisibility() == View.VISIBLE) {
                            albumArt.clearAnimation();
                            fadeInAnimation2.cancel();
                            fadeOutAnimation2.cancel();
                            artHandler.removeCallbacks(albumArtTask);
                            albumHideHandler.removeCallbacks(albumHider);
                            Log.d("AnimationPause", "onPlaybackStateChanged: Animation Pause Invoked");
                        }
                    }
                }
            }

            // While playing, the seek and info runnables restart and the art fades in. The art
            // task is scheduled 10 s later only when albumRefreshPending is set.
            if (connected && autoPlay) {
                Log.d("PlaybackStatePlaying", "onPlaybackStateChanged: Playing Invoked");
                albumIndex = -1;
                metaIndex = -1;
                seekHandler.postDelayed(seekUpdater, 0);
                infoHandler.postDelayed(infoRunnable, 0);
                playPauseButton2.setImageResource(com.techno.fx.video.media.player.ad.R.drawable.btn_pause);
                autoPlayEnabled2 = true;
                if (albumArt != null) {
                    if (albumArt.getVisibility() == View.VISIBLE) {
                        Log.e("AnimationPlay", "onPlaybackStateChanged: Animation Play Invoked");
                        albumArt.startAnimation(fadeInAnimation2);
                        if (albumRefreshPending) {
                            artHandler.postDelayed(albumArtTask, 10000);
                        }
                    }
                }

            } else {
                // The play icon is not forced while in full screen or while isShuffleMode is set,
                // which the video path above sets.
                if (!isFullScreen && !isShuffleMode) {
                    playPauseButton2.setImageResource(com.techno.fx.video.media.player.ad.R.drawable.btn_play);
                    autoPlayEnabled2 = false;
                }
            }

            // The button is re-enabled on every state change, whatever the state.
            playPauseButton2.setEnabled(true);

        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }
    }

}
