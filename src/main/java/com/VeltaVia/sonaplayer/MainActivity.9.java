package com.VeltaVia.sonaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import com.VeltaVia.sonaplayer.visualizer.core.AudioDataSink;
import com.VeltaVia.sonaplayer.visualizer.core.VisualizerRenderer;
import com.VeltaVia.sonaplayer.visualizer.core.VisualizerSetupCallback;
import com.VeltaVia.sonaplayer.visualizer.renderers.BasicSpectrumRenderer;
import com.VeltaVia.sonaplayer.visualizer.renderers.ChlastRenderer;
import com.VeltaVia.sonaplayer.visualizer.renderers.CircleSpectrumRenderer;
import com.VeltaVia.sonaplayer.visualizer.renderers.EnhancedSpectrumRenderer;
import com.VeltaVia.sonaplayer.visualizer.renderers.InputSoundRenderer;
import com.VeltaVia.sonaplayer.visualizer.renderers.OriginTextureRenderer;
import com.VeltaVia.sonaplayer.visualizer.renderers.RainbowSpectrumRenderer;
import com.VeltaVia.sonaplayer.visualizer.renderers.Sa2WaveRenderer;
import com.VeltaVia.sonaplayer.visualizer.renderers.WavesRemixRenderer;
import com.chibde.visualizer.BarVisualizer;
import com.chibde.visualizer.CircleBarVisualizer;
import com.chibde.visualizer.LineBarVisualizer;
import com.chibde.visualizer.LineVisualizer;
import com.cleveroad.androidmanimation.LoadingAnimationView;
import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.techno.fx.video.media.player.ad.R;
import java.util.ArrayList;
import java.util.List;

import me.kaelaela.verticalviewpager.VerticalViewPager;

