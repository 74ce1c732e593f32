package com.VeltaVia.sonaplayer;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.PagerAdapter;
import com.VeltaVia.sonaplayer.SonaPlayer.render.AudioDataSink;
import com.VeltaVia.sonaplayer.SonaPlayer.render.VisualizerRenderer;
import com.VeltaVia.sonaplayer.pages.Page;
import com.chibde.visualizer.BarVisualizer;
import com.chibde.visualizer.CircleBarVisualizer;
import com.chibde.visualizer.LineBarVisualizer;
import com.chibde.visualizer.LineVisualizer;
import com.google.android.material.navigation.NavigationView;
import com.techno.fx.video.media.player.ad.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import java.util.List;
import me.bogerchan.niervisualizer.NierVisualizerManager;

@SuppressLint({"SetTextI18n", "ApplySharedPref", "ClickableViewAccessibility", "InflateParams"})
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Visualizer.OnDataCaptureListener,
        FontChooserFragment.ActionListener, InfoDialogFragment.PlaybackListener, PlaybackQueue.ChildrenListener {

    ConstraintLayout rootLayout;

    // --- Playback ---
    private PlaybackController playbackController;
    private Handler infoHandler;
    private Handler dismissHandler;
    private Handler equalizerHandler;
    private Handler albumHandler;
    private Handler artHandler;
    private Handler updateHandler;
    Runnable infoRunnable;
    Runnable hideRunnable;
    Runnable dismissRunnable;
    Runnable albumArtRunnable;
    Runnable equalizerRunnable;
    private Runnable updateRunnable;

    // --- Visualizers ---
    private BarVisualizer barVisualizer;
    private LineBarVisualizer lineBarVisualizer;
    private CircleBarVisualizer circleBarVisualizer;
    private LineVisualizer lineVisualizer;
    private Visualizer visualizer;
    private NierVisualizerManager renderer;
    private SurfaceView surfaceView;
    private TextureView textureView;
    private AudioDataSink audioDataSink;
    private List<Pair<String, ? extends VisualizerRenderer>> categoryItems;

    // --- UI Components ---
    private TextView titleView;
    private TextView durationView;
    private ImageView albumArtView;
    private ImageView albumArt;
    private CustomVideoView videoView;

    private ConstraintLayout videoContainer;


    // --- State ---
    private boolean isReady = false;
    private boolean isRestored;
    private int metaIndex;
    private int trackIndex;
    private int albumIndex;
    private int effectIndex;
    private boolean connected;

    static int maxVolume2;
    private boolean isFullScreen;
    private boolean controlsVisible;
    boolean autoPlayEnabled2 = true;
    private SharedPreferences prefs;

    // --- Constants & Static Fields ---
    private static int volumeLevel = 0;
    private static int currentPlaylistIndex = 0;
    private static int lastTabIndex = 0;
    static boolean isActivityAlive = false;
    public static boolean isShuffleMode = false;
    private static boolean isPlaying = false;
    public static int savedVideoPosition = 0;
    private static boolean isInterstitialLoaded = false;
    private static boolean isCrossfadeEnabled = false;

    // --- System Services ---
    static AudioManager audioManager;

    // --- Equalizer & Audio Effects ---
    static Equalizer equalizer = null;
    private static LoudnessEnhancer loudnessEnhancer = null;
    private static boolean fadeInFadeOutEnabled = true;
    private int maxVolume;
    private String[] audioDetails; // jo audio ki details hoti h like bitrate samplerate etc
    private String[] counts; // audio or video ki count
    private String[] bitValuesVideo; // video details
    private String[] albumLabels;

    private String[] albumDefaults; // video or audio ki album ki details

    // --- Scaling & Gestures ---
    private static int scaledWidth = 0;
    private static int scaleHeight = 0;
    private static boolean isScaling = false;
    private static int deltaWidth = 0;
    private static int deltaHeight = 0;
    private static int originalWidth;
    private static int originalHeight;

    // --- Settings ---

    public static boolean isStereoWidening = false;
    private static int earVolumeLevel = 0;
    private boolean autoPlayEnabled;

    private static int duration;
    private static int currentArtIndex;
    public static String currentArtist;
    private static int artIndex;
    private static Bitmap albumArtBitmap;
    private static int duckedVolume;
    private static boolean isShuffleEnabled;
    private static String pendingTitle;
    private static String pendingSubtitle;
    private static Bundle pendingExtras;
    private static Bundle pendingData;
    private static Bundle pendingBundle;
    Animation fadeInAnimation2;
    Animation fadeOutAnimation2;


    // Tears down the visualizer for one tab index: 0 is the Visualizer-driven layout, 1 to 4 are
    // the bar and line views, 5 is the surface renderer, and any other index does nothing. Every
    // Throwable is caught and only logged, so a failure partway leaves the earlier steps done and
    // the later ones skipped.
    public void clearVisualizer(int index) {
        try {
            switch (index) {
                case 0:
                    textureView = null;
                    audioDataSink = null;
                    visualizer.release();
                    visualizer = null;
                    // Case 0 empties categoryItems and rootLayout before showVisualizer runs, so
                    // the visualizer is rebuilt from an empty layout.
                    categoryItems.clear();
                    rootLayout.removeAllViews();
                    showVisualizer();
                    break;
                case 1:
                    // Cases 1 to 4 null the field after release, so a second call for the same
                    // index skips the block instead of releasing twice.
                    if (lineBarVisualizer != null) {
                        lineBarVisualizer.setEnabled(false);
                        lineBarVisualizer.setVisibility(View.GONE);
                        lineBarVisualizer.release();
                        lineBarVisualizer.invalidate();
                        lineBarVisualizer = null;
                    }
                    break;
                case 2:
                    if (circleBarVisualizer != null) {
                        circleBarVisualizer.setEnabled(false);
                        circleBarVisualizer.setVisibility(View.GONE);
                        circleBarVisualizer.release();
                        circleBarVisualizer.invalidate();
                        circleBarVisualizer = null;
                    }
                    break;
                case 3:
                    if (barVisualizer != null) {
                        barVisualizer.setEnabled(false);
                        barVisualizer.setVisibility(View.GONE);
                        barVisualizer.release();
                        barVisualizer.invalidate();
                        barVisualizer = null;
                    }
                    break;
                case 4:
                    if (lineVisualizer != null) {
                        lineVisualizer.setEnabled(false);
                        lineVisualizer.setVisibility(View.GONE);
                        lineVisualizer.release();
                        lineVisualizer.invalidate();
                        lineVisualizer = null;
                    }
                    break;
                case 5:
                    renderer.release();
                    renderer = null;
                    surfaceView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } catch (Throwable error) {
            Log.d("ExceptionInVisulizer", "clearVisualizer: " + error);
        }
    }


    // autoPlayEnabled2 acts as the playing flag here: true runs the pause branch, false runs the
    // play branch, and each branch flips it at the end.
    public void togglePlayPause() {

        if (videoView==null) {
            isStereoWidening = true;
            Log.e("SupressPlay", "clickManual:ValueChanged:true");
        }

        ImageButton b = findViewById(R.id.PlayPause);
        b.setImageResource(R.drawable.btn_play);

        if (autoPlayEnabled2) {

            Log.e("IsPaused Inoked", "clickManual: pause");
            if (isHeadsetConnected(getApplicationContext())) {
                // Volume is stored under a separate key for headset and speaker, so each output
                // gets back its own level on resume. commit writes synchronously, so the value is
                // on disk before pause is issued.
                earVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putInt("earVolLevel", earVolumeLevel);
                prefsEditor.commit();
            } else {
                volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putInt("volLevel", volumeLevel);
                prefsEditor.commit();
            }
            b.setImageResource(R.drawable.btn_play);

            if (isShuffleMode&&videoView!=null) {
                controlsVisible=true;
                isPlaying = true;
                // The position is read before pause, and the play branch seeks back to it unless
                // crossfade is on.
                savedVideoPosition = videoView.getCurrentPosition();
                videoView.pause();
                maxVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            }
            else {
                playbackController.transport().pause();
            }
            autoPlayEnabled2 = false;

        } else {
            // Play
            Log.e("IsPlay Inoked", "clickManual: play");

            if (isHeadsetConnected(getApplicationContext())) {
                // With nothing saved, the headset defaults to 40% of maxVolume2 and the speaker to
                // 50%, truncated. With maxVolume2 = 15 that gives 6 (6.0) and 7 (7.5).
                earVolumeLevel = prefs.getInt("earVolLevel", (int) (maxVolume2 * 0.4F));
                // When autoPlayEnabled is set and the saved headset level is above the 40% mark,
                // duckedVolume is used in its place.
                if (autoPlayEnabled && earVolumeLevel > maxVolume2 * 0.4F) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, duckedVolume, 0);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, earVolumeLevel, 0);
                }
            } else {
                volumeLevel = prefs.getInt("volLevel", (int) (maxVolume2 * 0.5F));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
            }

            b.setImageResource(R.drawable.btn_pause);

            // Only video in shuffle mode goes through videoView. Everything else goes through the
            // playback controller's transport.
            if ( isShuffleMode&&videoView!=null   ) {
                // lower the volume on resume
                if (isCrossfadeEnabled) {
                    if (fadeInFadeOutEnabled) {
                        // Dropping the stream to 1 before start, then posting updateRunnable with
                        // no delay, lets that runnable raise the volume from near silence.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
                    }
                    controlsVisible=false;
                    Log.d("VideoView OnPlay", "clickManual: Invoked");


                    // With crossfade on, video always restarts from the beginning instead of
                    // savedVideoPosition.
                    videoView.seekTo(0);
                    videoView.start();
                    if (fadeInFadeOutEnabled) {
                        updateHandler.postDelayed(updateRunnable, 0);
                    }

                } else {
                    if (fadeInFadeOutEnabled) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
                    }
                    controlsVisible=false;
                    Log.d("VideoView OnPlay", "clickManual: Invoked");

                    videoView.seekTo(savedVideoPosition);
                    videoView.start();
                    if (fadeInFadeOutEnabled) {
                        updateHandler.postDelayed(updateRunnable, 0);

                    }


                }
            }else {
                playbackController.transport().play();
            }
            autoPlayEnabled2 = true;


            isFullScreen = false;

        }


    }

    @Override
    public void onActionSelected(Bundle bundle, String quality, boolean isVideo, String title, Bundle audioExtras, Bundle videoExtras) {

        // The arguments are kept in static fields so they outlive this instance. The quality
        // argument goes to pendingTitle and title goes to pendingSubtitle.
        pendingBundle = bundle;
        pendingTitle = quality;
        isShuffleEnabled = isVideo;
        pendingSubtitle = title;
        pendingExtras = audioExtras;
        pendingData = videoExtras;


        // The visualizer is torn down only when none of isRestored, isActivityAlive or
        // isShuffleMode is set. Otherwise only currentPlaylistIndex is set to 5.
        if (!isRestored && !isActivityAlive && !isShuffleMode) {

            // This is read before clearVisualizer and toggleVisualization run, so it reflects the
            // album art visibility on entry.
            boolean shouldRestoreAlbumArt = albumArt.getVisibility() != View.VISIBLE;
            clearVisualizer(lastTabIndex);
            toggleVisualization(5, 0);

            if (shouldRestoreAlbumArt) {
                // Cancelling both fades and the pending art runnable stops the fade-in/fade-out
                // loop from restarting the art after it is hidden.
                fadeInAnimation2.cancel();
                fadeOutAnimation2.cancel();
                albumArt.clearAnimation();
                artHandler.removeCallbacks(albumArtRunnable);
                albumArt.setVisibility(View.GONE);
            }
        } else {
            currentPlaylistIndex = 5;
        }


        // Opens the crop screen with a fixed 1:1 aspect ratio and no guidelines.
        CropImage.ActivityBuilder builder = CropImage.activity();
        builder.setGuidelines(CropImageView.Guidelines.OFF);
        builder.setAspectRatio(1, 1);
        builder.start(this);
    }

    /**
     * When media data is changed then this method will be called for getting each changed
     * information separately.
     *
     * @param mediaMetadata contains track info
     */
    @Override
    public void onMediaInfoChanged(MediaMetadataCompat mediaMetadata) {
        Log.d("LoadMetaXComplete", "metaUIUpdateEvent:MetaUpdateCallbackInActivity ");
        // The metadata must carry a "VIDEO" string. getString returns null for a missing key, and
        // equals is called on it directly. Only the exact value "true" counts as video.
        if (mediaMetadata.getString("VIDEO").equals("true")) {
            // The cast to int binds before the division, so the millisecond long is narrowed first
            // and then truncated to whole seconds: 185999 ms gives 185.
            duration = (int) mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) / 1000;
            albumArtBitmap = mediaMetadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);

            albumLabels[5] = "Title:";
            currentArtist = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);

        } else if (!mediaMetadata.getString("VIDEO").equals("true")) {
            duration = (int) mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) / 1000;
            albumArtBitmap = mediaMetadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
            showVisualizer();
            resetVisualization();
            albumLabels[5] = "FileName:";
        }
        // Titles shorter than 15 characters get the file name appended, for example "Intro -
        // intro.mp3". The title itself must not be null.
        if (mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE).length() < 15) {
            titleView.setText(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE) + " - " + mediaMetadata.getString("FILENAME"));

        } else {
            titleView.setText(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));

        }

        durationView.setText(formatDuration((int) mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) / 1000));

        currentArtIndex = (int) mediaMetadata.getLong("CurrentArt");
        artIndex = currentArtIndex;
        Log.d("CurrentArtIndex", "metaUIUpdateEvent: Unpacked" + currentArtIndex);
        // Each missing key falls back to a placeholder, so the info arrays never hold null for
        // these slots. albumDefaults needs at least 6 entries, audioDetails 5 and counts 3.
        albumDefaults[0] = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM) != null
                ? mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM) : "Unknown Album";

        albumDefaults[1] = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST) != null
                ? mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST) : "Unknown Artist";

        albumDefaults[2] = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_COMPOSER) != null
                ? mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_COMPOSER) : "Unknown";

        albumDefaults[3] = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE) != null
                ? mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE) : "Unknown Genre";

        albumDefaults[4] = mediaMetadata.getString("YEAR") != null
                ? mediaMetadata.getString("YEAR") : "Unknown Year";

        albumDefaults[5] = mediaMetadata.getString("FILENAME") != null
                ? mediaMetadata.getString("FILENAME") : "Unknown Filename";


        audioDetails[0] = mediaMetadata.getString("BITRATE") != null
                ? mediaMetadata.getString("BITRATE") : "N/A";

        audioDetails[1] = mediaMetadata.getString("SAMPLERATE") != null
                ? mediaMetadata.getString("SAMPLERATE") : "N/A";

        audioDetails[2] = mediaMetadata.getString("SONGFORMAT") != null
                ? mediaMetadata.getString("SONGFORMAT") : "N/A";

        audioDetails[3] = mediaMetadata.getString("CHANNEL") != null
                ? mediaMetadata.getString("CHANNEL") : "N/A";

        audioDetails[4] = mediaMetadata.getString("SIZE") != null
                ? mediaMetadata.getString("SIZE") : "N/A";

        // Shown as "AUDIOCOUNT/TRACKCOUNT", for example "3/12". Only AUDIOCOUNT is checked for
        // null.
        counts[1] = mediaMetadata.getString("AUDIOCOUNT") != null ?
                mediaMetadata.getString("AUDIOCOUNT") + "/" + mediaMetadata.getString("TRACKCOUNT")
                : "N/A";

        counts[2] = mediaMetadata.getString("VIDEOCOUNT") != null ?
                mediaMetadata.getString("VIDEOCOUNT") + "/" + mediaMetadata.getString("TRACKCOUNT")
                : "N/A";


        if (mediaMetadata.getString("VIDEO").equals("true")) {

            // audioDetails must be filled before this copy: slots 2 to 6 of bitValuesVideo mirror
            // audioDetails 0 to 4, and slot 0 is "WIDTHxHEIGHT", for example "1920x1080".
            bitValuesVideo[2] = audioDetails[0];
            bitValuesVideo[3] = audioDetails[1];
            bitValuesVideo[4] = audioDetails[2];
            bitValuesVideo[5] = audioDetails[3];
            bitValuesVideo[6] = audioDetails[4];
            bitValuesVideo[0] = mediaMetadata.getString("WIDTH") + "x" + mediaMetadata.getString("HEIGHT");
            bitValuesVideo[1] = mediaMetadata.getString("FRAMERATE");
        }


        // The selection indices are reset before the refresh runnables are posted, so those
        // runnables see -1 together with the new arrays.
        albumIndex = -1;
        metaIndex = -1;
        trackIndex = -1;
        effectIndex = -1;

        // A zero delay still queues the runnables behind this call, so they run after every field
        // above has been assigned.
        infoHandler.postDelayed(infoRunnable, 0);
        equalizerHandler.postDelayed(equalizerRunnable, 0);
        albumHandler.postDelayed(hideRunnable, 0);
        dismissHandler.postDelayed(dismissRunnable, 0);

        // A track without embedded art falls back to the bundled main_art drawable.
        if (albumArtBitmap == null) {
            albumArtView.setImageResource(R.drawable.main_art);
        } else {
            albumArtView.setImageBitmap(albumArtBitmap);
        }
    }

    // The two fades chain into each other in an endless loop. The loop stops once albumArt is
    // null, not visible, or connected is false.
    public void setAnimationListeners() {
        fadeInAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (albumArt != null && albumArt.getVisibility() == View.VISIBLE && connected) {
                    albumArt.startAnimation(fadeOutAnimation2);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Add a listener to the fade out animation to fade in after it ends and if the connection is still on.
        fadeOutAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //Empty on purpose
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (albumArt != null && albumArt.getVisibility() == View.VISIBLE && connected) {
                    albumArt.startAnimation(fadeInAnimation2);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //Empty on purpose
            }
        });
    }

    // The field initialisers run when the listener is constructed, so videoContainer must already
    // be set at that point.
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        SharedPreferences prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();

        @Override
        public boolean onScale(ScaleGestureDetector detector) {


            // Each callback scales the current size by the gesture factor and truncates it: 1000 ×
            // 1.05 gives 1050.
            scaledWidth = (int) (scaledWidth * detector.getScaleFactor());
            scaleHeight = (int) (scaleHeight * detector.getScaleFactor());
            // Don't let the object get too small or too large.
            if (scaledWidth < 400 || scaledWidth > 1800) {
                scaledWidth = videoView.getWidth();
                scaleHeight = videoView.getHeight();
            }


            Log.d("onScale", "scale=" + detector.getScaleFactor()
                    + ", w=" + scaledWidth
                    + ", h=" + scaleHeight);
            videoView.setVideoSize(scaledWidth, scaleHeight);
            layoutParams.width = scaledWidth;
            layoutParams.height = scaleHeight;


            // Pinning all four edges to the parent keeps the resized container centred in
            // rootLayout.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootLayout);
            constraintSet.connect(videoContainer.getId(), ConstraintSet.LEFT, rootLayout.getId(), ConstraintSet.LEFT, 0);
            constraintSet.connect(videoContainer.getId(), ConstraintSet.RIGHT, rootLayout.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.connect(videoContainer.getId(), ConstraintSet.TOP, rootLayout.getId(), ConstraintSet.TOP, 0);
            constraintSet.connect(videoContainer.getId(), ConstraintSet.BOTTOM, rootLayout.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.applyTo(rootLayout);

            Log.d("onScaleprogress", " OriginalWidth:" + originalWidth + " OriginalHeight" + originalHeight);
            // A delta is kept only when both dimensions exceed the original size; otherwise it is
            // 0. For example, 1080x608 scaled to 1200x675 gives 120 and 67.
            if (originalWidth < scaledWidth && originalHeight < scaleHeight) {
                deltaWidth = scaledWidth - originalWidth;
                deltaHeight = scaleHeight - originalHeight;
                Log.d("DeltaCalculationInvoked", "WidthDelta: " + deltaWidth + " HeightDelta:" + deltaHeight);

            } else {
                deltaWidth = 0;
                deltaHeight = 0;
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            isScaling = true;
            isInterstitialLoaded = false;
            // Seeding from the view's current size means the first scale factor applies to what is
            // on screen.
            scaledWidth = videoView.getWidth();
            scaleHeight = videoView.getHeight();


            Log.d("onScaleBegin", "scale=" + detector.getScaleFactor()
                    + ", w=" + scaledWidth
                    + ", h=" + scaleHeight);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            Log.d("onScaleEnd", "scale=" + detector.getScaleFactor()
                    + ", w=" + scaledWidth
                    + ", h=" + scaleHeight);

            Log.d("onScaleEnd", " OriginalWidth:" + originalWidth + " OriginalHeight" + originalHeight);

            isScaling = false;


            // Only the deltas are persisted, with a synchronous commit at the end of the gesture.
            prefsEditor.putInt("DeltaWidth", deltaWidth);
            prefsEditor.putInt("DeltaHeight", deltaHeight);
            prefsEditor.commit();

            Log.e("DeltaCalculationFinal", "WidthDelta: " + deltaWidth + " HeightDelta:" + deltaHeight);


        }
    }

    // pager adapter to manage multiple pages
    public class EffectsPagerAdapter extends PagerAdapter {

        private EffectsPagerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        /**
         * One page per Page constant, in declaration order.
         */
        @Override
        public int getCount() {
            return Page.values().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Page.values()[position].title();
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            final Page page = Page.values()[position];
            // The page is inflated without attaching, because instantiateItem must add it to the
            // parent itself.
            final ViewGroup tutorialPage = (ViewGroup) LayoutInflater.from(MainActivity.this).inflate(page.layoutId(), parent, false);

            // Only positions 0 to 2 get their controls wired up. Any further Page is inflated and
            // left as is.
            if (position == 1) {
                initEqListener(tutorialPage);
                initViewPager(tutorialPage);
            } else if (position == 0) {
                setupEffectKnobs(tutorialPage);
            } else if (position == 2) {
                setupReverbPager(tutorialPage);
                setupBalanceAndTempoKnobs(tutorialPage);
            }
            parent.addView(tutorialPage);
            return tutorialPage;
        }

        @Override
        public boolean isViewFromObject(View view, Object v) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough here.
            return view == v;
        }
    }

}
