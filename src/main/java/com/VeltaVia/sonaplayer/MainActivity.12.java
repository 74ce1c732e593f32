package com.VeltaVia.sonaplayer;

import android.Manifest;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;
import com.VeltaVia.sonaplayer.QueueListActivity.QueueListActivity;
import com.VeltaVia.sonaplayer.videolist.VideoListActivity;
import com.cleveroad.androidmanimation.LoadingAnimationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.techno.fx.video.media.player.ad.R;
import java.util.Objects;

import me.kaelaela.verticalviewpager.VerticalViewPager;

/**
 * The main player screen. Much of its state lives in static fields, so those values survive
 * recreation of the activity for as long as the process lives.
 */
@SuppressLint({"SetTextI18n", "ApplySharedPref", "ClickableViewAccessibility", "InflateParams"})
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Visualizer.OnDataCaptureListener,
        FontChooserFragment.PlayerEventListener, InfoDialogFragment.MediaInfoListener, PlaybackQueue.ServiceBindingListener {

    private static Animation slideInLeftAnim;
    private static Animation slideOutRightAnim;
    private static Animation slideInUpAnim;
    static int screenDensityDpi;
    private static Animation slideOutUpAnim;
    private static Bitmap albumArtBitmap;
    private static Animation fadeInAnim;
    private static Animation fadeOutAnim;
    private static VerticalViewPager albumPager;
    static Uri sdCardUri;
    static AudioManager audioManager;
    private static VerticalViewPager mainPager;
    private static int currentAlbumIndex;
    private static Animation shakeAnim;
    private static Animation shakeSmallAnim;
    private static int earSafeVolume;
    private static Typeface customTypeface;
    static int maxVolume;
    private static int speakerVolume = 0;
    private static boolean powerFlag = true;
    private static boolean isAlbumAutoHidden = true;
    private static int lastTabIndex = 0;
    private static boolean customAlbum = false;
    private static long sleepTimeMillis = 0L;
    static int equalizerIndex = 0;
    static boolean isEqualizerShown = false;
    public static boolean isVideoMode = false;
    private static boolean videoStopped = false;
    private static boolean isTrackInputShown = false;
    public static int savedVideoPosition = 0;
    public static int seekTargetProgress = 0;
    public static boolean isMainCreated = false;
    private static int fontIndex = 0;
    public static boolean isMainActive = true;
    private static PresetReverb presetReverb = null;
    private static boolean fadeInFadeOutEnabled = true;
    private static boolean effectsEnabled = false;
    private static int deltaWidth = 0;
    private static int deltaHeight = 0;
    public static boolean isPlayPauseLocked = false;
    private static int earVolumeLevel = 0;
    private static int brightness = -1;
    private static int enterAnimIndex = 6;
    private static int exitAnimIndex = 0;
    private PlaybackController playbackController;
    private SeekBar seekBar;
    private ImageView albumView;
    private ImageView albumArt;
    private ServiceResultReceiver resultReceiver;
    private int leftReadValue;
    private int rightReadValue;
    private LoadingAnimationView loadingView;
    private ImageButton sleepTimerButton;
    Animation leftSlideAnim;
    private ConstraintLayout mainLayout;
    private ImageButton playListButton;
    private TextSwitcher titleSwitcher;
    private ImageButton shuffleButton;
    private TextSwitcher artistNameSwitcher;
    private ImageButton repeatButton;
    private TextSwitcher bitrateSwitcher;
    private ImageButton nextButton;
    private TextSwitcher bitValueSwitcher;
    private ImageButton prevButton;
    private TextSwitcher statusTextSwitcher;
    private TextSwitcher statusValueSwitcher;
    private TextSwitcher trackSwitcher;
    private TextSwitcher trackNoSwitcher;
    Animation zoomInAnim;
    Animation zoomOutAnim;
    private ImageButton playPauseButton;
    private TextView songNameView;
    private TextView endTimeView;
    private TextView startTimeView;
    private TextView timerSyncView;
    private SeekBar sleepSeekBar;
    private ImageButton equalizerButton;
    private ImageButton nextPageButton;
    private ImageButton prevPageButton;
    private Button sleepActionButton;
    private CustomVideoView videoView;
    private RelativeLayout currentStatusLayout;
    private RelativeLayout seekbarWrapper;
    private RelativeLayout metaLayout;
    private SharedPreferences prefs;
    Animation rightSlideAnim;
    private TextView pointATime;
    private TextView pointBTime;
    private MediaControllerCompat mediaController = null;
    // The order matters: index 0 also serves as the preference key that records a permission
    // request was made.
    String[] requiredPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};
    private boolean settingsOpened = false;
    boolean playEnabled = true;
    private ViewPager viewPager = null;
    private Boolean isStopHeld;
    private Boolean isFastForwarding;
    private Boolean isRewinding;
    private Handler seekHandler;
    private Handler infoHandler;
    private Handler dismissHandler;
    private Handler equalizerHandler;
    private Handler sleepHandler;
    private Handler mainHandler;
    private Handler albumHandler;
    private Handler artHandler;
    private int savedVolLevel;
    private boolean safeVolumeMode;
    private boolean musicStopped;
    private boolean shuffleEnabled;
    private int repeatMode;
    private boolean abEnabled;
    private boolean abRepeatSet;
    // -1 marks an unset A-B point.
    private int abStartPos;
    private int abEndPos;
    private String[] titleValues;
    private String[] albumValues;
    private String[] statusLabels;
    private String[] statusValues;
    private String[] audioLabels;
    private String[] videoLabels;
    private String[] audioDetails;
    private String[] videoDetails;
    private int audioLabelCount;
    private int videoLabelCount;
    private String[] trackLabels;
    private String[] trackValues;
    private int trackLabelCount;
    private int trackIndex;
    private int reverbPreset;
    private int metaIndex;
    int albumCount;
    int statusCount;
    private int albumIndex;
    private int statusIndex;
    private boolean sleepPanelShown;
    ConstraintLayout sleepPanel;
    LinearLayout equalizerPanel;
    ConstraintLayout middleView;
    private boolean videoReset;
    private SeekBar videoSeekBar;
    private boolean fillWidth;
    private float leftGain;
    private float rightGain;
    private int channelProgress;
    private float tempo;
    private int tempoProgress;
    private boolean queueFlag;
    Runnable seekUpdater;
    Runnable sleepTimerRunnable;
    Runnable infoRunnable;
    Runnable hideRunnable;
    Runnable dismissRunnable;
    Runnable albumArtTask;
    Runnable equalizerRunnable;
    Runnable autoVolumeRunnable;
    private final BroadcastReceiver exitReceiver;
    private final BroadcastReceiver queueToggleReceiver;
    private final BroadcastReceiver refreshLibraryReceiver;
    private final BroadcastReceiver saveTagReceiver;

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back acts on the start-edge drawer first. Only the other branch leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else {
            super.onBackPressed();
            // exitAnimIndex comes from the "exitAnim" preference, which defaults to 0.
            ActivityHelper.applyTransition(this, exitAnimIndex);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static flags are set first so other components see this screen as created and active
        // during the rest of setup.
        isMainCreated = true;
        isMainActive = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // customTypeface has to be set before the switcher factories further down run, because
        // every TextView they build reads it.
        if (!ApplicationContextProvider.useDefaultFont)
            customTypeface = Typeface.createFromAsset(getAssets(), ApplicationContextProvider.getFontAssetPath());
        else
            customTypeface = Typeface.DEFAULT;
        fontIndex = ApplicationContextProvider.getFontIndex();
        // statusValues must already hold at least 10 entries at this point. Index 9 is the font
        // slot shown in the status rotation.
        if (!ApplicationContextProvider.useDefaultFont)
            statusValues[9] = ApplicationContextProvider.fontNames[fontIndex];
        else
            statusValues[9] = "Default";
        // The density is read before the layout is inflated. The factories below use it to pick
        // text sizes, and only the listed dpi values match. For example, 400 dpi falls through in
        // the track factory and keeps the TextView's default size.
        screenDensityDpi = getResources().getDisplayMetrics().densityDpi;
        setContentView(R.layout.activity_main);

        mainLayout = findViewById(R.id.main_activity_parent);

        // Every read and write in this class must use this same preference file name, or values
        // will not round-trip.
        prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
        PlaybackQueue.attach(this);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // If the service is unavailable, maxVolume keeps its previous static value, and every
        // level derived from it below follows that value.
        if (audioManager != null)
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 40% of the stream maximum, truncated to an int. For example, a maximum of 15 gives 6 and
        // a maximum of 25 gives 10.
        earSafeVolume = (int) (maxVolume * 0.4F);
        Log.d("MaxVolLevel", "onCreate: MaxVolLevel: " + maxVolume);

        // Speaker and earphone levels come from separate keys. The defaults are 50% and 40% of the
        // maximum, so with a maximum of 15 they are 7 and 6.
        speakerVolume = prefs.getInt("volLevel", (int) (maxVolume * 0.5F));
        earVolumeLevel = prefs.getInt("earVolLevel", (int) (maxVolume * 0.4F));

        // Reads the same key as speakerVolume but skips the below-5 floor, so this value can still
        // be low.
        savedVolLevel = prefs.getInt("volLevel", (int) (maxVolume * 0.5F));
        // A stored speaker level below 5 is replaced by the 50% default, so a restored level never
        // starts nearly silent.
        if (speakerVolume < 5)
            speakerVolume = (int) (maxVolume * 0.5F);
        // Same floor as the speaker level: earphone levels of 4 or less fall back to 40% of the
        // maximum.
        if (earVolumeLevel <= 4)
            earVolumeLevel = (int) (maxVolume * 0.4F);

        Log.d("SpeakerVolLevel", "onCreate: SpeakerVolLevel: " + speakerVolume);
        Log.d("EarVolLevel", "onCreate: EarphoneVolLevel: " + earVolumeLevel);
        // Restore the stored volume for the current output only while the service is not running yet
        if (!SonaHeartService.isServiceRunning) {
            if (isHeadsetConnected(getApplicationContext())) {
                // The comparison uses the unrounded 40% figure. With a maximum of 15, a stored
                // level of 7 exceeds 6.0, so earSafeVolume (6) is applied instead.
                if (safeVolumeMode && earVolumeLevel > maxVolume * 0.4F) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, earSafeVolume, 0);
                    Log.d("streamVolumeSet", "onCreate:earphone " + earSafeVolume);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, earVolumeLevel, 0);
                    Log.d("streamVolumeSet", "onCreate:earphone2 " + earVolumeLevel);
                }
            } else {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, speakerVolume, 0);
                Log.d("streamVolumeSet", "onCreate:speaker " + speakerVolume);
            }
        }
        String sdCardUriString = prefs.getString("SDCardUri", null);

        // An empty or missing preference leaves sdCardUri at whatever it already held, which is
        // null on a fresh process.
        if (!TextUtils.isEmpty(sdCardUriString)) {
            sdCardUri = Uri.parse(sdCardUriString);
            Log.d("MediaListActivity", "onCreate: SdcardUri:" + sdCardUriString);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        middleView = findViewById(R.id.middleView);
        metaLayout = findViewById(R.id.metaLayoutView);
        initMiddleLayout();
        ImageButton optionButton = findViewById(R.id.main_option_button);

        zoomInAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_in_default);
        zoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_out_default);

        seekbarWrapper = findViewById(R.id.seekbar_wrapper);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
        shakeSmallAnim = AnimationUtils.loadAnimation(this, R.anim.shake_small);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        navigationView.getMenu();
        navigationView.setNavigationItemSelectedListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        shuffleEnabled = prefs.getBoolean("shuffle", true);
        repeatMode = prefs.getInt("repeat", 2);
        fillWidth = prefs.getBoolean("isFillWidth", true);
        leftGain = prefs.getFloat("left", 1.0f);
        rightGain = prefs.getFloat("right", 1.0f);
        leftReadValue = prefs.getInt("leftRead", 0);
        rightReadValue = prefs.getInt("rightRead", 0);
        tempo = prefs.getFloat("tempo", 1.0f);
        tempoProgress = prefs.getInt("tempoProgress", 5);
        reverbPreset = prefs.getInt("reverb", 0);
        isAlbumAutoHidden = prefs.getBoolean("albumAutoHide", true);
        customAlbum = prefs.getBoolean("customAlbum", false);
        equalizerIndex = prefs.getInt("Equalizer", 5);
        fadeInFadeOutEnabled = prefs.getBoolean("FadeInFadeOut", true);
        prefs.getInt("LoudValue", 0);
        prefs.getInt("BassValue", 1000);
        prefs.getInt("VirtualValue", 1000);
        prefs.getInt("TrableValue", 0);
        deltaWidth = prefs.getInt("DeltaWidth", 0);
        deltaHeight = prefs.getInt("DeltaHeight", 0);
        brightness = prefs.getInt("brightness", -1);
        channelProgress = prefs.getInt("CP", 10);
        boolean isScreenShowing = prefs.getBoolean("keepScreenOn", true);
        powerFlag = prefs.getBoolean("powerFlag", true);
        enterAnimIndex = prefs.getInt("enterAnim", 6);
        exitAnimIndex = prefs.getInt("exitAnim", 0);
        queueFlag = prefs.getBoolean("QueueFlag", false);
        // exitReceiver is registered only when powerFlag is set. Any unregister must check the
        // same flag, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (powerFlag) {
            registerReceiver(exitReceiver, new IntentFilter("killActivity"));
        }
        // These action strings must match the broadcasts sent elsewhere, or the receivers never
        // fire.
        registerReceiver(refreshLibraryReceiver, new IntentFilter("refreshLibrary"));
        registerReceiver(saveTagReceiver, new IntentFilter("saveTagResult"));
        registerReceiver(queueToggleReceiver, new IntentFilter("QueueToggle"));
        if (isScreenShowing)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        currentStatusLayout = findViewById(R.id.currentStatusLayout);
        playPauseButton = findViewById(R.id.PlayPause);
        // The transport controls start disabled. Nothing in onCreate turns them back on.
        playPauseButton.setEnabled(false);

        playPauseButton.setImageResource(R.drawable.btn_play);

        playPauseButton.setLongClickable(true);
        playPauseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "*    Music Stopped    *", Snackbar.LENGTH_SHORT);
                SnackbarHelper.style(getApplicationContext(), snackbar);
                snackbar.show();
                playPauseButton.setImageResource(R.drawable.matte_stop_big);
                musicStopped = true;
                playEnabled = false;
                // Marks that this press ended in a stop, so the ACTION_UP that follows resets the
                // button instead of toggling playback.
                isStopHeld = true;
                if (isVideoMode && videoView != null) {
                    // Video stops by pausing and resetting the saved position and bar to 0.
                    // videoReset marks that playback must start from the beginning.
                    videoStopped = true;
                    savedVideoPosition = 0;
                    videoView.pause();
                    videoSeekBar.setProgress(0);
                    videoReset = true;
                } else {
                    mediaController.getTransportControls().pause();
                    mediaController.getTransportControls().seekTo(0);
                    seekBar.setProgress(0);
                    mediaController.getTransportControls().stop();
                }

                startTimeView.setText("00:00");
                return true;
            }
        });
        // Returning false lets the view's own click and long-click detection keep running. That is
        // why a long press fires the stop handler and a later ACTION_UP still arrives here with
        // isStopHeld already true.
        playPauseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Releasing after a long-press stop only resets the button
                    if (isStopHeld) {
                        playPauseButton.setImageResource(R.drawable.btn_play);
                        isStopHeld = false;
                        // After a stop, playEnabled stays false so the next tap is not treated as
                        // a resume from the stopped state.
                        playEnabled = false;
                    } else {
                        // isPlayPauseLocked is a public static gate. While it is set, taps on the
                        // button do nothing.
                        if (!isPlayPauseLocked)
                            togglePlayPause();
                    }
                }
                return false;
            }
        });

        playListButton = findViewById(R.id.play_list);
        playListButton.setEnabled(false);
        playListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playListButton.startAnimation(shakeAnim);
                Haptics.Feedback.vibrate(20);
                // queueFlag chooses between the queue list and the media list. Request code 1 is
                // shared with the video list long-press, so results from both arrive under the
                // same code.
                if (queueFlag) {
                    Intent intent = new Intent(MainActivity.this, QueueListActivity.class);
                    startActivityForResult(intent, 1);
                    ActivityHelper.applyTransition(MainActivity.this, enterAnimIndex);
                } else openMediaList();
            }
        });
        sleepTimerButton = findViewById(R.id.sleep_timer);
        sleepTimerButton.setEnabled(false);
        sleepTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                artHandler.removeCallbacks(albumArtTask);
                Haptics.Feedback.vibrate(20);
                sleepTimerButton.startAnimation(shakeAnim);
                if (!sleepPanelShown) {
                    if (videoView != null && isVideoMode) {
                        videoView.pause();
                        refreshAudioEffects();
                        // Nulling videoView while isVideoMode stays true makes the `videoView !=
                        // null && isVideoMode` checks treat video as hidden. Reopening it has to
                        // go through inflateVideoView().
                        videoView = null;
                        showSeekBar();
                    }
                    if (isEqualizerShown) {
                        slideDown(equalizerPanel);
                        albumPager.setAdapter(null);
                        mainPager.setAdapter(null);
                        viewPager.setAdapter(null);
                        equalizerPanel.setVisibility(View.GONE);
                        isEqualizerShown = false;
                        nextPageButton.clearAnimation();
                        nextPageButton.setVisibility(View.GONE);
                        prevPageButton.clearAnimation();
                        prevPageButton.setVisibility(View.GONE);
                    }
                    clearVisualizer(lastTabIndex);
                    showSleepView();
                    prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                    sleepSeekBar.setProgress(prefs.getInt("sleepSeek", 1));
                    // The default sleep time is 300000 ms, which is 5 minutes, and the default
                    // slider position is 1.
                    sleepTimeMillis = prefs.getLong("sleepTime", 300000);
                    slideUp(sleepPanel);
                    // The visibility of timerSyncView is the only running-timer flag in this
                    // class. The action button mirrors it.
                    sleepActionButton.setVisibility(timerSyncView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
                    sleepPanelShown = true;
                } else {
                    slideDown(sleepPanel);
                    sleepPanelShown = false;
                    if (isVideoMode) {
                        inflateVideoView();
                        // The controller position is cast to int, which holds for offsets up to
                        // 2,147,483,647 ms, about 24.8 days.
                        videoView.seekTo((int) mediaController.getPlaybackState().getPosition());
                    } else {
                        showVisualizer();
                        resetVisualization();
                    }
                }
            }
        });
        sleepTimerButton.setLongClickable(true);
        sleepTimerButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                sleepTimerButton.startAnimation(shakeAnim);
                Haptics.Feedback.vibrate(30);
                // Long press toggles the timer. A visible timerSyncView means one is running, so
                // this branch stops it.
                if (timerSyncView.getVisibility() == View.VISIBLE) {
                    // Looper.myLooper() is non-null on the UI thread. requireNonNull throws a
                    // NullPointerException if this ever runs on a thread without a looper.
                    resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                    mediaController.sendCommand("SleepStop", null, resultReceiver);
                    timerSyncView.setText("Running");
                    timerSyncView.setVisibility(View.INVISIBLE);
                    sleepHandler.removeCallbacks(sleepTimerRunnable);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "Sleep Timer Stopped", Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(), snackbar);
                    snackbar.show();
                } else {
                    prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                    sleepTimeMillis = prefs.getLong("sleepTime", 300000);
                    // A stored time of 0 or less sends nothing and shows no message.
                    if (sleepTimeMillis > 0) {
                        resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                        Bundle sleepExtra = new Bundle();
                        sleepExtra.putLong("time", sleepTimeMillis);
                        mediaController.sendCommand("SleepTimer", sleepExtra, resultReceiver);
                        // The countdown display first refreshes one second after the timer starts.
                        sleepHandler.postDelayed(sleepTimerRunnable, 1000);
                        timerSyncView.setVisibility(View.VISIBLE);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "Sleep Timer Running", Snackbar.LENGTH_SHORT);
                        SnackbarHelper.style(getApplicationContext(), snackbar);
                        snackbar.show();
                    }
                }
                return true;
            }
        });
        playListButton.setLongClickable(true);
        playListButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
                intent.putExtra("FOCUS", false);
                intent.putExtra("scrollId", mediaController.getMetadata().getDescription().getMediaId());
                startActivityForResult(intent, 1);
                ActivityHelper.applyTransition(MainActivity.this, enterAnimIndex);
                return true;
            }
        });
        nextButton = findViewById(R.id.next);
        nextButton.setEnabled(false);
        nextButton.setLongClickable(true);
        nextButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Haptics.Feedback.vibrate(50);
                isFastForwarding = true;
                final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper()));
                // Keep seeking forward every 200 ms while the button is held
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFastForwarding) {
                            if (isVideoMode && videoView != null) {
                                Log.d("VideoSeekPos", "run: val " + videoView.getCurrentPosition());
                                // The next target is built from the seek bar's progress, not from
                                // videoView.getCurrentPosition(). Repeated steps therefore keep
                                // adding up even if an earlier seek has not landed yet.
                                int val = videoSeekBar.getProgress() + 5000;
                                videoView.seekTo(val);
                                videoSeekBar.setProgress(val);
                            } else
                                mediaController.getTransportControls().seekTo(mediaController.getPlaybackState().getPosition() + 5000);
                            handler.postDelayed(this, 200);
                        }
                    }
                }, 0);
                return true;
            }
        });
        nextButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // An ACTION_UP that ends a hold only stops the repeating seek. Only a plain
                    // tap, with no hold before it, changes the track.
                    if (isFastForwarding)
                        isFastForwarding = false;
                    else {
                        // Periodic position updates stop first and the stored position is reset to
                        // 0. commit() writes the value before the skip starts, so the next track
                        // does not resume at the old offset.
                        seekHandler.removeCallbacks(seekUpdater);
                        SharedPreferences.Editor editor = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE).edit();
                        editor.putLong("currentPosition", 0);
                        editor.commit();
                        if (isVideoMode && videoView != null) {
                            videoStopped = true;
                            videoView.pause();
                            refreshAudioEffects();
                        }
                        playbackController.getTransport().skipNext();
                    }
                }
                return false;
            }
        });
        prevButton = findViewById(R.id.prev);
        prevButton.setEnabled(false);
        prevButton.setLongClickable(true);
        prevButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Haptics.Feedback.vibrate(50);
                isRewinding = true;
                final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper()));
                // Keep seeking backward every 200 ms while the button is held
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isRewinding) {
                            if (isVideoMode && videoView != null) {
                                int val = videoSeekBar.getProgress() - 5000;
                                // The video target is clamped at 0, so rewinding near the start
                                // lands on 0 rather than a negative position.
                                videoView.seekTo(val < 0 ? 0 : val);
                                videoSeekBar.setProgress(val < 0 ? 0 : val);
                            } else
                                mediaController.getTransportControls().seekTo(mediaController.getPlaybackState().getPosition() - 5000);
                            handler.postDelayed(this, 200);
                        }
                    }
                }, 0);
                return true;
            }
        });
        prevButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isRewinding)
                        isRewinding = false;
                    else {
                        seekHandler.removeCallbacks(seekUpdater);
                        SharedPreferences.Editor editor = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE).edit();
                        editor.putLong("currentPosition", 0);
                        editor.commit();
                        if (isVideoMode && videoView != null) {
                            videoStopped = true;
                            videoView.pause();
                            refreshAudioEffects();
                        }
                        playbackController.getTransport().skipPrevious();
                    }
                }
                return false;
            }
        });
        shuffleButton = findViewById(R.id.shuffle);
        shuffleButton.setEnabled(false);

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shuffleEnabled) {
                    shuffleButton.setImageResource(R.drawable.shuffle_off);
                    shuffleEnabled = false;
                    resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                    Bundle shuffleBundle = new Bundle();
                    shuffleBundle.putBoolean("shuffle", false);
                    // After the mode change, nextSong is sent so the upcoming track is picked
                    // under the new shuffle setting.
                    mediaController.sendCommand("shuffle", shuffleBundle, resultReceiver);
                    mediaController.sendCommand("nextSong", null, resultReceiver);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "*    Shuffle Off    *", Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(), snackbar);
                    snackbar.show();
                    prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // commit() writes synchronously, so the stored flag matches the button even if
                    // the process ends right after.
                    editor.putBoolean("shuffle", false);
                    editor.commit();
                } else {
                    shuffleButton.setImageResource(R.drawable.shuffle_on);
                    shuffleEnabled = true;
                    Bundle shuffleBundle2 = new Bundle();
                    shuffleBundle2.putBoolean("shuffle", true);
                    resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                    mediaController.sendCommand("shuffle", shuffleBundle2, resultReceiver);
                    mediaController.sendCommand("nextSong", null, resultReceiver);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "*     Shuffle On    *", Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(), snackbar);
                    snackbar.show();
                    prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("shuffle", true);
                    editor.commit();
                }
            }
        });

        shuffleButton.setLongClickable(true);
        shuffleButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press only reshuffles the next track. With shuffle off it just shows a hint
                // and changes nothing.
                if (shuffleEnabled) {
                    Bundle shuffleBundle = new Bundle();
                    shuffleBundle.putBoolean("shuffle", true);
                    resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                    mediaController.sendCommand("shuffle", shuffleBundle, resultReceiver);
                    mediaController.sendCommand("nextSong", null, resultReceiver);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "Next Song Shuffled",
                            Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(), snackbar);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "Enable Shuffle First!",
                            Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(), snackbar);
                    snackbar.show();
                }
                return true;
            }
        });
        repeatButton = findViewById(R.id.repeat);
        repeatButton.setEnabled(false);
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void onClick(View v) {
                // While A-B repeat is active, a tap clears it and leaves the repeat mode
                // untouched.
                if (abEnabled)
                    removeRepeatAB();
                else {
                    // Cycle repeat mode: off -> one -> all -> off
                    if (repeatMode == 0) {
                        repeatButton.setImageResource(R.drawable.repeat_one);
                        repeatMode = 1;
                        resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                        Bundle repeatBundle = new Bundle();
                        repeatBundle.putInt("repeat", 1);
                        mediaController.sendCommand("repeat", repeatBundle, resultReceiver);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "*    Repeat One   *",
                                Snackbar.LENGTH_SHORT);
                        SnackbarHelper.style(getApplicationContext(), snackbar);
                        snackbar.show();
                        prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("repeat", 1);
                        editor.commit();
                    } else if (repeatMode == 1) {
                        repeatButton.setImageResource(R.drawable.repeat_all);
                        repeatMode = 2;
                        resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                        Bundle repeatBundle = new Bundle();
                        repeatBundle.putInt("repeat", 2);
                        mediaController.sendCommand("repeat", repeatBundle, resultReceiver);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "*     Repeat All    *",
                                Snackbar.LENGTH_SHORT);
                        SnackbarHelper.style(getApplicationContext(), snackbar);
                        snackbar.show();
                        prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("repeat", 2);
                        editor.commit();
                    } else if (repeatMode == 2) {
                        repeatButton.setImageResource(R.drawable.repeat_off);
                        repeatMode = 0;
                        resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                        Bundle repeatBundle = new Bundle();
                        repeatBundle.putInt("repeat", 0);
                        mediaController.sendCommand("repeat", repeatBundle, resultReceiver);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "*     Repeat Off    *",
                                Snackbar.LENGTH_SHORT);
                        SnackbarHelper.style(getApplicationContext(), snackbar);
                        snackbar.show();
                        prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("repeat", 0);
                        editor.commit();
                    }
                }
            }
        });
        repeatButton.setLongClickable(true);
        repeatButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!abEnabled)
                    enableRepeatAB();
                else
                    removeRepeatAB();
                return true;
            }
        });
        if (shuffleEnabled)
            shuffleButton.setImageResource(R.drawable.shuffle_on);
        else
            shuffleButton.setImageResource(R.drawable.shuffle_off);
        // Stored repeat values outside 0 to 2 leave the layout's default icon in place.
        if (repeatMode == 0)
            repeatButton.setImageResource(R.drawable.repeat_off);
        else if (repeatMode == 1)
            repeatButton.setImageResource(R.drawable.repeat_one);
        else if (repeatMode == 2)
            repeatButton.setImageResource(R.drawable.repeat_all);
        seekBar = findViewById(R.id.music_seekbar);
        seekBar.setEnabled(false);
        songNameView = findViewById(R.id.song_name);
        endTimeView = findViewById(R.id.end_time);
        startTimeView = findViewById(R.id.startTime);
        albumView = findViewById(R.id.album);
        titleSwitcher = findViewById(R.id.simpleTextSwitcher);
        artistNameSwitcher = findViewById(R.id.artistTextSwitcher);
        trackSwitcher = findViewById(R.id.track_switcher);
        trackNoSwitcher = findViewById(R.id.track_no_switcher);
        bitrateSwitcher = findViewById(R.id.bitrateSwitcher);
        bitValueSwitcher = findViewById(R.id.bitValueSwitcher);
        statusTextSwitcher = findViewById(R.id.statusTextSwitcher);
        statusValueSwitcher = findViewById(R.id.statusValueSwitcher);
        timerSyncView = findViewById(R.id.timer_sync);
        equalizerButton = findViewById(R.id.equalizerbtn);
        equalizerButton.setHapticFeedbackEnabled(false);
        equalizerButton.setEnabled(false);
        nextPageButton = findViewById(R.id.next_page);
        prevPageButton = findViewById(R.id.prev_page);
        rightSlideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_anim);
        leftSlideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_anim);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user update the seek target and time label. Programmatic
                // progress updates leave seekTargetProgress alone.
                if (fromUser) {
                    seekTargetProgress = progress;
                    startTimeView.setText(formatDuration(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging cancels an A-B loop. Positions of -1 mean no point is set.
                if (abRepeatSet) {
                    abRepeatSet = false;
                    pointATime.setText("00:00");
                    abStartPos = -1;
                    pointBTime.setText("00:00");
                    abEndPos = -1;
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),
                            "  RepeatA-B Reset  ", Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(), snackbar);
                    snackbar.show();
                }
                startTimeView.setScaleX(1.1f);
                startTimeView.setScaleY(1.1f);
                // Periodic updates stop during the drag so they do not pull the thumb back.
                seekHandler.removeCallbacks(seekUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaController != null) {
                    startTimeView.setScaleX(1.0f);
                    startTimeView.setScaleY(1.0f);
                    // The seek happens only on release, to the last dragged value, and updates
                    // restart with no delay.
                    mediaController.getTransportControls().seekTo(seekTargetProgress);
                    seekHandler.postDelayed(seekUpdater, 0);
                }
            }
        });
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Haptics.Feedback.vibrate(20);
                if (viewPager != null && viewPager.getVisibility() == View.VISIBLE) {
                    int currentIndex = viewPager.getCurrentItem();
                    // The three pager pages form a ring: next goes 0, 1, 2, 0 and previous goes 0,
                    // 2, 1, 0.
                    switch (currentIndex) {
                        case 0:
                            viewPager.setCurrentItem(1, true);
                            break;
                        case 1:
                            viewPager.setCurrentItem(2, true);
                            break;
                        case 2:
                            viewPager.setCurrentItem(0, true);
                            break;
                    }
                }
            }
        });
        prevPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Haptics.Feedback.vibrate(20);
                if (viewPager != null && viewPager.getVisibility() == View.VISIBLE) {
                    int currentIndex = viewPager.getCurrentItem();
                    switch (currentIndex) {
                        case 0:
                            viewPager.setCurrentItem(2, true);
                            break;
                        case 1:
                            viewPager.setCurrentItem(0, true);
                            break;
                        case 2:
                            viewPager.setCurrentItem(1, true);
                            break;
                    }
                }
            }
        });
        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Haptics.Feedback.vibrate(20);
                String message = "AlbumArt Unavailable!";
                View anchor = findViewById(R.id.snackbarLayout);
                // Album art toggles only in audio mode with an art bitmap loaded. Otherwise the
                // default "Unavailable" message is shown.
                if (videoView == null && !isVideoMode && albumArt != null) {
                    if (albumArt.getVisibility() != View.VISIBLE && albumArtBitmap != null) {
                        albumArt.setVisibility(View.VISIBLE);
                        // Showing the art by hand turns auto-hide off. The stored flag is the
                        // inverse of the art's visibility.
                        isAlbumAutoHidden = false;
                        albumArt.startAnimation(zoomInAnim);
                        setAnimationListeners();
                        // The art hides itself after 20000 ms, which is 20 seconds, unless the
                        // task is removed first.
                        artHandler.postDelayed(albumArtTask, 20000);
                        prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("albumAutoHide", false);
                        editor.commit();
                        message = "AlbumArt AutoHide off";
                        anchor = findViewById(R.id.snackbarLayout);
                    } else if (albumArt.getVisibility() == View.VISIBLE && albumArtBitmap != null) {
                        zoomInAnim.cancel();
                        zoomOutAnim.cancel();
                        albumArt.clearAnimation();
                        artHandler.removeCallbacks(albumArtTask);
                        albumArt.setVisibility(View.GONE);
                        isAlbumAutoHidden = true;
                        prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("albumAutoHide", true);
                        editor.commit();
                        message = "AlbumArt AutoHide On";
                        anchor = findViewById(R.id.snackbarLayout);
                    }

                }
                final Snackbar snackbar = Snackbar.make(anchor, message, Snackbar.LENGTH_SHORT);
                SnackbarHelper.style(getApplicationContext(), snackbar);
                snackbar.show();
            }
        });
        albumView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The VIDEO metadata entry is compared with the string "true", so any other value,
                // including "TRUE", counts as audio.
                if (!mediaController.getMetadata().getString("VIDEO").equals("true")) {
                    Bundle fileInfo = buildFileInfoBundle();
                    Bundle metaInfo = buildMetadataBundle();
                    String uniqueID = mediaController.getMetadata().getDescription().getMediaId();
                    String filePath = mediaController.getMetadata().getString("SONGPATH");
                    showInfoPopup(fileInfo, filePath, false, uniqueID, metaInfo, null);
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "AlbumArt Unavailable",
                            Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(), snackbar);
                    snackbar.show();
                }
                return true;
            }
        });
        ViewGroup transitionsContainer = findViewById(R.id.middleView);
        // middleView must carry a LayoutTransition, for example from animateLayoutChanges in the
        // layout. Otherwise getLayoutTransition() returns null here.
        transitionsContainer.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        trackSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myView = new TextView(MainActivity.this);
                myView.setTypeface(customTypeface);
                myView.setGravity(Gravity.START);
                myView.setSingleLine(true);
                myView.setIncludeFontPadding(false);
                myView.setLineSpacing(0, 0);
                myView.setEllipsize(TextUtils.TruncateAt.END);
                if (screenDensityDpi <= 240)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                else if (screenDensityDpi == 320)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                else if (screenDensityDpi == 420)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                else if (screenDensityDpi >= 480)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                myView.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
                return myView;
            }
        });
        trackNoSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myView = new TextView(MainActivity.this);
                myView.setTypeface(customTypeface);
                myView.setGravity(Gravity.START);
                myView.setSingleLine(true);
                myView.setEllipsize(TextUtils.TruncateAt.END);
                myView.setIncludeFontPadding(false);
                myView.setLineSpacing(0, 0);
                if (screenDensityDpi <= 240)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                else if (screenDensityDpi == 320)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                else if (screenDensityDpi == 420)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                else if (screenDensityDpi >= 480)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                myView.setTextColor(getResources().getColor(android.R.color.white));
                return myView;
            }
        });
        titleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myView = new TextView(MainActivity.this);
                myView.setGravity(Gravity.START);
                myView.setTypeface(customTypeface);
                myView.setSingleLine(true);
                myView.setEllipsize(TextUtils.TruncateAt.END);
                myView.setIncludeFontPadding(false);
                myView.setLineSpacing(0, 0);
                if (screenDensityDpi <= 240)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                else if (screenDensityDpi == 420)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                else
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                myView.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
                return myView;
            }
        });
        artistNameSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myView = new TextView(MainActivity.this);
                myView.setTypeface(customTypeface);
                myView.setIncludeFontPadding(false);
                myView.setLineSpacing(0, 0);
                myView.setGravity(Gravity.START);
                if (screenDensityDpi <= 240)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                else if (screenDensityDpi == 420)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                else
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                myView.setTextColor(getResources().getColor(android.R.color.holo_purple));
                return myView;
            }
        });
        bitrateSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myView = new TextView(MainActivity.this);
                myView.setTypeface(customTypeface);
                myView.setGravity(Gravity.START);
                myView.setSingleLine(true);
                myView.setIncludeFontPadding(false);
                myView.setLineSpacing(0, 0);
                if (screenDensityDpi <= 240)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                else if (screenDensityDpi == 320)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                else if (screenDensityDpi == 420)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                else if (screenDensityDpi >= 480)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                myView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                myView.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
                return myView;
            }
        });
        bitValueSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myView = new TextView(MainActivity.this);
                // The length filter also applies to setText, so values longer than 10 characters
                // are cut to 10 before any ellipsis.
                myView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                myView.setTypeface(customTypeface);
                myView.setIncludeFontPadding(false);
                myView.setLineSpacing(0, 0);
                myView.setGravity(Gravity.START);
                myView.setSingleLine(true);
                if (screenDensityDpi <= 240)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                else if (screenDensityDpi == 320)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                else if (screenDensityDpi == 420)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                else if (screenDensityDpi >= 480)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                myView.setEllipsize(TextUtils.TruncateAt.END);
                myView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                myView.setTextColor(getResources().getColor(android.R.color.white));
                return myView;
            }
        });
        statusValueSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myView = new TextView(MainActivity.this);
                myView.setGravity(Gravity.START);
                myView.setTypeface(customTypeface);
                myView.setIncludeFontPadding(false);
                myView.setLineSpacing(0, 0);
                if (screenDensityDpi <= 240)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                else if (screenDensityDpi == 320) {
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                } else if (screenDensityDpi == 420) {
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                } else if (screenDensityDpi >= 480) {
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                }
                myView.setEllipsize(TextUtils.TruncateAt.END);
                myView.setSingleLine(true);
                myView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                myView.setTextColor(getResources().getColor(android.R.color.white));
                return myView;
            }
        });
        statusTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myView = new TextView(MainActivity.this);
                myView.setTypeface(customTypeface);
                myView.setGravity(Gravity.START);
                myView.setIncludeFontPadding(false);
                myView.setLineSpacing(0, 0);
                if (screenDensityDpi <= 240)
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                else if (screenDensityDpi == 320) {
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                } else if (screenDensityDpi == 420) {
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                } else if (screenDensityDpi >= 480) {
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                }
                myView.setEllipsize(TextUtils.TruncateAt.END);
                myView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                myView.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
                return myView;
            }
        });
        // With this off, each switcher is sized by its visible child rather than the larger of its
        // two children.
        titleSwitcher.setMeasureAllChildren(false);
        artistNameSwitcher.setMeasureAllChildren(false);
        bitValueSwitcher.setMeasureAllChildren(false);
        bitrateSwitcher.setMeasureAllChildren(false);
        statusTextSwitcher.setMeasureAllChildren(false);
        statusValueSwitcher.setMeasureAllChildren(false);
        trackNoSwitcher.setMeasureAllChildren(false);
        trackSwitcher.setMeasureAllChildren(false);

        slideInLeftAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        slideOutRightAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        fadeInAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        slideInUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        slideOutUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);
        titleSwitcher.setInAnimation(slideInUpAnim);
        titleSwitcher.setOutAnimation(slideOutUpAnim);
        artistNameSwitcher.setInAnimation(fadeInAnim);
        artistNameSwitcher.setOutAnimation(fadeOutAnim);
        bitrateSwitcher.setInAnimation(fadeInAnim);
        bitrateSwitcher.setOutAnimation(fadeOutAnim);
        bitValueSwitcher.setInAnimation(slideInLeftAnim);
        bitValueSwitcher.setOutAnimation(slideOutRightAnim);
        statusTextSwitcher.setInAnimation(slideInUpAnim);
        statusTextSwitcher.setOutAnimation(slideOutUpAnim);
        statusValueSwitcher.setInAnimation(slideInLeftAnim);
        statusValueSwitcher.setOutAnimation(slideOutRightAnim);
        trackSwitcher.setInAnimation(fadeInAnim);
        trackSwitcher.setOutAnimation(fadeOutAnim);
        trackNoSwitcher.setInAnimation(slideInLeftAnim);
        trackNoSwitcher.setOutAnimation(slideOutRightAnim);

        titleSwitcher.setCurrentText("Loading...");
        artistNameSwitcher.setCurrentText("Album:");
        bitrateSwitcher.setCurrentText("   Bitrate:");
        bitValueSwitcher.setCurrentText("Loading...");
        statusTextSwitcher.setCurrentText("Volume:");
        statusValueSwitcher.setCurrentText("N/A");
        trackSwitcher.setCurrentText("Track:");
        trackNoSwitcher.setCurrentText("N/A");
        final CoordinatorLayout snackbarLayout = findViewById(R.id.snackbarLayout);
        snackbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbarLayout.startAnimation(shakeSmallAnim);
                // All pending rotation and hide callbacks are removed so a timed update does not
                // override the manual step. The info rotation is then reposted 3 seconds later.
                infoHandler.removeCallbacks(infoRunnable);
                equalizerHandler.removeCallbacks(equalizerRunnable);
                albumHandler.removeCallbacks(hideRunnable);
                dismissHandler.removeCallbacks(dismissRunnable);
                Haptics.Feedback.vibrate(20);
                // Step to the next audio or video detail entry, wrapping around
                try {
                    if (!isVideoMode) {
                        // Pre-increment and wrap: with 4 audio entries, the index runs 0, 1, 2, 3,
                        // 0.
                        if (++metaIndex == audioLabelCount)
                            metaIndex = 0;
                        bitrateSwitcher.setText(audioLabels[metaIndex]);
                        bitValueSwitcher.setText(audioDetails[metaIndex]);
                    } else {
                        if (++metaIndex == videoLabelCount)
                            metaIndex = 0;
                        bitrateSwitcher.setText(videoLabels[metaIndex]);
                        bitValueSwitcher.setText(videoDetails[metaIndex]);
                    }
                    infoHandler.postDelayed(infoRunnable, 3000);
                } catch (Throwable e) {
                    // On failure the index is set to -1, so the next successful tap starts at
                    // entry 0.
                    metaIndex = -1;
                    Log.e("ExceptionRaised", "CoordinatorOnClick: ExceptionInUpdateMetaRunnable" + e);
                }
            }
        });
        snackbarLayout.setLongClickable(true);
        snackbarLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Bundle fileInfo = buildFileInfoBundle();
                Bundle metaInfo = buildMetadataBundle();
                String uniqueID = mediaController.getMetadata().getDescription().getMediaId();
                boolean isVideo = mediaController.getMetadata().getString("VIDEO").equals("true");
                String filePath = mediaController.getMetadata().getString("SONGPATH");
                Haptics.Feedback.vibrate(20);
                showInfoTagDialog(getApplicationContext(), fileInfo, filePath, isVideo, true, uniqueID, metaInfo, false, null, null);
                return true;
            }
        });
        RelativeLayout songPanel = findViewById(R.id.song_panel);
        songPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleSwitcher.startAnimation(shakeSmallAnim);
                artistNameSwitcher.startAnimation(shakeSmallAnim);
                infoHandler.removeCallbacks(infoRunnable);
                equalizerHandler.removeCallbacks(equalizerRunnable);
                albumHandler.removeCallbacks(hideRunnable);
                dismissHandler.removeCallbacks(dismissRunnable);
                Haptics.Feedback.vibrate(20);
                // There is no guard here. albumCount must be at least 1 and no larger than the
                // length of both titleValues and albumValues.
                if (++albumIndex == albumCount)
                    albumIndex = 0;
                artistNameSwitcher.setText(albumValues[albumIndex]);
                titleSwitcher.setText(titleValues[albumIndex]);
                infoHandler.postDelayed(infoRunnable, 3000);
            }
        });
        songPanel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Bundle fileInfo = buildFileInfoBundle();
                Bundle metaInfo = buildMetadataBundle();
                String uniqueID = mediaController.getMetadata().getDescription().getMediaId();
                boolean isVideo = mediaController.getMetadata().getString("VIDEO").equals("true");
                String filePath = mediaController.getMetadata().getString("SONGPATH");
                Haptics.Feedback.vibrate(20);
                showInfoTagDialog(getApplicationContext(), fileInfo, filePath, isVideo, false, uniqueID, metaInfo, false, null, null);
                return true;
            }
        });
        currentStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentStatusLayout.startAnimation(shakeSmallAnim);
                infoHandler.removeCallbacks(infoRunnable);
                equalizerHandler.removeCallbacks(equalizerRunnable);
                albumHandler.removeCallbacks(hideRunnable);
                dismissHandler.removeCallbacks(dismissRunnable);
                Haptics.Feedback.vibrate(20);
                // Track and status entries advance together on one tap, but each wraps at its own
                // count.
                if (++trackIndex == trackLabelCount)
                    trackIndex = 0;
                trackSwitcher.setText(trackLabels[trackIndex]);
                trackNoSwitcher.setText(trackValues[trackIndex]);
                if (++statusIndex == statusCount)
                    statusIndex = 0;
                statusTextSwitcher.setText(statusLabels[statusIndex]);
                statusValueSwitcher.setText(statusValues[statusIndex]);
                infoHandler.postDelayed(infoRunnable, 3000);
            }
        });
        currentStatusLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                currentStatusLayout.startAnimation(shakeSmallAnim);
                Haptics.Feedback.vibrate(50);
                if (isTrackInputShown)
                    hideTrackNumberInput();
                else
                    showTrackNumberInput();

                return true;
            }
        });
        // On Android M and above, all four permissions must be granted before the visualizer
        // starts. The checks index requiredPermissions 0 to 3, so its order matters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SharedPreferences permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
            if (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, requiredPermissions[1]) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, requiredPermissions[2]) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, requiredPermissions[3]) == PackageManager.PERMISSION_GRANTED)
                startVisualizer();
            else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[0])
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[1])
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[2])
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[3])) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                    alert.setTitle("Need Multiple Permissions");
                    alert.setMessage("Fx Player needs Storage and Phone Status Monitoring permissions.");
                    alert.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(MainActivity.this, requiredPermissions, 100);
                        }
                    });
                    alert.show();
                } else if (permissionStatus.getBoolean(requiredPermissions[0], false)) {
                    // Permissions were asked before and denied: send the user to the app settings
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Need Multiple Permissions");
                    builder.setMessage("Fx Player needs Storage and Phone Status Monitoring permissions");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            settingsOpened = true;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // Request code 101 is used for the settings page, separate from 100
                            // for the in-app permission request.
                            startActivityForResult(intent, 101);
                            Toast.makeText(getBaseContext(), "Go to permissions to Grant Storage and Media controls", Toast.LENGTH_LONG).show();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    ActivityCompat.requestPermissions(this, requiredPermissions, 100);
                }
                // The flag is written on every denied path, including the very first request, so a
                // second denied launch goes to the settings branch.
                SharedPreferences.Editor editor = permissionStatus.edit();
                editor.putBoolean(requiredPermissions[0], true);
                editor.commit();
            }
        } else {
            // Below M, runtime permission checks are skipped and the controller is created and
            // connected right away.
            playbackController = new VisualizerSetup(this);
            playbackController.setCallback(new MediaCallback());
            playbackController.connect();
        }

        equalizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening or closing the equalizer cancels any pending auto-volume task. An open
                // sleep panel is hidden at once, without a slide.
                mainHandler.removeCallbacks(autoVolumeRunnable);
                if (sleepPanelShown) {
                    sleepPanel.setVisibility(View.GONE);
                    sleepPanelShown = false;
                }
                equalizerButton.startAnimation(shakeAnim);
                if (!isEqualizerShown) {
                    artHandler.removeCallbacks(albumArtTask);
                    if (videoView != null && isVideoMode) {
                        videoView.pause();
                        refreshAudioEffects();
                        videoView = null;
                        showSeekBar();
                    }
                    clearVisualizer(lastTabIndex);
                    // A tap opens the equalizer pager at page 1 and a long press opens it at page
                    // 0.
                    showEqualizerPager(1);
                    slideUp(equalizerPanel);
                    isEqualizerShown = true;
                } else {
                    Haptics.Feedback.vibrate(20);
                    slideDown(equalizerPanel);
                    isEqualizerShown = false;
                    // Clearing the three adapters releases the pager pages before the video or
                    // visualizer is restored.
                    albumPager.setAdapter(null);
                    mainPager.setAdapter(null);
                    viewPager.setAdapter(null);
                    if (isVideoMode) {
                        inflateVideoView();
                        videoView.seekTo((int) mediaController.getPlaybackState().getPosition());
                    } else {
                        showVisualizer();
                        resetVisualization();
                    }
                    nextPageButton.clearAnimation();
                    nextPageButton.setVisibility(View.GONE);
                    prevPageButton.clearAnimation();
                    prevPageButton.setVisibility(View.GONE);
                }
            }
        });
        equalizerButton.setLongClickable(true);
        equalizerButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mainHandler.removeCallbacks(autoVolumeRunnable);
                artHandler.removeCallbacks(albumArtTask);
                if (sleepPanelShown) {
                    sleepPanel.setVisibility(View.GONE);
                    sleepPanelShown = false;
                }
                equalizerButton.startAnimation(shakeAnim);
                if (!isEqualizerShown) {
                    if (videoView != null && isVideoMode) {
                        videoView.pause();
                        refreshAudioEffects();
                        videoView = null;
                        showSeekBar();
                    }
                    clearVisualizer(lastTabIndex);
                    showEqualizerPager(0);
                    slideUp(equalizerPanel);
                    isEqualizerShown = true;
                } else {
                    slideDown(equalizerPanel);
                    albumPager.setAdapter(null);
                    mainPager.setAdapter(null);
                    viewPager.setAdapter(null);
                    isEqualizerShown = false;
                    if (isVideoMode) {
                        inflateVideoView();
                        videoView.seekTo((int) mediaController.getPlaybackState().getPosition());
                    } else {
                        showVisualizer();
                        resetVisualization();
                    }
                    nextPageButton.clearAnimation();
                    nextPageButton.setVisibility(View.GONE);
                    prevPageButton.clearAnimation();
                    prevPageButton.setVisibility(View.GONE);
                }
                return true;
            }
        });
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Haptics.Feedback.vibrate(20);
                    String title = mediaController.getMetadata().getString("android.media.metadata.TITLE");
                    String fileName = mediaController.getMetadata().getString("FILENAME");
                    // The cast applies to the duration before the division. For example, 245000 ms
                    // becomes 245 seconds.
                    int durationSec = (int) mediaController.getMetadata().getLong("android.media.metadata.DURATION") / 1000;
                    String details = formatDuration(durationSec) + " | " + mediaController.getMetadata().getString("SONGFORMAT") + " | "
                            + mediaController.getMetadata().getString("SIZE");
                    String filePath = mediaController.getMetadata().getString("SONGPATH");
                    String uniqueID = mediaController.getMetadata().getDescription().getMediaId();
                    boolean isVideo = mediaController.getMetadata().getString("VIDEO").equals("true");
                    // Short titles get the file name appended
                    String heading = title.length() < 15 ? title + " - " + fileName : title;
                    Bundle fileInfo = buildFileInfoBundle();
                    Bundle metaInfo = buildMetadataBundle();
                    String albumArtist = mediaController.getMetadata().getString("android.media.metadata.ALBUM") + " - "
                            + mediaController.getMetadata().getString("android.media.metadata.ARTIST");
                    showSongOptions(getApplicationContext(), heading, albumArtist, details, filePath, uniqueID, isVideo, fileInfo, metaInfo);
                } catch (Throwable e) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "Player Not Initialized",
                            Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(), snackbar);
                    snackbar.show();
                }
            }
        });
        // Runs last, after every view and listener above has been wired.
        finishSetup();
    }
}