@SuppressLint({"SetTextI18n", "ApplySharedPref", "ClickableViewAccessibility", "InflateParams"})
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Visualizer.OnDataCaptureListener,
        ActionEvents.ActionListener, PlaybackEvents.PlaybackListener, PlaybackQueue.ChildrenListener {

    // These static fields live for the whole process, so they keep their values across activity
    // recreation and are shared by every instance.
    private static Bitmap albumArtBitmap;
    private static int queuePosition;

    private static int currentPlaylistIndex = 0;

    private static Animation bounceInAnimation;

    private static int lastTabIndex = 0;

    private static boolean albumRefreshPending = false;

    private static int pendingSongIndex = -1;

    private static int deltaWidth = 0;
    private static int deltaHeight = 0;

    private static int brightness = -1;

    // Passed to ActivityHelper.applyTransition when the slideshow opens.
    private static int transitionType = 6;

    private static VerticalViewPager albumPager, mainPager;
    private static int artIndex;
    private static boolean albumAutoHide = true;

    static int screenDensityDpi;

    static int equalizerIndex = 0;

    static boolean isActivityAlive = false;
    private static boolean artPending = false;

    static Equalizer equalizer = null;

    public static int currentPosition = 0;

    public static Uri videoUri;
    public static boolean areEffectsEnabled = false;

    private MediaControllerCompat mediaController = null;
    private ViewPager viewPager = null;

    private AudioDataSink audioDataSink;
    private List<Pair<String, ? extends VisualizerRenderer>> categoryItems;
    private Visualizer visualizer;
    private TextureView textureView;

    private Croller bassCroller;
    private SeekBar volumeSeekBar, bassSeekBar;

    private SeekBar trackSeekBar, seekBar;

    private ImageButton nextPageButton, bottomPanelButton;

    ConstraintLayout rootLayout, controlsLayout2;

    LinearLayout equalizerPanel;

    Animation fadeAnimation, leftSlideAnim, fadeInAnimation2, fadeOutAnimation2;

    private me.bogerchan.niervisualizer.NierVisualizerManager visualizerEngine;

    private RelativeLayout listLayout;
    private ConstraintLayout videoContainer;

    private CustomVideoView videoView;

    private BarVisualizer barVisualizer;
    private CircleBarVisualizer circleBarVisualizer;
    private LineBarVisualizer lineBarVisualizer;
    private LineVisualizer lineVisualizer;
    private SurfaceView surfaceView;

    private LoadingAnimationView loadingView;

    private TextSwitcher titleSwitcher, artistSwitcher, albumSwitcher;
    private SharedPreferences prefs;
    private Handler mainHandler, albumHideHandler, artHandler;
    Runnable autoVolumeRunnable, albumHider, albumArtTask;

    private int currentVolume;

    private ImageView albumArt;

    private boolean controlsVisible, fillWidthFlag;


    //Spectrum Visualizer
    private void setupVisualizer() {
        // Capture size is the device maximum, capped at 512. Session 0 attaches the Visualizer to
        // the global output mix.
        int captureSize = Math.min(Visualizer.getCaptureSizeRange()[1], 512);
        visualizer = new Visualizer(0);
        visualizer.setCaptureSize(captureSize);
        // The rate is in milliHertz. Both waveform and FFT captures are delivered to this
        // activity.
        visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate(), true, true);
        visualizer.setEnabled(true);

        textureView = findViewById(R.id.visualizerTextureView);
        // An FFT of N capture bytes yields N/2 frequency bins. For example, 512 bytes give the
        // sink 256.
        audioDataSink = new AudioDataSink(this, captureSize / 2);
        textureView.setSurfaceTextureListener(audioDataSink);
        textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Every layout change forwards the view's new size to the sink with a null
                // texture, so renderers follow size changes that happen without a new surface.
                audioDataSink.onSurfaceTextureSizeChanged(null, view.getWidth(), view.getHeight());
            }
        });
        textureView.requestLayout();


        audioDataSink.setSetupCallback(new VisualizerSetupCallback() {
            @Override
            public void onSetup(Context context, int surfaceWidth, int surfaceHeight) {
                // The list is rebuilt on every setup callback, and its order fixes the index that
                // pendingSongIndex selects. For example, index 2 is Enhanced Spectrum and index 5
                // is Waves Remix. Inserting or reordering entries changes which renderer each type
                // in toggleVisualization shows.
                categoryItems = new ArrayList<>();

                VisualizerRenderer renderer;

                renderer = new BasicSpectrumRenderer(context, surfaceWidth, surfaceHeight);
                categoryItems.add(Pair.create("Basic Spectrum", renderer));

                renderer = new CircleSpectrumRenderer(context, surfaceWidth, surfaceHeight);
                categoryItems.add(Pair.create("Circle Spectrum", renderer));

                renderer = new EnhancedSpectrumRenderer(context, surfaceWidth, surfaceHeight);
                categoryItems.add(Pair.create("Enhanced Spectrum", renderer));

                renderer = new InputSoundRenderer(context, surfaceWidth, surfaceHeight);
                categoryItems.add(Pair.create("Input Sound", renderer));

                renderer = new Sa2WaveRenderer(context, surfaceWidth, surfaceHeight);
                categoryItems.add(Pair.create("Sa2Wave", renderer));

                renderer = new WavesRemixRenderer(context, surfaceWidth, surfaceHeight);
                categoryItems.add(Pair.create("Waves Remix", renderer));

                renderer = new RainbowSpectrumRenderer(context, surfaceWidth, surfaceHeight);
                categoryItems.add(Pair.create("Rainbow Spectrum", renderer));

                renderer = new ChlastRenderer(context, surfaceWidth, surfaceHeight);
                categoryItems.add(Pair.create("Chlast", renderer));

                renderer = new OriginTextureRenderer(context, surfaceWidth, surfaceHeight);
                categoryItems.add(Pair.create("Origin Texture", renderer));

                // If pendingSongIndex is still -1 or past the end of the list, get throws. The
                // error is only logged, and the texture stays without a renderer.
                try {
                    setRenderer((VisualizerRenderer) (categoryItems.get(pendingSongIndex).second));
                } catch (Throwable e) {
                    Log.e("ExceptionRaised", "onSetup: " + e);
                }

            }

        });
    }

    //    Converting DP to Pixels
    public static int dpToPx(int dp, Context context) {
        // For example, 16 dp at density 2.0 gives 32 px, and 15 dp at density 1.5 gives 22.5,
        // rounded to 23.
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    //Enabling New Equalizer for Each session
    public void applyAudioEffects(int session, int effectsStatus, final MediaPlayer mediaPlayer) {
        // Nothing is applied unless effects are enabled. Stored values are narrowed to short, so a
        // value outside short range wraps. Defaults are 1000 for bass and virtualizer and 0 for
        // loudness and treble.
        if (areEffectsEnabled) {
            enableEqualizer(session, effectsStatus);
            enableBassBoost(effectsStatus, (short) prefs.getInt("BassValue", 1000));
            enableVirtualizer(effectsStatus, (short) prefs.getInt("VirtualValue", 1000));
            enableLoudnessEnhancer(effectsStatus, (short) prefs.getInt("LoudValue", 0));
            // Treble runs after the equalizer is set up because it writes equalizer bands or
            // reapplies its preset.
            setTrebleLevel((short) prefs.getInt("TrableValue", 0));
            applyReverbPreset((short) currentVolume, mediaPlayer);
        }
    }

    public void resetVisualization() {
        //Reset Visulizer
        if (controlsVisible) {
            slideDown(controlsLayout2);
            controlsLayout2.setVisibility(View.GONE);
            controlsVisible = false;
            showVisualizer();
        } else if (isActivityAlive) {
            slideDown(equalizerPanel);
            isActivityAlive = false;
            showVisualizer();
            nextPageButton.clearAnimation();
            nextPageButton.setVisibility(View.GONE);
            bottomPanelButton.clearAnimation();
            bottomPanelButton.setVisibility(View.GONE);

        }

        // currentPlaylistIndex already holds the type after the one now shown, so each reset first
        // clears the current view family and then advances the cycle. Type 8 leads to 9, and type
        // 9 wraps back to 0. Session 0 is passed, so the library visualizers attach to session 0.
        clearVisualizer(lastTabIndex);
        toggleVisualization(currentPlaylistIndex, 0);
    }

    //Choose Preset
    public void setEqualizerPreset(int num) {
        try {

            // Throws if equalizer is null or the preset number is out of range. The catch below
            // leaves equalizerIndex and the stored values unchanged in that case.
            equalizer.usePreset((short) num);
            equalizerIndex = num;
            // A preset overrides the treble bands, so the stored treble level is reset to 0 with
            // it. commit writes synchronously before returning.
            getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE).edit()
                    .putInt("Equalizer", equalizerIndex).putInt("TrableValue", 0)
                    .commit();

        } catch (Throwable e) {
            Log.e("EqualizerException", "Exception Raised in Switch Equalizer: " + e);
        }
    }

    //Circuler Set Visualization
    public void toggleVisualization(int type, int sessionID) {
        // Refreshed on every call. inflateVideoView reads it to decide whether to load the stored
        // fill settings.
        screenDensityDpi = getResources().getDisplayMetrics().densityDpi;
        try {
            switch (type) {
                case 0:
                    pendingSongIndex = 2;
                    setupVisualizer();
                    textureView.setVisibility(View.VISIBLE);
                    currentPlaylistIndex = 1;
                    lastTabIndex = 0;
                    break;

                case 1:
                    pendingSongIndex = 3;
                    setupVisualizer();
                    textureView.setVisibility(View.VISIBLE);
                    currentPlaylistIndex = 2;
                    lastTabIndex = 0;
                    break;

                case 2:
                    pendingSongIndex = 5;
                    setupVisualizer();
                    textureView.setVisibility(View.VISIBLE);
                    currentPlaylistIndex = 3;
                    lastTabIndex = 0;
                    break;

                case 3:
                    pendingSongIndex = 6;
                    setupVisualizer();
                    textureView.setVisibility(View.VISIBLE);
                    currentPlaylistIndex = 4;
                    lastTabIndex = 0;
                    break;

                case 4:
                    pendingSongIndex = 4;
                    setupVisualizer();
                    textureView.setVisibility(View.VISIBLE);
                    currentPlaylistIndex = 5;
                    lastTabIndex = 0;
                    break;

                case 5:
                    lineBarVisualizer = findViewById(R.id.lineBarVisualizerView);
                    lineBarVisualizer.setVisibility(View.VISIBLE);
                    lineBarVisualizer.setColor(ContextCompat
                            .getColor(this, (R.color.knobPointerIndigo)));
                    lineBarVisualizer.setDensity(120);
                    lineBarVisualizer.setPlayer(sessionID);
                    currentPlaylistIndex = 6;
                    lastTabIndex = 1;
                    break;

                case 6:
                    circleBarVisualizer = findViewById(R.id.circleBarVisualizerView);
                    circleBarVisualizer.setVisibility(View.VISIBLE);
                    circleBarVisualizer.setColor(ContextCompat
                            .getColor(this, (R.color.colorAccent)));
                    circleBarVisualizer.setPlayer(sessionID);
                    currentPlaylistIndex = 7;
                    lastTabIndex = 2;

                    break;

                case 7:
                    barVisualizer = findViewById(R.id.barVisualizerView);
                    barVisualizer.setVisibility(View.VISIBLE);
                    barVisualizer.setColor(ContextCompat
                            .getColor(this, (R.color.cyanMix)));
                    barVisualizer.setDensity(120);
                    barVisualizer.setPlayer(sessionID);
                    currentPlaylistIndex = 8;
                    lastTabIndex = 3;

                    break;

                case 8:
                    lineVisualizer = findViewById(R.id.linVisualizerView);
                    lineVisualizer.setVisibility(View.VISIBLE);
                    lineVisualizer.setColor(ContextCompat
                            .getColor(this, (R.color.PurpleMix)));
                    lineVisualizer.setPlayer(sessionID);
                    lineVisualizer.setStrokeWidth(1);
                    currentPlaylistIndex = 9;
                    lastTabIndex = 4;
                    break;

                case 9:
                    visualizerEngine = new me.bogerchan.niervisualizer.NierVisualizerManager();
                    visualizerEngine.init(0);
                    surfaceView = findViewById(R.id.visualizerTestView);
                    surfaceView.setVisibility(View.VISIBLE);
                    visualizerEngine.start(
                            surfaceView, new me.bogerchan.niervisualizer.renderer.IRenderer[]{
                                    new me.bogerchan.niervisualizer.renderer.columnar.ColumnarType3Renderer(true),
                                    new me.bogerchan.niervisualizer.renderer.columnar.ColumnarType1Renderer(),
                                    new me.bogerchan.niervisualizer.renderer.line.LineRenderer(true),
                            });
                    currentPlaylistIndex = 0;
                    lastTabIndex = 5;
                    break;

                // An out-of-range type shows nothing and restarts the cycle at type 0.
                default:
                    currentPlaylistIndex = 0;
                    break;
            }
        } catch (Throwable t) {

            showVisualizer();
            resetVisualization();

            Log.e("ExceptionInVisulizer", "toggleVisualization: " + t);
        }

    }

    //Trable Values Declaration
    public void setTrebleLevel(short num) {
        try {
            // A positive level raises bands 3 and 4 only. Zero or a negative level restores the
            // saved preset instead.
            if (num > 0) {
                equalizer.setBandLevel((short) 4, num);
                equalizer.setBandLevel((short) 3, num);
            } else setEqualizerPreset(equalizerIndex);
            // This runs after setEqualizerPreset, which stores TrableValue 0, so the stored value
            // ends up as num.
            getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE).edit()
                    .putInt("TrableValue", num).commit();
        } catch (Throwable e) {
            Log.e("TrableException", "Exception Raised in Trable: " + e);
        }

    }

    //Loading Animation
    public void showLoadingAnimation() {
        LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.animation_layout, rootLayout, false);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

        rootLayout.addView(contentView, params);

        loadingView = this.findViewById(R.id.animation);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation();

    }

    public void showEqualizerPager(final int showPosition) {

        final LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.equalizer_view_pager, rootLayout, false);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // Unlike the loading animation, which is added on top, this page replaces everything in
        // rootLayout.
        rootLayout.removeAllViews();
        rootLayout.addView(contentView, params);

        viewPager = (ViewPager) this.findViewById(R.id.equailizer_pager);
        viewPager.setAdapter(new EqualizerPagerAdapter());
        // Keeps two pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(true, new com.eftimoff.viewpagertransformers.BackgroundToForegroundTransformer());
        viewPager.setCurrentItem(showPosition);
        //Equlizer view pager parent layout
        equalizerPanel = findViewById(R.id.equalizer_view_pager_parent);

        //sliding equalizer up
        nextPageButton.setVisibility(View.VISIBLE);
        bottomPanelButton.setVisibility(View.VISIBLE);

        nextPageButton.startAnimation(fadeAnimation);
        bottomPanelButton.startAnimation(leftSlideAnim);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            // Any scroll-state change cancels the pending volume task, so it does not run while
            // the pager is being touched.
            @Override
            public void onPageScrollStateChanged(int state) {
                //preventing other tasks while touching viewpager
                mainHandler.removeCallbacks(autoVolumeRunnable);
            }
        });

    }

    //Sleep Timer
    public void showSleepView() {
        final LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.sleep_layout, rootLayout, false);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        rootLayout.removeAllViews();

        rootLayout.addView(contentView, params);

        setupSleepTimer();


    }

    //Video Player Layout Inflater
    public void inflateVideoView() {
        Log.d("VideoViewInflating", "inflateVideoView: In ");

        if (areEffectsEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android M on, writing system settings needs the user's write-settings
                // grant. Without it, brightness is left untouched.
                if (Settings.System.canWrite(this)) {
                    // currentPosition receives the current system brightness, or 0 if unset.
                    currentPosition = Settings.System.getInt(
                            getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
                    if (brightness > -1) {
                        // Manual mode is set first; otherwise automatic brightness would override
                        // the written level. A brightness of -1 means no level has been chosen.
                        Settings.System.putInt(getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        Settings.System.putInt(getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS, brightness);
                    }
                }
            } else {
                currentPosition = Settings.System.getInt(
                        getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
                if (brightness > -1) {
                    Settings.System.putInt(getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    Settings.System.putInt(getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, brightness);
                }
            }
        }
        this.refreshAudioEffects();
        if (areEffectsEnabled && mediaController != null) {
            mediaController.getTransportControls().stop();
        }

        if (isActivityAlive) {
            slideDown(equalizerPanel);
            equalizerPanel.setVisibility(View.GONE);
            isActivityAlive = false;
            nextPageButton.clearAnimation();
            nextPageButton.setVisibility(View.GONE);
            bottomPanelButton.clearAnimation();
            bottomPanelButton.setVisibility(View.GONE);
        }
        if (controlsVisible) {
            slideDown(controlsLayout2);
            controlsLayout2.setVisibility(View.GONE);
            controlsVisible = false;
        }
        LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.video_view, rootLayout, false);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

        // The side layouts are inflated before removeAllViews. Passing attachToRoot false only
        // borrows rootLayout for layout parameters.
        View volumeContentView = inflater.inflate(R.layout.video_volume_layout, rootLayout, false);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View brightnessContentView = inflater.inflate(R.layout.video_brightness_layout, rootLayout, false);

        rootLayout.removeAllViews();

        rootLayout.addView(contentView, params);

        rootLayout.addView(volumeContentView, layoutParams);

        rootLayout.addView(brightnessContentView, layoutParams);

        RotateLayout volumeLayout = findViewById(R.id.vol_seekbar_wrapper);

        RotateLayout brightnessLayout = findViewById(R.id.bright_seekbar_wrapper);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        // The volume slider is pinned 15 px from the end edge and stretched from top to bottom.
        // The brightness slider below mirrors it at the start edge.
        constraintSet.connect(volumeLayout.getId(), ConstraintSet.END, rootLayout.getId(), ConstraintSet.END, 15);
        constraintSet.connect(volumeLayout.getId(), ConstraintSet.TOP,
                rootLayout.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(volumeLayout.getId(), ConstraintSet.BOTTOM,
                rootLayout.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.applyTo(rootLayout);

        constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        constraintSet.connect(brightnessLayout.getId(), ConstraintSet.START, rootLayout.getId(), ConstraintSet.START, 15);
        constraintSet.connect(brightnessLayout.getId(), ConstraintSet.TOP,
                rootLayout.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(brightnessLayout.getId(), ConstraintSet.BOTTOM,
                rootLayout.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.applyTo(rootLayout);

        // The video seek bar is inflated into listLayout only once and reused afterwards. In both
        // branches the audio seek bar is hidden and disabled.
        if (trackSeekBar == null) {

            seekBar.setVisibility(View.GONE);
            seekBar.setEnabled(false);

            View seekbarLayout = inflater.inflate(R.layout.video_seekbar, listLayout, false);
            listLayout.addView(seekbarLayout);

            trackSeekBar = seekbarLayout.findViewById(R.id.video_seekbar);
        } else {
            seekBar.setVisibility(View.GONE);
            seekBar.setEnabled(false);
        }


        trackSeekBar.setVisibility(View.VISIBLE);
        trackSeekBar.setEnabled(true);

        //initializing variables
        videoView = findViewById(R.id.videoView);
        videoContainer = findViewById(R.id.video_view_wrapper);

        volumeSeekBar = findViewById(R.id.video_vol_seekbar);
        bassSeekBar = findViewById(R.id.video_bright_seekbar);

        // Fill mode and the stored deltas are read only on screens of 320 dpi or less. On denser
        // screens fillWidthFlag keeps its previous value, false by default.
        if (screenDensityDpi <= 320) {
            fillWidthFlag = prefs.getBoolean("isFillWidth", false);

            deltaWidth = prefs.getInt("DeltaWidth", 80);

            deltaHeight = prefs.getInt("DeltaHeight", 100);

        }
        // When not filling the width, the video wraps its width and is centred between the left
        // and right edges, with the tiled background filling the sides.
        if (!fillWidthFlag) {
            ConstraintLayout.LayoutParams videoParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            videoView.setLayoutParams(videoParams);

            // The cast requires the drawable resource to be a bitmap.
            BitmapDrawable background = (BitmapDrawable) getResources().getDrawable(R.drawable.video_back);
            background.setGravity(Gravity.FILL);

            videoContainer.setBackground(background);

            constraintSet = new ConstraintSet();
            constraintSet.clone(videoContainer);
            constraintSet.connect(videoView.getId(), ConstraintSet.LEFT, videoContainer.getId(), ConstraintSet.LEFT, 0);
            constraintSet.connect(videoView.getId(), ConstraintSet.RIGHT, videoContainer.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.applyTo(videoContainer);
        } else {
            videoContainer.setBackgroundColor(getResources().getColor(R.color.black));
        }

        videoView.setVideoURI(videoUri);

        setupPlayerListeners();


        Log.d("VideoViewInflatingOut", "inflateVideoView: Out ");

    }

    //Slide Visualizer
    public void showVisualizer() {

        // Any pending hide is cancelled so that only the one posted below stays scheduled for the
        // new album view.
        albumHideHandler.removeCallbacks(albumHider);

        queuePosition = PlaybackQueue.position;

        if (isActivityAlive) {
            slideDown(equalizerPanel);
            // Adapters are detached so the pagers drop their pages before the layout is replaced.
            albumPager.setAdapter(null);
            mainPager.setAdapter(null);
            viewPager.setAdapter(null);
            isActivityAlive = false;
            nextPageButton.clearAnimation();
            nextPageButton.setVisibility(View.GONE);
            bottomPanelButton.clearAnimation();
            bottomPanelButton.setVisibility(View.GONE);

        }

        final LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.visualizer_layout, rootLayout, false);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

        rootLayout.removeAllViews();
        rootLayout.addView(contentView, params);

        albumArt = findViewById(R.id.main_album_art);

        if (albumArtBitmap == null) {

            albumArt.setImageBitmap(null);

        } else {
            albumArt.setImageBitmap(albumArtBitmap);
            albumArt.startAnimation(fadeInAnimation2);
            setAnimationListeners();

        }

        // Art is hidden after 7 s when auto-hide is on or there is no art. Otherwise, when refresh
        // is pending, the art changes after 10 s.
        if (albumAutoHide || albumArtBitmap == null) {
            albumHideHandler.postDelayed(albumHider, 7000);
        } else {
            if (albumRefreshPending) {
                artHandler.postDelayed(albumArtTask, 10000);
            }

        }

        albumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap changes the art at once and restarts the 10 s timer, so the automatic
                // change does not follow right after.
                if (albumRefreshPending) {
                    Haptics.sleeper.pulse(20L);
                    changeAlbumArt();
                    fadeOutAnimation2.cancel();
                    albumArt.startAnimation(fadeInAnimation2);
                    artHandler.removeCallbacks(albumArtTask);
                    artHandler.postDelayed(albumArtTask, 10000);
                }
            }
        });

        albumArt.setLongClickable(true);

        albumArt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press opens the slideshow at the current art index with request code 3.
                // Without pending art it only shows a snackbar.
                if (albumRefreshPending) {
                    artPending = true;
                    Intent i = new Intent(MainActivity.this, SlideshowActivity.class);
                    i.putExtra("artIndex", artIndex);
                    Log.e("sendArtIndex", "onLongClick: " + artIndex);
                    startActivityForResult(i, 3);
                    ActivityHelper.applyTransition(MainActivity.this, transitionType);

                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),
                            "Fullscreen Unavailable!", Snackbar.LENGTH_SHORT);

                    SnackbarHelper.applyStyle(getApplicationContext(), snackbar);

                    snackbar.show();
                }

                return true;
            }
        });

    }

}
