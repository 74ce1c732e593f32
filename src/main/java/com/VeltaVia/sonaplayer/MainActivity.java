package com.VeltaVia.sonaplayer;

import android.Manifest;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.VeltaVia.sonaplayer.AlbumListActivity.AlbumListActivity;
import com.VeltaVia.sonaplayer.ArtistListActivity.ArtistListActivity;
import com.VeltaVia.sonaplayer.FolderListActivity.FolderListActivity;
import com.VeltaVia.sonaplayer.MediaListActivity.MediaListActivity;
import com.VeltaVia.sonaplayer.PreferenceActivity.PreferenceActivity;
import com.VeltaVia.sonaplayer.QueueListActivity.QueueListActivity;
import com.VeltaVia.sonaplayer.RecentlyAddedActivity.RecentListActivity;
import com.VeltaVia.sonaplayer.pages.Page;
import com.VeltaVia.sonaplayer.videolist.VideoListActivity;
import com.VeltaVia.sonaplayer.visualizer.core.AudioDataSink;
import com.VeltaVia.sonaplayer.visualizer.core.FftDataBuffer;
import com.VeltaVia.sonaplayer.visualizer.core.Renderer;
import com.VeltaVia.sonaplayer.visualizer.core.RendererController;
import com.VeltaVia.sonaplayer.visualizer.core.VisualizerRenderer;
import com.VeltaVia.sonaplayer.visualizer.core.VisualizerSetupCallback;
import com.VeltaVia.sonaplayer.visualizer.core.WaveDataBuffer;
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
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.sdsmdg.harjot.crollerTest.OnCrollerChangeListener;
import com.techno.fx.video.media.player.ad.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import me.bogerchan.niervisualizer.NierVisualizerManager;
import me.kaelaela.verticalviewpager.VerticalViewPager;

/**
 * The player screen. It also acts as the listener for navigation, visualizer capture, action
 * dialogs, the info dialog and the children fragment.
 *
 * Main screen activity. It wires the A-B repeat buttons, the vertical reverb page selector and the
 * sleep timer panel, and builds the status labels. Playback commands go through the media
 * controller as named custom commands ("Reverb", "SleepTimer", "SleepStop").
 *
 * Screen that receives results from the queue, video, album-art, settings, SD-card and crop
 * screens and relays the changes to the playback service through mediaController. Many fields are
 * static, so their values persist across re-creations of the activity.
 *
 * The main player screen. The audio effects, the equalizer names and several flags are held in
 * static fields, so they are shared across activity instances.
 * Much of its state lives in static fields, so those values survive
 * recreation of the activity for as long as the process lives.
 *
 * The static fields outlive a single instance and stay set across activity recreation within the
 * process. Because of that, onDestroy resets several of them explicitly.
 *
 * Silences four lint checks: text built by concatenation in setText, SharedPreferences.commit() in
 * place of apply(), touch listeners that do not call performClick, and layouts inflated with a
 * null parent.
 * Lint checks suppressed for the whole class. ApplySharedPref covers the synchronous commit()
 * calls in the knob listeners.
 */
@SuppressLint({"SetTextI18n", "ApplySharedPref", "ClickableViewAccessibility", "InflateParams"})
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        Visualizer.OnDataCaptureListener,
        FontChooserFragment.ActionListener,
        InfoDialogFragment.MediaInfoListener,
        PlaybackQueue.ChildrenListener {
    // Static fields belong to the class, not to one activity instance, so their values carry over
    // when the activity is recreated in the same process and return to their initializers only
    // when the process restarts.
    private static Animation fadeInAnimation;
    private static Animation fadeOutAnimation;
    private static Animation slideUpAnimation;
    static int currentIndex;
    private static Animation slideDownAnimation;
    private static Bitmap albumArtBitmap;
    private static Animation slideLeftAnimation;
    private static Animation slideRightAnimation;
    private static VerticalViewPager effectsPager;
    private static int audioSessionId;
    static Uri pendingUri;
    static String[] pageTitles;
    private static Bundle savedMetadata;
    private static String currentTitle;
    static short minBandLevel;
    private static boolean isRestoring;
    static AudioManager audioManager;
    private static Bundle playbackExtras;
    private static Bundle queueExtras;
    // Public and static, so other classes read it without an instance, and it holds only the last
    // value assigned anywhere in the process.
    public static Uri currentUri;
    public static String currentPath;
    private static VerticalViewPager lyricsPager;
    private static int presetIndex;
    private static int reverbIndex;
    private static Animation rotateAnimation;
    private static Animation zoomInAnimation;
    private static int visualizerType;
    private static Typeface customTypeface;
    private static int accentColor;
    static int themeIndex;
    private static int backgroundColor;
    // Starts true once per process, not once per activity instance, because it is static.
    private static boolean isFirstLaunch = true;
    private static boolean isForeground = true;
    // One list for the whole process; a change made through any reference is seen by every reader.
    public static ArrayList<String> songPaths = new ArrayList<>();
    private static boolean isPanelCollapsed = true;
    private static int bassStrength = 0;
    private static int virtualizerStrength = 0;
    private static boolean isServiceBound = false;
    // Seven names, indexed 0 to 6; any index used with this array must stay in that range.
    static String[] reverbPresetNames = {"None", "Room", "Scene", "Hall", "Studio", "Stadium", "Plate"};
    private static long lastBackPressTime = 0L;
    static int eqPresetPosition = 0;
    // Declared short, the same type Equalizer uses for band levels; 1500 is only the starting
    // value.
    static short maxBandLevel = 1500;
    static boolean isEqualizerReady = false;
    static boolean isShuffleOn = false;
    public static boolean isPlayingState = false;
    private static boolean isLyricsShown = false;
    private static boolean isVisualizerShown = false;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static boolean isVideoMode = false;
    public static boolean isFromNotification = false;
    private static boolean isSeeking = false;
    // Starts at -1, outside any valid list index, so it cannot be confused with the first item at
    // 0.
    private static int selectedSongIndex = -1;
    private static boolean isSleepTimerSet = false;
    private static int sleepTimerMinutes = 0;
    public static boolean isAppVisible = true;
    // These five stay null until an effect is created, so check for null before calling into them.
    // Being static, one set is shared by every instance of this activity.
    private static PresetReverb presetReverb = null;
    static Equalizer equalizer = null;
    private static BassBoost bassBoost = null;
    private static Virtualizer virtualizer = null;
    private static LoudnessEnhancer loudnessEnhancer = null;
    private static boolean isEffectsEnabled = true;
    private static int loudnessGain = 0;
    private static int playbackSpeedIndex = 0;
    private static boolean isAutoGainActive = false;
    private static int lyricsOffset = 0;
    private static int lyricsFontSize = 0;
    private static boolean isEditMode = false;
    public static boolean isRecreating = false;
    private static int launchCount = 0;
    public static int playerState = 0;
    // Starts at -1, below any valid position, so it cannot be mistaken for a seek to the start at
    // 0.
    private static int pendingSeekPosition = -1;
    private static boolean isUriHandled = false;
    private static int bandCount = 6;
    private static int serviceRequestCode = 0;
    private ImageButton playButton;
    private RendererController rendererController;
    private SeekBar seekBar;
    private ImageButton nextButton;
    private List<Pair<String, ? extends Renderer>> renderers;
    private ImageView albumArtView;
    private Visualizer audioVisualizer;
    private ImageView backgroundImageView;
    private TextureView textureView;
    private SeekBar lyricsSizeSeekBar;
    private SeekBar speedSeekBar;
    private LinearLayout pointALayout;
    private LinearLayout spinnerLayout;
    private BarVisualizer barVisualizer;
    private CircleBarVisualizer circleBarVisualizer;
    private LineBarVisualizer lineBarVisualizer;
    private int viewWidth;
    private LineVisualizer lineVisualizer;
    private int viewHeight;
    private LoadingAnimationView loadingAnimationView;
    private ImageButton lockButton;
    Animation fadeAnimation;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    private TextSwitcher albumValueSwitcher;
    private ImageButton favoriteButton;
    private TextSwitcher artistSwitcher;
    private ImageButton queueButton;
    private TextSwitcher albumSwitcher;
    private ImageButton menuButton;
    private TextSwitcher durationSwitcher;
    private FrameLayout visualizerFrame;
    private TextSwitcher elapsedSwitcher;
    private InputMethodManager inputMethodManager;
    private TextSwitcher bitrateSwitcher;
    private TextSwitcher formatSwitcher;
    private ScaleGestureDetector scaleGestureDetector;
    private TextSwitcher sampleRateSwitcher;
    private PopupWindow popupWindow;
    Animation blinkAnimation;
    ProgressDialog progressDialog;
    Animation bounceAnimation;
    private ImageButton previousButton;
    private Croller volumeCroller;
    String searchQuery;
    private Croller virtualizerCroller;
    String lyricsText;
    private Croller loudnessCroller;
    private InfoDialogFragment infoDialogFragment;
    private TextView bassValueText;
    private TextView virtualizerValueText;
    private InterstitialAd interstitialAd;
    private TextView loudnessValueText;
    private TextView lyricsTextView;
    private SeekBar volumeSeekBar;
    private ImageButton equalizerButton;
    private ImageButton visualizerButton;
    private ImageButton lyricsButton;
    private Button saveButton;
    private TextView emptyTextView;
    private CustomVideoView videoView;
    private ConstraintLayout videoLayout;
    private RelativeLayout lyricsLayout;
    private RelativeLayout visualizerLayout;
    private RelativeLayout effectsLayout;
    private SharedPreferences preferences;
    private CustomTextInputEditText lyricsEditText;
    Animation pulseAnimation;
    private TextInputLayout lyricsInputLayout;
    private TextView timeTextView;
    private NierVisualizerManager visualizerManager;
    private boolean isBound;
    private TextView durationTextView;
    private SurfaceView surfaceView;
    private MediaControllerCompat mediaController = null;
    // Runtime permission names this activity works with. The Visualizer cannot capture audio
    // without RECORD_AUDIO.
    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};
    private boolean isPermissionGranted = false;
    boolean isFirstFocus = true;
    private ViewPager viewPager = null;
    boolean isMenuOpen = false;
    // Boxed Boolean, so these three start as null rather than false; unboxing one before it is
    // assigned throws NullPointerException.
    private Boolean isEqEnabled;
    private Boolean isLoudnessEnabled;
    private Boolean isAutoGain;
    private Handler lyricsHandler;
    private Handler visualizerHandler;
    private Handler hideHandler;
    private Handler timerHandler;
    private Handler animationHandler;
    private Handler metadataHandler;
    private Handler bufferHandler;
    private Handler clickHandler;
    private Handler blinkHandler;
    private int songCount;
    private boolean isUserSeeking;
    private boolean isUiReady;
    private boolean isLandscape;
    private int currentPathIndex;
    private boolean isLongPressed;
    private boolean isDoubleTapped;
    private int touchX;
    private int touchY;
    private String[] titles;
    private String[] artists;
    private String[] albums;
    private String[] durations;
    private String[] paths;
    private String[] albumIds;
    private String[] folderNames;
    private String[] genres;
    private int blinkState;
    private int selectedPosition;
    private String[] years;
    private String[] mimeTypes;
    private int primaryColor;
    private int secondaryColor;
    private int textColor;
    private int backgroundTint;
    int statusBarHeight;
    int navigationBarHeight;
    private int bandIndex;
    private int presetCount;
    private boolean isControlsVisible;
    ConstraintLayout playerLayout;
    LinearLayout bottomLayout;
    ConstraintLayout miniPlayerLayout;
    private boolean isVideoPrepared;
    private SeekBar videoSeekBar;
    private boolean isVideoLocked;
    private float scaleFactor;
    private float lastTouchY;
    private int videoWidth;
    private float lyricsTextSize;
    private int videoHeight;
    AlertDialog.Builder dialogBuilder;
    private boolean isAdLoaded;
    Runnable colorChangeRunnable;
    Runnable hideMenuRunnable;
    Runnable restoreStateRunnable;
    Runnable reloadRunnable;
    Runnable resetPlayerRunnable;
    Runnable visualizerRunnable;
    Runnable seekUpdateRunnable;
    Runnable metadataRunnable;
    Bitmap blurredBitmap;
    Runnable lyricsRunnable;
    Runnable blinkRunnable;
    private Runnable spinnerRunnable;
    private BroadcastReceiver noisyReceiver;
    private BroadcastReceiver metadataReceiver;
    private BroadcastReceiver playStateReceiver;

    private static VerticalViewPager reverbPager;
    private static VerticalViewPager presetPager;
    // Candidate album-art paths. Case 3 indexes this list with the returned artIndex, so that
    // index must be within its bounds.
    public static ArrayList<String> albumArtPaths = new ArrayList<>();
    // Set while custom album art may be showing. The custom-art-off path in case 4 acts only while
    // this is true and clears it, so a repeated "off" result does nothing.
    private static boolean customAlbumEnabled = false;
    static boolean isEqualizerPanelShown = false;
    static boolean videoSwitchPending = false;
    private static boolean effectsEnabled = false;
    public static boolean isVideoTrack = false;
    public static boolean isActivityResumed = false;
    public static boolean autoPlay = true;
    private Boolean hasStoragePermission =false;
    private Boolean hasPhonePermission = false;
    private Boolean hasAudioPermission = false;
    // Overwritten from the "enterAnim" preference, default 0, whenever the settings screen reports
    // a window-animation change.
    private static int transitionType=6;
    private SeekBar brightnessSeekBar;
    private TextSwitcher infoLabelSwitcher;
    private TextSwitcher bitValueSwitcher;
    private TextSwitcher volumeLabelSwitcher;
    private TextSwitcher albumSwitcher2;
    private TextSwitcher trackSwitcher;
    // Every handler is bound to the looper of the thread that constructs the activity.
    // requireNonNull makes construction fail at once if that thread has none. Because of this, all
    // runnables here run on that thread and may touch views directly.
    private Handler seekHandler = new Handler(Objects.requireNonNull(Looper.myLooper()));
    private Handler infoHandler = new Handler(Objects.requireNonNull(Looper.myLooper()));
    private Handler trackLabelHandler = new Handler(Objects.requireNonNull(Looper.myLooper()));
    private Handler bitrateLabelHandler = new Handler(Objects.requireNonNull(Looper.myLooper()));
    private Handler sleepHandler = new Handler(Objects.requireNonNull(Looper.myLooper()));
    private Handler mainHandler = new Handler(Objects.requireNonNull(Looper.myLooper()));
    private Handler albumHideHandler = new Handler(Objects.requireNonNull(Looper.myLooper()));
    private Handler effectLabelHandler = new Handler(Objects.requireNonNull(Looper.myLooper()));
    private Handler longPressHandler = new Handler(Objects.requireNonNull(Looper.myLooper()));
    private Handler artHandler = new Handler(Objects.requireNonNull(Looper.myLooper()));
    private Handler volumeRampHandler = new Handler(Objects.requireNonNull(Looper.myLooper()));
    private int maxVolume = 8;
    private boolean autoPlayEnabled = false;
    private boolean isFullScreen = false;
    private boolean isSearching = true;
    private int repeatMode = 2;
    private boolean abEnabled = false;
    private boolean abRepeatSet = false;
    // abStartPos and abEndPos are in the same units formatDuration receives. They are -1 when the
    // video screen did not return them.
    private int abStartPos=-1;
    private int abEndPos=-1;
    private String[] albumDefaults = new String[]{"Unknown Album","Unknown Artist","Unknown","Unknown Genre","Unknown Year","Unknown Filename","Not Available"};
    private String[] albumLabels = new String[]{"Album:","Artist:","Composer:","Genre:","Year:","Filename:","Next:"};
    private String[] volumeLabels = new String[]{"   Volume:","Bass Boost:","Virtualizer:","Equalizer:","Loudness:","   Treble: ","Balance:","     Tempo: ","   Reverb: ","FontStyle:"};
    private String[] currentLabels = new String[]{"N/A","N/A","N/A","N/A","N/A","N/A","N/A","N/A","N/A","N/A"};
    private String[] audioLabels = new String[]{"Bitrate: ", "Sample Rate: ", "Format:   ", "Channel:  ", "Size:   "};
    private String[] bitrateLabelsVideo=new String[]{"Resolution: ","Frame Rate: ","Bitrate: ", "Sample Rate: ", "Format:   ", "Channel:  ", "Size:   "};
    private String[] audioDetails = new String[]{"N/A","N/A","N/A","N/A","N/A"};
    private String[] bitValuesVideo=new String[]{"N/A","N/A","N/A","N/A","N/A","N/A", "N/A"};
    // These counts are fixed from the array lengths at construction. The arrays' contents may
    // change later, but not their lengths.
    private int audioLabelCount = audioLabels.length;
    private int bitrateCountVideo = bitrateLabelsVideo.length;

    private String[] labels = new String[]{"Track:","Audio:","Video:"};
    private String[] counts = new String[]{"N/A","N/A","N/A"};
    private int labelCount = labels.length;
    private int trackIndex = -1;
    private int reverbPosition=0;
    private int metaIndex = -1;
    int albumCount = albumDefaults.length;
    int effectCount = volumeLabels.length;
    private int albumIndex = -1;
    private int effectIndex = -1;
    private boolean controlsVisible = false;
    ConstraintLayout sleepTimerLayout = null;
    LinearLayout equalizerPanel = null;
    ConstraintLayout rootLayout = null;
    private boolean isLocked = false;
    private SeekBar trackSeekBar = null;
    private boolean isMuted = false;
    private boolean fillWidthFlag = true;
    private float leftGain = 1.0f;
    private float rightGain = 1.0f;
    private int channelProgress = 10;
    private float minScale = 1.0f;
    private int tempoProgress = 5;
    private Handler fadeHandler = new Handler(Objects.requireNonNull(Looper.myLooper()));
    Animation artZoomInAnimation;
    Animation artZoomOutAnimation;
    AlertDialog.Builder sdCardDialogBuilder = null;
    AlertDialog alertDialog = null;
    // Tracks whether queue mode was last switched on here. Case 1 sends "QueueToggle" only when
    // the returned state differs from this flag, so a result that repeats the current state sends
    // nothing.
    private boolean isQueueMode=false;
    private ImageButton nextPageButton;
    private ImageButton bottomPanelButton;
    private TextView albumText;
    private  ImageView albumArt;
    private  ServiceResultReceiver resultReceiver;

    Runnable seekUpdater = new Runnable() {
        @Override
        public void run() {
            // Clearing the handler before reposting keeps at most one pending copy, even if the
            // runnable was also posted from elsewhere.
            seekHandler.removeCallbacksAndMessages(null);
            try {
                if (videoView!=null && videoView.isPlaying()){
                    // A-B repeat: jump back to the start point once the end point is reached
                    if (abRepeatSet) {
                        // The check is >= rather than == because the position is sampled only once
                        // per second and usually overshoots the end point. For example, with
                        // abEndPos 30500 and samples at 30000 and 31000, the second sample
                        // triggers the seek.
                        if (videoView.getCurrentPosition() >= abEndPos)
                            videoView.seekTo(abStartPos);
                    }
                    // The video branch drives trackSeekBar, while the branch below drives seekBar.
                    trackSeekBar.setProgress(videoView.getCurrentPosition());
                    if (startTimeView.getVisibility()==View.VISIBLE) startTimeView.setText(formatDuration(videoView.getCurrentPosition()));
                }else if(mediaController!=null && mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                    if (abRepeatSet) {
                        if ((int) mediaController.getPlaybackState().getPosition() >= abEndPos)
                            mediaController.getTransportControls().seekTo(abStartPos);
                    }
                    if (startTimeView.getVisibility()==View.VISIBLE) startTimeView.setText(formatDuration((int) mediaController.getPlaybackState().getPosition()));
                    seekBar.setProgress((int) mediaController.getPlaybackState().getPosition());
                }
                // The repost sits inside the try, so a thrown error ends the once-per-second loop
                // until something posts it again.
                seekHandler.postDelayed(this, 1000);
            }catch (Throwable error){Log.e("ExceptionRaised", "run:UpdateSeekbar "+error);}
        }
    };

    Runnable sleepSyncRunnable = new Runnable() {
        @Override
        public void run() {
            sleepHandler.removeCallbacksAndMessages(null);
            // Every 1000 ms tick replaces the shared resultReceiver field with a new receiver.
            resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
            mediaController.sendCommand("SleepSync",null, resultReceiver);
            sleepHandler.postDelayed(this,1000);
        }
    };
    // This is the master of the rotating labels. Each tick it advances the album line and stages
    // the other rotations at 1000, 2000 and 3000 ms, so no two switchers change at the same
    // moment.
    Runnable infoRunnable = new Runnable() {
        @Override
        public void run() {
            infoHandler.removeCallbacksAndMessages(null);
            // albumIndex starts at -1, so the first tick shows entry 0, and it wraps at albumCount
            // (7). albumLabels must have at least as many entries as albumDefaults, since the
            // count comes from albumDefaults.
            ++albumIndex;
            if (albumIndex==albumCount){ albumIndex=0;}
            albumLabelSwitcher.setText(albumLabels[albumIndex]);
            albumValueSwitcher.setText(albumDefaults[albumIndex]);
            infoHandler.postDelayed(this, 4000);
            bitrateLabelHandler.postDelayed(bitrateLabelRunnable,3000);
            effectLabelHandler.postDelayed(effectLabelRunnable,2000);
            trackLabelHandler.postDelayed(trackLabelRunnable,1000);
        }
    };
    Runnable effectLabelRunnable = new Runnable() {
        @Override
        public void run() {
            effectLabelHandler.removeCallbacksAndMessages(null);
            ++effectIndex;
            // effectCount comes from volumeLabels (10 entries), so currentLabels needs at least as
            // many entries.
            if (effectIndex==effectCount){ effectIndex=0;}
            labelSwitcher.setText(volumeLabels[effectIndex]);
            valueSwitcher.setText(currentLabels[effectIndex]);
        }
    };
    Runnable trackLabelRunnable = new Runnable() {
        @Override
        public void run() {
            trackLabelHandler.removeCallbacksAndMessages(null);
            ++trackIndex;
            // labelCount is labels.length (3); counts is indexed in step with labels.
            if (trackIndex==labelCount){ trackIndex=0;}
            trackSwitcher.setText(labels[trackIndex]);
            trackNoSwitcher.setText(counts[trackIndex]);
        }
    };
    final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            fadeHandler.removeCallbacksAndMessages(null);
            // The seek bars are dimmed to 10% alpha, not hidden, so they stay in place and still
            // accept touches.
            volumeSeekBar.setAlpha(0.1f);
            brightnessSeekBar.setAlpha(0.1f);
        }
    };
    Runnable albumHider = new Runnable() {
        @Override
        public void run() {
            albumHideHandler.removeCallbacksAndMessages(null);
            Log.d("AlbumHiderRunning", "run:Invoked ");
            // Both animations are cancelled and cleared before hiding, so a running fade cannot
            // leave the view in a visible state.
            if (albumArt!=null && albumArt.getVisibility()==View.VISIBLE){
                artZoomInAnimation.cancel();
                artZoomOutAnimation.cancel();
                albumArt.clearAnimation();
                albumArt.setVisibility(View.GONE);
            }else albumHideHandler.removeCallbacks(this);
        }
    };
    Runnable albumArtTask = new Runnable() {
        @Override
        public void run() {
            artHandler.removeCallbacksAndMessages(null);
            // The 10-second cycle continues only while a refresh is pending, paths exist, the art
            // is visible and effects are on. Once any of these fails, nothing reposts and the
            // cycle stops.
            if (customAlbumEnabled && albumArtPaths.size()!=0){
                if (albumArt!=null && albumArt.getVisibility()==View.VISIBLE && isActivityResumed){
                    changeAlbumArt();
                    artZoomOutAnimation.cancel();
                    albumArt.startAnimation(artZoomInAnimation);
                    artHandler.postDelayed(albumArtTask,10000);
                }
            }
        }
    };
    Bitmap albumBitmap = null;
    // This runnable never reposts itself. It advances only when infoRunnable posts it, 3000 ms
    // after each 4000 ms tick, and the same holds for effectLabelRunnable and trackLabelRunnable.
    Runnable bitrateLabelRunnable = new Runnable() {
        @Override
        public void run() {
            bitrateLabelHandler.removeCallbacksAndMessages(null);
            try {
                if(isVideoTrack){
                    ++metaIndex;
                    // metaIndex is shared by the 7-entry video list and the 5-entry audio list.
                    // After a mode switch it can already be past the shorter list, so the == wrap
                    // misses. The out-of-range access then lands in the catch, which resets
                    // metaIndex to -1 so the next tick starts again at 0.
                    if (metaIndex==bitrateCountVideo){ metaIndex=0;}
                    bitrateSwitcher.setText(bitrateLabelsVideo[metaIndex]);
                    bitValueSwitcher.setText(bitValuesVideo[metaIndex]);
                }else {
                    ++metaIndex;
                    if (metaIndex==audioLabelCount){ metaIndex=0;}
                    bitrateSwitcher.setText(audioLabels[metaIndex]);
                    bitValueSwitcher.setText(audioDetails[metaIndex]);
                }
            }catch (Throwable error){
                metaIndex=-1;
                Log.e("ExceptionRaised", "run: ExceptionInUpdateMetaRunnable"+error);
            }
        }
    };
    Runnable autoVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            mainHandler.removeCallbacksAndMessages(null);
            // The isEqualizerPanelShown guard makes this one-shot: it is cleared right after the pagers
            // lose their adapters, so a second run does nothing.
            if (isEqualizerPanelShown){
              slideDown(equalizerPanel);
                presetPager.setAdapter(null);
                reverbPager.setAdapter(null);
                viewPager.setAdapter(null);
                isEqualizerPanelShown = false;
                if (isVideoTrack){
                    inflateVideoView();
                    videoView.seekTo((int) mediaController.getPlaybackState().getPosition());
                }
                else {
                    showVisualizer();
                    resetVisualization();
                }
                videoSwitchPending = false;
                nextPageButton.clearAnimation();
                nextPageButton.setVisibility(View.GONE);
                prevPageButton.clearAnimation();
                prevPageButton.setVisibility(View.GONE);

            }
        }
    };
    // Raises the music stream volume one step at a time up to maxVolume
    private Runnable volumeRampTask = new Runnable() {
        @Override
        public void run() {
            // Each pass raises the volume by one and reposts after
            // 50 ms, so going from 3 to maxVolume 8 takes five steps, about 250 ms. Flag 0 shows
            // no system volume UI, and nothing changes if the volume is already at or above
            // maxVolume.
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.d("VideoVolHandler", "run: Starting");
            if (currentVolume < maxVolume) {
                currentVolume++;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                Log.d("VideoVolHandler", "volumeChanged: "+currentVolume);
                volumeRampHandler.postDelayed(this, 50);
            }
        }
    };
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mediaController.getTransportControls().stop();
            onDestroy();
            finishAffinity();
            finishAndRemoveTask();
            stopService(new Intent(MainActivity.this, SonaHeartService.class));
            // System.exit ends the process, so it must stay last; anything that has to happen
            // before exit belongs above it.
            System.exit(0);
        }
    };
    private final BroadcastReceiver queueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // These flags are independent and default to false. One intent can open the queue
            // list, send the toggle and skip, in that order.
            boolean queueSwitch = intent.getBooleanExtra("QueueSwitch",false);
            boolean queueActivity = intent.getBooleanExtra("StartActivity",false);
            boolean startQueue = intent.getBooleanExtra("StartQueue",false);
            boolean skip = intent.getBooleanExtra("SkipNext",false);

            if (queueActivity){
                Intent queueIntent = new Intent(MainActivity.this, QueueListActivity.class);
                MainActivity.this.startActivityForResult(queueIntent,1);
                ActivityHelper.applyTransition(MainActivity.this,transitionType);
            }
            if(startQueue){
                resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                Bundle bundledData = new Bundle();
                bundledData.putBoolean("QueueSwitch",queueSwitch);
                // isQueueMode follows QueueSwitch and chooses the first rotating label. Posting
                // infoRunnable with zero delay restarts the rotation at once, and its first line
                // drops any pending tick.
                isQueueMode=queueSwitch;
                mediaController.sendCommand("QueueToggle",bundledData,resultReceiver);
                infoHandler.postDelayed(infoRunnable,0);
                if (isQueueMode)labels[0]="Queue:";
                else labels[0]="Track:";
            }
            if (skip)mediaController.getTransportControls().skipToNext();

        }
    };
    private final BroadcastReceiver libraryRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
            mediaController.sendCommand("scanMedia",null,resultReceiver);
            Log.d("RefreshBroadcast", "onReceive:Invoked ");
        }
    };
    private final  BroadcastReceiver tagSavedReceiver = new  BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bitmap bitmap = null;
            Bundle tagExtras = intent.getBundleExtra("BUNDLE");
            // Tags are applied only when a BUNDLE extra exists and its SONGPATH matches the value
            // the controller gives for that key. In every case the rescan below still runs.
            if (tagExtras!=null  && mediaController.getMetadata().getString("SONGPATH").equals(tagExtras.getString("SONGPATH"))){
                Log.e("EnteredInTagUpdate", "onReceive: Invoked");
                try{
                    String fileName = intent.getStringExtra("albumImage");
                    FileInputStream fis = openFileInput(fileName);
                    bitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // If the image could not be read or decoded, updateTags still runs, just without
                // an IMAGE entry.
                if (bitmap!=null){
                    tagExtras.putParcelable("IMAGE",bitmap);
                    Log.d("BitmapReceivedSuccess", "onReceive: ");
                }else Log.d("NullBitmapReceived", "onReceive: ");
                updateTags(tagExtras);
            }else Log.e("TagUpdateSuspended", "onReceive: Invoked");
            Log.d("SaveTagBroadcast", "onReceive:Invoked:MediaId= "+intent.getStringExtra("renameId"));
            SharedPreferences preferences = getSharedPreferences("com.VeltaVia.sonaplayer",MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("searchId",intent.getStringExtra("renameId"));
            // commit() writes synchronously, so searchId is stored before the rescan request goes
            // out.
            editor.commit();
            Bundle bundledData = new Bundle();
            bundledData.putBoolean("rename",true);
            bundledData.putString("renameId",intent.getStringExtra("renameId"));
            bundledData.putBoolean("supressSeek",true);
            resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
            mediaController.sendCommand("scanMedia",bundledData,resultReceiver);
        }
    };

    // Opens the notification shade through the hidden StatusBarManager API
    @SuppressLint("WrongConstant")
    private void expandStatusBar() {
        try {
            // StatusBarManager is not part of the public SDK, so it is reached by reflection. Any
            // failure, such as a missing class or method or a refused call, is only printed and
            // the panel stays closed.
            Object statusBarService = getSystemService("statusbar");
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            Method expand = statusBarManager.getMethod("expandNotificationsPanel");
            expand.invoke(statusBarService);
            Log.d("statusExpand", "onOptionsItemSelected:Invoked ");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // This request code identifies the document-tree picker result when it comes back to this
    // activity.
    private static final int FILE_EXPLORER_SYSTEM_REQUEST = 5;

    // The current track's length in ms, as the player's positions (the seek bar's max).
    private static int duration;
    private static Animation bounceOutAnimation;
    private static boolean albumAutoHide = true;
    private static boolean isTrackSearchShown = false;
    private static BassBoost mBassBoost = null;
    // When true, an SD-card grant in case 5 only confirms with a toast. When false, the grant
    // reopens the delete confirmation.
    private static boolean confirmingDelete = false;
    private ImageButton pointAButton;
    private ImageButton pointBButton;
    private LinearLayout pointBLayout;
    private ConstraintLayout mainLayout;
    private FrameLayout contentFrame;
    private InfoDialogFragment infoTagDialog;
    private TextView titleView;
    private TextView elapsedTimeView;
    private TextView durationView;
    private RelativeLayout currentStatusLayout;
    private RelativeLayout metaLayout;
    private CustomTextInputEditText searchInput;
    private TextInputLayout trackNumberLayout;
    private TextView pointATime;
    private TextView pointBTime;

    /* COLLECTS THE TECHNICAL DETAILS OF THE CURRENT MEDIA ITEM FROM THE SESSION METADATA */
    private Bundle buildFileInfoBundle() {
        Bundle fileInfoBundle = new Bundle();
        // The "VIDEO" string must be present in the metadata, or this throws. Only the exact text
        // "true" marks the item as video.
        boolean videoStatus = mediaController.getMetadata().getString("VIDEO").equals("true");
        fileInfoBundle.putString("FILENAME", mediaController.getMetadata().getString("FILENAME"));
        if (videoStatus) {
            fileInfoBundle.putString("RESOLUTION", mediaController.getMetadata().getString("WIDTH") + "x" + mediaController.getMetadata().getString("HEIGHT"));
            fileInfoBundle.putString("FRAMERATE", mediaController.getMetadata().getString("FRAMERATE"));
        }
        fileInfoBundle.putString("BITRATE", mediaController.getMetadata().getString("BITRATE"));
        fileInfoBundle.putString("SAMPLERATE", mediaController.getMetadata().getString("SAMPLERATE"));
        fileInfoBundle.putString("FORMAT", mediaController.getMetadata().getString("SONGFORMAT"));
        fileInfoBundle.putString("CHANNEL", mediaController.getMetadata().getString("CHANNEL"));
        fileInfoBundle.putString("SIZE", mediaController.getMetadata().getString("SIZE"));
        // In milliseconds, as the list screens pass it and InfoDialogFragment reads it.
        fileInfoBundle.putInt("DURATION", (int) mediaController.getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        return fileInfoBundle;
    }

    /* COLLECTS THE TAG VALUES OF THE CURRENT MEDIA ITEM FROM THE SESSION METADATA */
    private Bundle buildMetadataBundle() {
        Bundle metadataBundle = new Bundle();
        metadataBundle.putString("TITLE", mediaController.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        metadataBundle.putString("ALBUM", mediaController.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        metadataBundle.putString("ARTIST", mediaController.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        metadataBundle.putString("COMPOSER", mediaController.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_COMPOSER));
        metadataBundle.putString("YEAR", mediaController.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_YEAR));
        metadataBundle.putString("GENRE", mediaController.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_GENRE));
        metadataBundle.putString("ALBUM_ID", mediaController.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI));
        return metadataBundle;
    }

    private void showSdCardPermissionDialog() {
        // The builder and dialog are built once and reused. A later call while the dialog is
        // showing returns without showing it again.
        if (sdCardDialogBuilder == null) {
            sdCardDialogBuilder = new AlertDialog.Builder(this);
            sdCardDialogBuilder.setTitle("Need SDCard Write Permission");
            sdCardDialogBuilder.setMessage("Open File Manager > Choose SDCard > Tap SELECT to Grant Permission");
            sdCardDialogBuilder.setPositiveButton("Open File Manager", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    Intent intent;
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    // The request asks for a persistable, prefix-wide read and write grant on the
                    // chosen tree. The result arrives under FILE_EXPLORER_SYSTEM_REQUEST.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    startActivityForResult(intent, FILE_EXPLORER_SYSTEM_REQUEST);
                }
            });
            alertDialog = sdCardDialogBuilder.create();
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
            }
        } else if (alertDialog.isShowing()) {
            return;
        }
        alertDialog.show();
    }

    @SuppressLint("DefaultLocale")
    private String formatDuration(int duration) {
        String durationString;
        // Durations under one hour print as mm:ss and longer ones as hh:mm:ss. For example, 754000
        // ms gives "12:34" and 3723000 ms gives "01:02:03". Each smaller unit subtracts the whole
        // larger units already printed.
        if (duration < 3600000) {
            durationString = String.format(
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration),
                    TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
            );
        } else {
            durationString = String.format(
                    "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(duration),
                    TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                    TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
            );
        }
        return durationString;
    }

    private String formatSetLabel(String name) {
        // Values of seven or more characters get one space of padding, and shorter ones get four.
        // For example, "01:02:03" gives "* 01:02:03 Set *" and "12:34" gives "*    12:34 Set
        // *".
        return name.length() >= 7 ? "* " + name + " Set *" : "*    " + name + " Set    *";
    }

    private Typeface getAppTypeface() {
        // Each call builds a new Typeface from the asset when the custom font is active.
        return (!ApplicationContextProvider.useDefaultFont)
                ? Typeface.createFromAsset(getAssets(), ApplicationContextProvider.getFontPath()) : Typeface.DEFAULT;
    }

    private static Uri buildVideoUri(String mediaId) {
        // The video content URI gets mediaId appended as its last path segment.
        return Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + mediaId);
    }

    /* ASKS THE PLAYBACK SERVICE TO RESCAN THE MEDIA LIBRARY; THE RESULT ARRIVES IN THE RESULT RECEIVER */
    final void scanMediaLibrary() {
        progressDialog.setMessage("Updating Library...");
        // The receiver delivers on the calling thread's looper. Calling this from a thread without
        // a Looper throws here.
        resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
        mediaController.sendCommand("scanMedia", null, resultReceiver);
        // The progress dialog is dismissed after a fixed 2000 ms, no matter when the receiver gets
        // the scan result. The dialog must already exist, because this method only changes its
        // message.
        new Handler(Objects.requireNonNull(Looper.myLooper())).postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                Haptics.INSTANCE.vibrate(20L);
                ToastUtil.show(getApplicationContext(), "Media Files Deleted", Toast.LENGTH_LONG);
            }
        }, 2000);
    }

    private void updateTags(Bundle bundle) {
        if (bundle != null) {
            Log.d("BundleReceived", "updateNewTags:Started ");
            String title = bundle.getString("TITLE");
            String album = bundle.getString("ALBUM");
            String artist = bundle.getString("ARTIST");
            String composer = bundle.getString("COMPOSER");
            String year = bundle.getString("YEAR");
            String genre = bundle.getString("GENRE");
            // This field is static, so the last received art outlives this activity instance.
            albumArtBitmap = bundle.getParcelable("IMAGE");
            Log.d("BundleValuesAre", "updateNewTags: " + title + "," + album);
            titleView.setText(title);
            // The slot order is 0 album, 1 artist, 2 composer, 3 genre and 4 year. The array needs
            // at least five entries. A missing tag falls back to a placeholder text.
            albumDefaults[0] =  ((album == null) ? "Unknown Album" : album);
            albumDefaults[1] =  (artist == null) ? "Unknown Artist" : artist;
            albumDefaults[2] =  ((composer == null) ? "Unknown" : composer);
            albumDefaults[3] =  (genre == null) ? "Unknown Genre" : genre;
            albumDefaults[4] =  (year == null) ? "Unknown Year" : year;
            // Without art, the overlay's animation and both fades are cancelled before it is
            // hidden, so a running fade cannot keep changing it.
            if (albumArtBitmap == null) {
                albumArtView.setImageResource(R.drawable.main_art);
                if (albumArt != null) {
                    albumArt.clearAnimation();
                    artZoomInAnimation.cancel();
                    artZoomOutAnimation.cancel();
                    albumArt.setVisibility(View.GONE);
                }
            } else {
                albumArtView.setImageBitmap(albumArtBitmap);
                if (albumArt != null) {
                    albumArt.setImageBitmap(albumArtBitmap);
                    albumArt.setVisibility(View.VISIBLE);
                    albumArt.setAnimation(artZoomInAnimation);
                    setAnimationListeners();
                    if (albumAutoHide) {
                        // The overlay hides after 7000 ms when auto-hide is on. An earlier pending
                        // hider is dropped, so the 7000 ms count from this call.
                        albumHideHandler.removeCallbacks(albumHider);
                        albumHideHandler.postDelayed(albumHider, 7000);
                    }
                }
            }
            // A delay of 0 runs the info update on a later pass of the message loop, after the
            // current message finishes.
            infoHandler.postDelayed(infoRunnable, 0);
        } else {
            Log.d("NullBundleReceived", "updateNewTags: Failed");
        }
    }

    private void showSeekBar() {
        // The bars are swapped only on the first call. Later calls just restart the updater. The
        // max comes from the static duration, which must already hold the current length.
        if (seekBar.getVisibility() != View.VISIBLE) {
            trackSeekBar.setEnabled(false);
            trackSeekBar.setVisibility(View.GONE);
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setEnabled(true);
            seekBar.setMax(duration);
        }
        seekHandler.postDelayed(seekUpdater, 0);
    }

    private void showInfoTagDialog(final Context context, final Bundle infoBundle, final String mediaPath, final boolean isVideo,
                                   boolean showDetails, String mediaId, Bundle tagBundle, boolean isEdit, Bitmap newCover, Bundle editedTags) {
        // Any pending delete confirmation is dropped whenever the info dialog opens.
        confirmingDelete = false;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        FragmentManager fManager = getSupportFragmentManager();
        infoTagDialog = InfoDialogFragment.newInstance("Info Tag Dialog", context, infoBundle, mediaPath, isVideo, showDetails, inputMethodManager, mediaId, tagBundle, isEdit, newCover, editedTags);
        infoTagDialog.show(fManager, "Fx Fonts");
    }

    /* SHOWS THE OPTIONS POPUP (SEND, DELETE, INFO, RINGTONE) FOR A MEDIA FILE */
    private void showTrackPopup(final Context context, final String heading, final String albumArtist,
                                String details, final String mediaPath, final String mediaId, final boolean isVideo,
                                final Bundle infoBundle, Bundle metadataBundle) {
        // Opening the popup also drops any pending delete confirmation.
        confirmingDelete = false;
        Typeface typeface = getAppTypeface();
        mainLayout = findViewById(R.id.main_activity_parent);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent because it becomes the popup's content. A null
        // inflater makes the next line throw.
        View popupView = layoutInflater != null ? layoutInflater.inflate(R.layout.popup_window_layout, null) : null;
        TextView headerTitle = Objects.requireNonNull(popupView).findViewById(R.id.popup_header_title);
        TextView headerSubtitle = popupView.findViewById(R.id.popup_header_subtitle);
        TextView headerMeta = popupView.findViewById(R.id.popup_header_meta);
        TextView deleteItem = popupView.findViewById(R.id.popup_delete_text);
        TextView sendItem = popupView.findViewById(R.id.popup_send_text);
        TextView infoTag = popupView.findViewById(R.id.popup_info_text);
        TextView ringtoneItem = popupView.findViewById(R.id.popup_ringtone_text);
        ImageView headerIcon = popupView.findViewById(R.id.popup_header_icon);
        LinearLayout layoutMark = popupView.findViewById(R.id.popup_mark_layout);
        layoutMark.setVisibility(View.GONE);
        LinearLayout layoutSend = popupView.findViewById(R.id.popup_send_layout);
        // The mark row is hidden, so the send row gets top padding in its place.
        layoutSend.setPadding(0, 20, 0, 0);
        headerTitle.setTypeface(typeface);
        headerSubtitle.setTypeface(typeface);
        headerMeta.setTypeface(typeface);
        deleteItem.setTypeface(typeface);
        sendItem.setTypeface(typeface);
        infoTag.setTypeface(typeface);
        ringtoneItem.setTypeface(typeface);
        headerTitle.setText(heading);
        headerSubtitle.setText(albumArtist);
        headerMeta.setText(details);
        // Selection is cleared now and set again after 2000 ms, so the header marquees start
        // scrolling only after that pause.
        headerSubtitle.setSelected(false);
        headerTitle.setSelected(false);
        new Handler(Objects.requireNonNull(Looper.myLooper())).postDelayed(new Runnable() {
            @Override
            public void run() {
                headerSubtitle.setSelected(true);
                headerTitle.setSelected(true);
            }
        }, 2000);
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setElevation(5.0f);
        popupWindow.setFocusable(true);
        // The transparent background goes with the outside-touchable and focusable settings, so a
        // tap outside closes the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.dialog_animation);
        popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
        com.bumptech.glide.request.transition.DrawableCrossFadeFactory options = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        // Video thumbnails load from a file URI. Audio art loads from the path, with a cache
        // signature taken from the file's last-modified time, so an edited file gets a new cache
        // entry.
        if (isVideo) {
            // The ringtone row is dimmed for video, and tapping it only shows a notice.
            ringtoneItem.setTextColor(Color.parseColor("#004D68"));
            GlideImageLoader
                    .with(headerIcon.getContext())
                    .asBitmap()
                    .load(Uri.fromFile(new File(mediaPath)))
                    .transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade(options))
                    .placeholder(R.drawable.default_album)
                    .error(R.drawable.default_album).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                    .into(headerIcon);
        } else {
            GlideImageLoader
                    .with(headerIcon.getContext())
                    .asBitmap()
                    .load(mediaPath)
                    .placeholder(R.drawable.main_art)
                    .transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade(options))
                    .signature(new com.bumptech.glide.signature.ObjectKey(new File(mediaPath).lastModified()))
                    .error(R.drawable.default_album)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                    .into(headerIcon);
        }
        sendItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Haptics.INSTANCE.vibrate(20L);
                popupWindow.dismiss();
                shareFile(mediaPath);
            }
        });
        deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Haptics.INSTANCE.vibrate(20L);
                popupWindow.dismiss();
                showDeleteConfirm(mediaPath, mediaId);
            }
        });
        // Audio needs a YES/NO confirmation before the default ringtone is replaced.
        ringtoneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVideo) {
                    Haptics.INSTANCE.vibrate(20L);
                    ToastUtil.show(getApplicationContext(),
                            "Unavailable for Videos", 0);
                } else {
                    AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.myDialog));
                    adb.setMessage("Confirm set as ringtone?");
                    adb.setCancelable(true);
                    adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            popupWindow.dismiss();
                            // The ringtone URI is the audio content URI with mediaId appended as
                            // its last path segment.
                            Uri ringtoneUri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + mediaId);
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                            ToastUtil.show(getApplicationContext(), "Ringtone Set", Toast.LENGTH_SHORT);
                        }
                    });
                    adb.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    Dialog dialog = adb.create();
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                    }
                    dialog.show();
                }
            }
        });
        infoTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Haptics.INSTANCE.vibrate(20L);
                popupWindow.dismiss();
                showInfoTagDialog(getApplicationContext(), infoBundle, mediaPath, isVideo, true, mediaId, metadataBundle,false,null,null);
            }
        });
    }

    // Each call inflates and adds new A and B views to metaLayout. The time labels are hidden so
    // those views can take their place below the seek bar.
    private void enableRepeatAB() {
        durationView.setVisibility(View.GONE);
        startTimeView.setVisibility(View.GONE);

        View pointAView = getLayoutInflater().
                inflate(R.layout.repeat_point_a, metaLayout, false);

        RelativeLayout.LayoutParams pointAParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Point A sits below the seek bar at the start edge, and point B goes to the end edge.
        pointAParams.addRule(RelativeLayout.BELOW, R.id.seekbar_wrapper);
        pointAParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        metaLayout.addView(pointAView, pointAParams);
        View pointBView = getLayoutInflater().
                inflate(R.layout.repeat_point_b, metaLayout, false);
        RelativeLayout.LayoutParams pointBParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pointBParams.addRule(RelativeLayout.BELOW, R.id.seekbar_wrapper);
        pointBParams.addRule(RelativeLayout.ALIGN_PARENT_END);

        metaLayout.addView(pointBView, pointBParams);

        // The flag is set before setupAbRepeatButtons runs, so that setup sees A-B mode as
        // enabled.
        abEnabled = true;
        pointALayout = findViewById(R.id.point_a_parent);
        pointBLayout = findViewById(R.id.point_b_parent);
        pointAButton = findViewById(R.id.point_a_button);
        pointBButton = findViewById(R.id.point_b_button);
        pointATime = findViewById(R.id.point_a_time);
        pointBTime = findViewById(R.id.point_b_time);
        pointALayout.startAnimation(bounceOutAnimation);
        pointBLayout.startAnimation(bounceOutAnimation);
        // The inner buttons and labels are not clickable, so taps fall through to the clickable
        // parent layouts.
        pointAButton.setClickable(false);
        pointBButton.setClickable(false);
        pointATime.setClickable(false);
        pointBTime.setClickable(false);
        pointALayout.setClickable(true);
        pointBLayout.setClickable(true);
        Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "  RepeatA-B Enabled  ", Snackbar.LENGTH_SHORT);
        SnackbarHelper.style(getApplicationContext(),snackbar);
        snackbar.show();

        setupAbRepeatButtons();
    }

    private void showTrackNumberInput() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The keyboard is forced open before the input view exists, so it is already up when
            // focus arrives.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        // Other code reads this static flag to know a track number is being entered.
        isTrackSearchShown = true;
        trackSwitcher.setVisibility(View.GONE);
        trackNoSwitcher.setVisibility(View.GONE);
        labelSwitcher.setVisibility(View.GONE);
        valueSwitcher.setVisibility(View.GONE);
        // The status switchers are hidden so the inflated input can take the centre of
        // currentStatusLayout.
        View view = getLayoutInflater().inflate(R.layout.track_number_layout, currentStatusLayout, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        currentStatusLayout.addView(view, layoutParams);
        contentFrame = findViewById(R.id.track_goto_parent);
        searchInput = findViewById(R.id.track_num_input);
        // A null transformation shows typed characters as entered.
        searchInput.setTransformationMethod(null);
        trackNumberLayout = findViewById(R.id.track_num_parent);
        if (!ApplicationContextProvider.useDefaultFont) {
            Typeface typeface = Typeface.createFromAsset(getAssets(), ApplicationContextProvider.getFontPath());
            trackNumberLayout.setTypeface(typeface);
        }
        // The field takes focus before the search listeners are attached.
        searchInput.requestFocus();
        setupTrackSearch();
    }
    static int screenDensityDpi;
    static short equalizerLevel = 1500;
    static boolean autoHideVolume = false;
    private int leftReading;
    private int rightReading;
    private LoadingAnimationView loadingView;
    private TextSwitcher labelSwitcher;
    private TextSwitcher valueSwitcher;
    private Croller trebleKnob;
    private Croller tempoKnob;
    private Button actionButton;
    private SharedPreferences prefs;
    private float leftVolume;
    private float rightVolume;
    private float tempo;

    private void setupEffectKnobs(View view) {
        LinearLayout bassWrapper = view.findViewById(R.id.bass_wrapper);
        trebleKnob = view.findViewById(R.id.trableKnob);
        Croller bassKnob = view.findViewById(R.id.bassKnob);
        Croller virtualKnob = view.findViewById(R.id.virtualKnob);
        prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
        // Effect strengths are stored in hundredths of knob steps. For example, the default 500
        // becomes progress 5.
        bassKnob.setProgress(prefs.getInt("BassValue", 500) / 100);
        Log.d("BassKnobValue", "val: " + prefs.getInt("BassValue", 500) / 100);
        virtualKnob.setProgress(prefs.getInt("VirtualValue", 500) / 100);
        // A stored value of 0 or less is used as the progress as it stands, without the division
        // by 100.
        if (prefs.getInt("TrableValue", 0) > 0) {
            trebleKnob.setProgress(prefs.getInt("TrableValue", 0) / 100);
        } else {
            trebleKnob.setProgress(prefs.getInt("TrableValue", 0));
        }

        // Knob size follows the screen density
        if (screenDensityDpi <= 320) {
            bassKnob.setProgressRadius(95.0F);
            virtualKnob.setProgressRadius(95.0F);
            trebleKnob.setProgressRadius(95.0F);
        } else if (screenDensityDpi <= 420) {
            applyKnobSize(bassKnob, virtualKnob, 123.0F, 10.0F);
        } else if (screenDensityDpi <= 440) {
            applyKnobSize(bassKnob, virtualKnob, 130.0F, 12.0F);
        } else if (screenDensityDpi <= 480) {
            applyKnobSize(bassKnob, virtualKnob, 141.0F, 10.0F);
        } else if (screenDensityDpi <= 560) {
            applyKnobSize(bassKnob, virtualKnob, 164.0F, 12.0F);
        } else if (screenDensityDpi <= 640) {
            applyKnobSize(bassKnob, virtualKnob, 195.0F, 13.0F);
        }
        // With the default equalizerLevel of 1500 the treble knob tops out at 15.
        trebleKnob.setMax(equalizerLevel / 100);

        bassKnob.setOnCrollerChangeListener(new OnCrollerChangeListener() {
            @Override
            public void onStartTrackingTouch(Croller croller) {
                // This cancels a pending effectLabelRunnable so it does not fire while the knob is being
                // touched.
                effectLabelHandler.removeCallbacks(effectLabelRunnable);
                // Label slots are shared by index: 1 is bass, 2 virtualizer, 5 treble, 6 balance
                // and 7 tempo. The same index must be used in volumeLabels and currentLabels.
                labelSwitcher.setText(volumeLabels[1]);
                valueSwitcher.setText(currentLabels[1]);
            }

            @Override
            public void onStopTrackingTouch(Croller croller) {}

            @Override
            public void onProgressChanged(Croller croller, int progress) {
                effectLabelHandler.removeCallbacks(effectLabelRunnable);
                // requireNonNull throws if the calling thread has no Looper. A new receiver
                // replaces the previous one on every progress step.
                resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                Bundle bundle = new Bundle();
                // The service receives progress x 100, so the cast to short holds up to progress
                // 327. For example, progress 5 sends 500 and the label shows "50%".
                bundle.putShort("BassValue", (short) (progress * 100.0F));
                mediaController.sendCommand("BassBoost", bundle, resultReceiver);
                currentLabels[1] = progress * 100 / 10 + "%";
                // setCurrentText changes the text without the switcher animation that setText
                // plays on touch start.
                labelSwitcher.setCurrentText(volumeLabels[1]);
                valueSwitcher.setCurrentText(currentLabels[1]);
            }
        });
        virtualKnob.setOnCrollerChangeListener(new OnCrollerChangeListener() {
            @Override
            public void onStartTrackingTouch(Croller croller) {
                effectLabelHandler.removeCallbacks(effectLabelRunnable);
                labelSwitcher.setText(volumeLabels[2]);
                valueSwitcher.setText(currentLabels[2]);
            }

            @Override
            public void onStopTrackingTouch(Croller croller) {}

            @Override
            public void onProgressChanged(Croller croller, int progress) {
                effectLabelHandler.removeCallbacks(effectLabelRunnable);
                resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                Bundle bundle = new Bundle();
                bundle.putShort("VirtualValue", (short) (progress * 100.0F));
                mediaController.sendCommand("Virtualizer", bundle, resultReceiver);
                // This uses the same scale as bass: progress 7 sends 700 and shows "70%".
                currentLabels[2] = progress * 100 / 10 + "%";
                labelSwitcher.setCurrentText(volumeLabels[2]);
                valueSwitcher.setCurrentText(currentLabels[2]);
            }
        });
        trebleKnob.setOnCrollerChangeListener(new OnCrollerChangeListener() {
            @Override
            public void onStartTrackingTouch(Croller croller) {
                effectLabelHandler.removeCallbacks(effectLabelRunnable);
                labelSwitcher.setText(volumeLabels[5]);
                valueSwitcher.setText(currentLabels[5]);
            }

            @Override
            public void onStopTrackingTouch(Croller croller) {}

            @Override
            public void onProgressChanged(Croller croller, int progress) {
                effectLabelHandler.removeCallbacks(effectLabelRunnable);
                resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                Bundle bundle = new Bundle();
                int trebleValue = progress * 100;
                bundle.putShort("TrableValue", (short) trebleValue);
                mediaController.sendCommand("TrableBoost", bundle, resultReceiver);
                // Integer division by the knob maximum. With the maximum at 15, progress 6 sends
                // 600 and shows "40%".
                currentLabels[5] = trebleValue / trebleKnob.getMax() + "%";
                labelSwitcher.setCurrentText(volumeLabels[5]);
                valueSwitcher.setCurrentText(currentLabels[5]);
            }
        });
    }

    // This also resizes the trebleKnob field, so that field must already be assigned when this is
    // called.
    private void applyKnobSize(Croller bassKnob, Croller virtualKnob, float radius, float strokeWidth) {
        bassKnob.setProgressRadius(radius);
        bassKnob.setProgressPrimaryStrokeWidth(strokeWidth);
        virtualKnob.setProgressRadius(radius);
        virtualKnob.setProgressPrimaryStrokeWidth(strokeWidth);
        trebleKnob.setProgressRadius(radius);
        trebleKnob.setProgressPrimaryStrokeWidth(strokeWidth);
    }

    private void setupBalanceAndTempoKnobs(View view) {
        // This must run before setupEffectKnobs reads screenDensityDpi. Otherwise that method sees
        // the previous static value, and with 0 it falls into the smallest-density branch.
        screenDensityDpi = getResources().getDisplayMetrics().densityDpi;
        LinearLayout channelView = view.findViewById(R.id.channel_view);
        Croller channelKnob = view.findViewById(R.id.channel_knob);
        tempoKnob = view.findViewById(R.id.tempo_knob);
        channelKnob.setProgress(channelProgress);
        tempoKnob.setProgress(tempoProgress);

        // Knob size follows the screen density
        if (screenDensityDpi <= 320) {
            channelKnob.setProgressRadius(95.0F);
            tempoKnob.setProgressRadius(95.0F);
        } else if (screenDensityDpi <= 420) {
            channelKnob.setProgressRadius(123.0F);
            channelKnob.setProgressPrimaryStrokeWidth(10.0F);
            tempoKnob.setProgressRadius(123.0F);
            tempoKnob.setProgressPrimaryStrokeWidth(10.0F);
        } else if (screenDensityDpi <= 440) {
            channelKnob.setProgressRadius(130.0F);
            channelKnob.setProgressPrimaryStrokeWidth(12.0F);
            tempoKnob.setProgressRadius(130.0F);
            tempoKnob.setProgressPrimaryStrokeWidth(12.0F);
        } else if (screenDensityDpi <= 480) {
            channelKnob.setProgressRadius(141.0F);
            channelKnob.setProgressPrimaryStrokeWidth(10.0F);
            tempoKnob.setProgressRadius(141.0F);
            tempoKnob.setProgressPrimaryStrokeWidth(10.0F);
        } else if (screenDensityDpi <= 560) {
            channelKnob.setProgressRadius(164.0F);
            channelKnob.setProgressPrimaryStrokeWidth(12.0F);
            tempoKnob.setProgressRadius(164.0F);
            tempoKnob.setProgressPrimaryStrokeWidth(12.0F);
        } else if (screenDensityDpi <= 640) {
            channelKnob.setProgressRadius(195.0F);
            channelKnob.setProgressPrimaryStrokeWidth(13.0F);
            tempoKnob.setProgressRadius(195.0F);
            tempoKnob.setProgressPrimaryStrokeWidth(13.0F);
        } else {
            Toast.makeText(getApplicationContext(), "Thrown Screen Density is: " + screenDensityDpi, Toast.LENGTH_LONG).show();
        }

        // The range is 0..20, matching the centre value of 10 used in the listener.
        channelKnob.setMax(20);
        channelKnob.setMin(0);
        channelKnob.setOnCrollerChangeListener(new OnCrollerChangeListener() {
            @Override
            public void onStartTrackingTouch(Croller croller) {
                effectLabelHandler.removeCallbacks(effectLabelRunnable);
                if (!isSessionPlaying) {
                    mediaController.getTransportControls().play();
                }
                labelSwitcher.setText(volumeLabels[6]);
                valueSwitcher.setText(currentLabels[6]);
                Log.d("volumeTouchStart", "autoVolumeInvoked: " + autoHideVolume);
            }

            @Override
            public void onStopTrackingTouch(Croller croller) {
                // On release the current text is redrawn without animation. Unlike touch start,
                // the hide callback is not cancelled here.
                labelSwitcher.setCurrentText(volumeLabels[6]);
                valueSwitcher.setCurrentText(currentLabels[6]);
                Log.d("volumeTouchEnd", "autoVolumeInvoked: " + autoHideVolume);
            }

            @Override
            public void onProgressChanged(Croller croller, int progress) {
                effectLabelHandler.removeCallbacks(effectLabelRunnable);
                channelProgress = progress;
                // 10 is the centre; below it the left channel is lowered, above it the right one
                if (progress < 10) {
                    leftVolume = progress / 10.0F;
                    rightVolume = 1.0F;
                    leftReading = -(10 - progress);
                    rightReading = 0;
                } else if (progress > 10) {
                    // This equals 20 - progress, mirroring the right half onto the left. For
                    // example, progress 14 gives mirrored 6, so the right volume is 0.6 and the
                    // right reading is -4.
                    int mirrored = progress - (progress - 10) * 2;
                    rightVolume = mirrored / 10.0F;
                    leftVolume = 1.0F;
                    rightReading = -(10 - mirrored);
                    leftReading = 0;
                } else {
                    leftVolume = 1.0F;
                    rightVolume = 1.0F;
                    leftReading = 0;
                    rightReading = 0;
                    Haptics.INSTANCE.vibrate(20L);
                }
                resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                Bundle bundle = new Bundle();
                bundle.putFloat("left", leftVolume);
                bundle.putFloat("right", rightVolume);
                // The balance is sent only while playing. It is still shown and stored in the
                // preferences below, so the position survives either way.
                if (isSessionPlaying) {
                    mediaController.sendCommand("channelBalance", bundle, resultReceiver);
                }
                Log.e("ProgressVol", "onProgressChanged: " + progress);
                currentLabels[6] = "L" + leftReading + "  R" + rightReading;
                labelSwitcher.setCurrentText(volumeLabels[6]);
                valueSwitcher.setCurrentText(currentLabels[6]);
                Log.d("ChannelProgressVal", "onProgressChanged:Left: " + leftVolume);
                Log.d("ChannelProgressVal", "onProgressChanged:Right: " + rightVolume);
                // commit() writes synchronously on every progress step. The stored "CP" value is
                // the raw 0..20 knob position, not a volume.
                prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("CP", progress);
                editor.putInt("leftRead", leftReading);
                editor.putInt("rightRead", rightReading);
                editor.commit();
                Log.d("balanceKnob", "onProgressChanged:Balance: " + progress);
            }
        });
        // The range is 0..10, matching the eleven cases of the tempo table.
        tempoKnob.setMax(10);
        tempoKnob.setMin(0);
        tempoKnob.setOnCrollerChangeListener(new OnCrollerChangeListener() {
            @Override
            public void onStartTrackingTouch(Croller croller) {
                // Below API 23 the tempo knob is disabled on first touch and reports the feature
                // as unsupported. The other callbacks keep disabling it in case they fire anyway.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),
                            "Unsupported Feature!", Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(), snackbar);
                    snackbar.show();
                    Haptics.INSTANCE.vibrate(20L);
                    tempoKnob.setEnabled(false);
                    return;
                }
                effectLabelHandler.removeCallbacks(effectLabelRunnable);
                // This is called only when nothing is playing at touch start.
                if (!isSessionPlaying) {
                    mediaController.getTransportControls().play();
                }
                labelSwitcher.setText(volumeLabels[7]);
                valueSwitcher.setText(currentLabels[7]);
            }

            @Override
            public void onStopTrackingTouch(Croller croller) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    tempoKnob.setEnabled(false);
                }
                labelSwitcher.setCurrentText(volumeLabels[7]);
                valueSwitcher.setCurrentText(currentLabels[7]);
            }

            @Override
            public void onProgressChanged(Croller croller, int progress) {
                effectLabelHandler.removeCallbacks(effectLabelRunnable);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    tempoKnob.setEnabled(false);
                    return;
                }
                // Steps are 0.1 below the centre and 0.2 above it, so progress 0..10 covers
                // 0.5x..2.0x and 5 is 1.0x. An out-of-range progress leaves the previous tempo
                // unchanged.
                switch (progress) {
                    case 0:
                        tempo = 0.5F;
                        break;
                    case 1:
                        tempo = 0.6F;
                        break;
                    case 2:
                        tempo = 0.7F;
                        break;
                    case 3:
                        tempo = 0.8F;
                        break;
                    case 4:
                        tempo = 0.9F;
                        break;
                    case 5:
                        tempo = 1.0F;
                        Haptics.INSTANCE.vibrate(20L);
                        break;
                    case 6:
                        tempo = 1.2F;
                        break;
                    case 7:
                        tempo = 1.4F;
                        break;
                    case 8:
                        tempo = 1.6F;
                        break;
                    case 9:
                        tempo = 1.8F;
                        break;
                    case 10:
                        tempo = 2.0F;
                        break;
                    default:
                        break;
                }
                tempoProgress = progress;
                resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                Bundle bundle = new Bundle();
                bundle.putFloat("tempo", tempo);
                // As with the balance, the tempo command is sent only while playing. The label and
                // the stored progress still update.
                if (isSessionPlaying) {
                    Log.e("TempoInvoked", "onProgressChanged: " + tempo);
                    mediaController.sendCommand("Tempo", bundle, resultReceiver);
                }
                currentLabels[7] = tempo + "x";
                labelSwitcher.setCurrentText(volumeLabels[7]);
                valueSwitcher.setCurrentText(currentLabels[7]);
                prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("tempoProgress", progress);
                editor.commit();
            }
        });
    }

    private void loadInterstitialAd() {
        (interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID")).loadAd();
    }

     private TextView durationText;
     private int rightBalance;
     private Button sleep_stop;

     // For Equailizer
     static int equalizerIndex = 0;
     static String equalizerNames[];

     static String reverbNames[]={"None", "Room", "Scene","Hall", "Studio", "Stadium","Plate"};

     private static long sleepTimeMillis = 0;
     private TextSwitcher statusSwitcher;
     private TextView sleepLabel;
     private SeekBar sleepSeekBar;
     private int currentPageIndex;

     // Listeners are attached only if abEnabled is already true when this runs; enabling it later
     // has no effect until this is called again. Both points use -1 for "unset", and abRepeatSet
     // becomes true only once both are set with A before B.
     private void setupAbRepeatButtons() {

          if (abEnabled) {

               pointALayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                         pointALayout.startAnimation(bounceOutAnimation);

                         // A tap while A is set and no loop is running clears A. It does not
                         // capture a new point, so replacing A takes two taps.
                         if (abStartPos > -1 && !abRepeatSet) {
                              pointATime.setText("00:00");
                              abStartPos = -1;
                              Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),"  Point A Reset  ",Snackbar.LENGTH_SHORT);
                              SnackbarHelper.style(getApplicationContext(),snackbar);
                              snackbar.show();

                         } else if (!abRepeatSet) {

                              // The video view's position is used only when it exists and
                              // isVideoTrack is set. Otherwise the value comes from the media
                              // controller. If neither is available, abStartPos keeps its old
                              // value.
                              if (videoView != null && isVideoTrack)
                              {
                                   pointATime.setText(formatDuration(videoView.getCurrentPosition()));
                                   abStartPos = videoView.getCurrentPosition();
                              }
                         else if (mediaController != null) {
                              pointATime.setText(formatDuration((int) mediaController.getPlaybackState().getPosition()));
                              abStartPos = (int) mediaController.getPlaybackState().getPosition();
                         }

                         // The loop starts as soon as A is captured if B is already set after it.
                         // That allows B to be chosen first and A second.
                         if (abEndPos > 0 && abStartPos >-1 && abStartPos < abEndPos) {
                              abRepeatSet = true;
                             if (videoView != null && isVideoTrack) videoView.seekTo(abStartPos);
                             else if (mediaController != null)mediaController.getTransportControls().seekTo(abStartPos);
                              Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),"  RepeatA-B Started  ",Snackbar.LENGTH_SHORT);
                              SnackbarHelper.style(getApplicationContext(),snackbar);
                              snackbar.show();

                         } else if (abEndPos == -1) {
                                   Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),"  Now Select B  ",Snackbar.LENGTH_SHORT);
                                   SnackbarHelper.style(getApplicationContext(),snackbar);
                                   snackbar.show();
                         } else if (abStartPos > abEndPos) {
                            abRepeatSet = false;
                            pointATime.setText("00:00");
                            abStartPos = -1;
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),"  Wrong Selection   ",Snackbar.LENGTH_SHORT);
                            SnackbarHelper.style(getApplicationContext(),snackbar);
                            snackbar.show();
                        }

                    } else {

                             abRepeatSet = false;
                             pointATime.setText("00:00");
                             abStartPos = -1;
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),"  RepeatA-B Stopped  ",Snackbar.LENGTH_SHORT);
                            SnackbarHelper.style(getApplicationContext(),snackbar);
                            snackbar.show();
                    }
               }});

            pointBLayout.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {

                    pointBLayout.startAnimation(bounceOutAnimation);

                    // This mirrors the A button: a set B is cleared before a new one can be
                    // captured. B cannot be captured while A is unset.
                    if (abEndPos > -1 && !abRepeatSet) {
                            pointBTime.setText("00:00");
                            abEndPos = -1;
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),"  Point B Reset  ",Snackbar.LENGTH_SHORT);
                            SnackbarHelper.style(getApplicationContext(),snackbar);
                            snackbar.show();

                         } else if (abStartPos == -1) {
                                   Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),"  First Select A  ",Snackbar.LENGTH_SHORT);
                                   SnackbarHelper.style(getApplicationContext(),snackbar);
                                   snackbar.show();
                         }

                   else if(!abRepeatSet) {

                            if (videoView != null && isVideoTrack)
                            {
                             pointBTime.setText(formatDuration(videoView.getCurrentPosition()));
                             abEndPos = videoView.getCurrentPosition();
                        }
                        else if(mediaController != null){
                            pointBTime.setText(formatDuration((int) mediaController.getPlaybackState().getPosition()));
                            abEndPos = (int) mediaController.getPlaybackState().getPosition();
                   }
                             if (abStartPos > -1 && abEndPos > 0 && abEndPos > abStartPos) {
                                 if (videoView != null && isVideoTrack) videoView.seekTo(abStartPos);
                                 else if (mediaController != null)mediaController.getTransportControls().seekTo(abStartPos);
                                 Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),"  RepeatA-B Started  ",Snackbar.LENGTH_SHORT);
                                 SnackbarHelper.style(getApplicationContext(),snackbar);
                                 snackbar.show();
                                 abRepeatSet = true;
                         } else if (abEndPos <= abStartPos) {
                                 abRepeatSet = false;
                                 pointBTime.setText("00:00");
                                 abEndPos = -1;
                                 Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),"  Wrong selection ",Snackbar.LENGTH_SHORT);
                                 SnackbarHelper.style(getApplicationContext(),snackbar);
                                 snackbar.show();
                }

                   } else {

                            abRepeatSet = false;
                            pointBTime.setText("00:00");
                            abEndPos = -1;
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),"  RepeatA-B Stopped  ",Snackbar.LENGTH_SHORT);
                            SnackbarHelper.style(getApplicationContext(),snackbar);
                            snackbar.show();
                }
           }});

       }}

     // Only one PresetReverb is held at a time. The previous one is always released first, so
     // PRESET_NONE leaves no reverb attached to the session. Errors while creating or configuring
     // it are only logged.
     public static void applyReverbPreset(short reverb,MediaPlayer mediaPlayer) {
          releasePresetReverb();
          if (reverb != PresetReverb.PRESET_NONE) {
               try {
                    presetReverb = new PresetReverb(1, mediaPlayer.getAudioSessionId());
                    presetReverb.setPreset(reverb);
                    presetReverb.setEnabled(true);
               } catch (Exception e) {
                    e.printStackTrace();
               }
          }
     }

     // Disabled before release. Nulled afterwards so repeated calls do nothing.
     public static void releasePresetReverb() {
          if (presetReverb != null) {
               presetReverb.setEnabled(false);
               presetReverb.release();
               presetReverb = null;
          }
     }

     // Page index, reverbNames index and the short sent with the "Reverb" command are the same
     // number (0 to 6). Keep the pages added in array order.
     private void setupReverbPager(View view) {

          reverbPager = view.findViewById(R.id.reverb_pager);
          reverbPager.setPageTransformer(false, new me.kaelaela.verticalviewpager.transforms.DefaultTransformer());
          PresetPagerAdapter.PresetPagerBuilder pagerBuilder = new PresetPagerAdapter.PresetPagerBuilder(getSupportFragmentManager());
          pagerBuilder.addFragment(FxFragment.newInstance(reverbNames[0], 0));
          pagerBuilder.addFragment(FxFragment.newInstance(reverbNames[1], 1));
          pagerBuilder.addFragment(FxFragment.newInstance(reverbNames[2], 2));
          pagerBuilder.addFragment(FxFragment.newInstance(reverbNames[3], 3));
          pagerBuilder.addFragment(FxFragment.newInstance(reverbNames[4], 4));
          pagerBuilder.addFragment(FxFragment.newInstance(reverbNames[5], 5));
          pagerBuilder.addFragment(FxFragment.newInstance(reverbNames[6], 6));
          reverbPager.setAdapter(pagerBuilder.build());
          reverbPager.setClipToPadding(false);
          // This dp margin is overridden by the setPageMargin(-40) call below. Only the -40 px
          // margin takes effect.
          reverbPager.setPageMargin(dpToPx(25, ApplicationContextProvider.getContext()));
          // With clipToPadding off, the 45 dp top and bottom padding leaves room for the
          // neighbouring pages to show above and below the current one.
          reverbPager.setPadding(0, dpToPx(45, ApplicationContextProvider.getContext()), 0, dpToPx(45, ApplicationContextProvider.getContext()));
          // A limit of 10 is above the seven pages, so every fragment stays attached while paging.
          reverbPager.setOffscreenPageLimit(10);
          reverbPager.setPageMargin(-40);
          reverbPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
          // reverbPosition holds the selected reverb page index.
          reverbPager.setCurrentItem(reverbPosition);

          reverbPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
               @Override
               public void onPageScrolled(int i, float v, int i1) {
               }
               @Override
               public void onPageScrollStateChanged(int position) {
                    // Cancels the pending effectLabelRunnable while the user pages, so the label does not
                    // change mid-gesture.
                    effectLabelHandler.removeCallbacks(effectLabelRunnable);
               }
               @Override
               public void onPageSelected(int position) {

                 // Handle page changes here
                 effectLabelHandler.removeCallbacks(effectLabelRunnable);
                 reverbPosition = position;
                 Log.d("onPageSelected", "OnselectedInvoked: index- " + position);

                 Bundle params = new Bundle();
                 params.putShort("reverb", (short) position);

                 // Send the result back to the MainActivity
                 resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                 mediaController.sendCommand( "Reverb", params,resultReceiver);

                 // Slot 8 of currentLabels and volumeLabels is the reverb entry, so both arrays
                 // need at least nine elements.
                 currentLabels[8] =  reverbNames[position];
                 labelSwitcher.setText(volumeLabels[8]);
                 valueSwitcher.setText(currentLabels[8]);
                 Snackbar snackBar = Snackbar.make(findViewById(R.id.snackbarLayout),formatSetLabel(reverbNames[position]),Snackbar.LENGTH_SHORT);
                 SnackbarHelper.style(getApplicationContext(),snackBar);
                 snackBar.show();
               }

          });
     }

     private void setupSleepTimer() {

          sleepTimerLayout = findViewById(R.id.sleep_view);
          sleepLabel = findViewById(R.id.sleep_label);
          Button sleep_ok = findViewById(R.id.sleep_ok);
          Button sleep_cancel = findViewById(R.id.sleep_cancel);
          sleep_stop = findViewById(R.id.sleep_stop);

          sleep_ok.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {

                    slideDown(sleepTimerLayout);

                    // sleepTimeMillis is static and starts at 0. Nothing is sent until the seek
                    // bar has set a duration. A value chosen earlier carries over to later
                    // instances of this activity.
                    if (sleepTimeMillis > 0) {
                         resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                         Bundle bundle = new Bundle();
                         bundle.putLong("time",sleepTimeMillis);
                         mediaController.sendCommand("SleepTimer", bundle, resultReceiver);

                         // Starts the one-second countdown display handled by sleepSyncRunnable.
                         sleepHandler.postDelayed(sleepSyncRunnable,1000);
                         timerSyncView.setVisibility(View.VISIBLE);
                         prefs = getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE);
                         SharedPreferences.Editor editor = prefs.edit();

                         editor.putLong("sleepTime", sleepTimeMillis);
                         editor.putInt("sleepSeek", sleepSeekBar.getProgress());
                         // commit() writes synchronously, so the duration and slider position are
                         // stored before the panel closes.
                         editor.commit();

                         Snackbar snackBar = Snackbar.make(findViewById(R.id.snackbarLayout),
                                 "Sleep Timer Running",Snackbar.LENGTH_SHORT);
                         SnackbarHelper.style(getApplicationContext(),snackBar);
                         snackBar.show();
                    }

                    // OK, Cancel and Stop all end the same way: the panel is hidden and either the
                    // video view is restored at the controller's current value or the visualizer
                    // is shown again.
                    sleepTimerLayout.setVisibility(View.GONE);
                    controlsVisible = false;

                    if (isVideoTrack) {
                         inflateVideoView();
                         videoView.seekTo((int) mediaController.getPlaybackState().getPosition());
                    } else {
                         showVisualizer();
                         resetVisualization();
                    }
               }
          });

          sleep_cancel.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {

                    slideDown(sleepTimerLayout);
                    sleepTimerLayout.setVisibility(View.GONE);
                    controlsVisible = false;

                    if (isVideoTrack) {
                         inflateVideoView();
                         videoView.seekTo((int) mediaController.getPlaybackState().getPosition());
                    } else {
                         showVisualizer();
                         resetVisualization();
                    }
               }
          });

          sleep_stop.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {

                    timerSyncView.setText("Running");
                    timerSyncView.setVisibility(View.INVISIBLE);
                    slideDown(sleepTimerLayout);

                    // Removing sleepSyncRunnable stops the countdown display before the service is told
                    // to stop the timer.
                    sleepHandler.removeCallbacks(sleepSyncRunnable);
                    resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                    mediaController.sendCommand("SleepStop", null, resultReceiver);

                    sleepTimerLayout.setVisibility(View.GONE);
                    controlsVisible = false;

                    if (isVideoTrack) {
                         inflateVideoView();
                         videoView.seekTo((int) mediaController.getPlaybackState().getPosition());
                    } else {
                         showVisualizer();
                         resetVisualization();
                    }
                    Snackbar snackBar = Snackbar.make(findViewById(R.id.snackbarLayout),
                            "Sleep Timer Stopped",Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(),snackBar);
                    snackBar.show();
               }
          });

          sleepSeekBar = findViewById(R.id.sleep_seekbar);
          if (sleepSeekBar != null) {
               sleepSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar sleepSeekBar, int progress, boolean b) {

                         // Progress 0 to 8 maps to 1, 5, 10, 15, 20, 30, 45, 60 and 120 minutes.
                         // Labels for steps 1 to 4 are progress × 5 (step 3 gives 15). Step 5 uses
                         // progress × 6 to reach 30. Millis are minutes × 60000, so 120 minutes is
                         // 7,200,000 ms. Keep label and millis in step when changing a case.
                         switch (sleepSeekBar.getProgress()) {
                              case 0:
                                   sleepLabel.setText("Sleep in: " + (sleepSeekBar.getProgress() + 1) + " Minutes");
                                   sleepTimeMillis = 60000;
                                   break;
                              case 1:
                                   sleepLabel.setText("Sleep in: " + sleepSeekBar.getProgress() * 5 + " Minutes");
                                   sleepTimeMillis = 5 * 60000;
                                   break;
                              case 2:
                                   sleepLabel.setText("Sleep in: " + sleepSeekBar.getProgress() * 5 + " Minutes");
                                   sleepTimeMillis = 10 * 60000;
                                   break;
                              case 3:
                                   sleepLabel.setText("Sleep in: " + sleepSeekBar.getProgress() * 5 + " Minutes");
                                   sleepTimeMillis = 15 * 60000;
                                   break;
                              case 4:
                                   sleepLabel.setText("Sleep in: " + sleepSeekBar.getProgress() * 5 + " Minutes");
                                   sleepTimeMillis = 20 * 60000;
                                   break;
                              case 5:
                                   sleepLabel.setText("Sleep in: " + sleepSeekBar.getProgress() * 6 + " Minutes");
                                   sleepTimeMillis = 30 * 60000;
                                   break;
                              case 6:
                                   sleepLabel.setText("Sleep in: 45 Minutes");
                                   sleepTimeMillis =  45 * 60000;
                                   break;
                              case 7:
                                   sleepLabel.setText("Sleep in: 60 Minutes");
                                   sleepTimeMillis = 60 * 60000;
                                   break;
                              case 8:
                                   sleepLabel.setText("Sleep in: 120 Minutes");
                                   sleepTimeMillis = 120 * 60000;
                                   break;
                         }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                         Haptics.INSTANCE.vibrate(20L);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
               });
          }
     }

     // Safe to call repeatedly. The field is nulled after release.
     public static void releaseLoudnessEnhancer() {
          if (loudnessEnhancer != null) {
               loudnessEnhancer.release();
               loudnessEnhancer = null;
          }
     }

   // All labels are built in one try block. If one line throws, every label after it keeps its
   // previous value.
   private void updateStatusLabels() {

       prefs = getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE);

       try {
           // Multiplying before dividing keeps the integer percentage from truncating to 0. For
           // example, 7 of 15 gives 700 / 15 = 46%. A maximum volume of 0 throws
           // ArithmeticException, which is caught below.
           currentLabels[0] = ((audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) + "%";
           currentLabels[3] = equalizerNames[equalizerIndex];
           // Stored effect values run 0 to 1000, and 500 is the default. 500 × 100 / 1000 gives
           // 50%.
           currentLabels[1] = (prefs.getInt("BassValue", 500) * 100 / 1000) + "%";
           currentLabels[2] = (prefs.getInt("VirtualValue", 500) * 100 / 1000) + "%";
           currentLabels[4] = (prefs.getInt("LoudValue", 500) * 100 / 1000) + "%";
           currentLabels[5] = (prefs.getInt("TrableValue", 500) * 100 / 1000) + "%";
           // This throws if reverbPosition is outside 0 to 6. The catch below absorbs it, and the
           // remaining labels are left unchanged.
           currentLabels[8] = reverbNames[reverbPosition];
           currentLabels[6] = "L" + leftReading + "  R" + rightReading;
           currentLabels[7] = tempo + "x";
       } catch (Throwable ex) {
           Log.e("StatusViewException", "initStatusView: Strings " +ex);
       }
   }

	private TextSwitcher textSwitcher;
	private Croller circularSlider;

	private void setupTrackSearch(){
		ImageButton closeSearchButton = findViewById(R.id.close_track_btn);
		closeSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Haptics.INSTANCE.vibrate(20L);
				hideSearch();
			}
		});

		searchInput.setKeyImeChangeListener(new CustomTextInputEditText.KeyImeChangeListener() {
			@Override
			public void onKeyImeChange(int keyCode, KeyEvent event) {
				// Any IME key change closes the search, but only while isTrackSearchShown is set.
				if (isTrackSearchShown) {
					hideSearch();
				}
			}
		});
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Users type a 1-based track number; "0" maps to id -1 and sends nothing,
					// though the search still closes below.
					if (!TextUtils.isEmpty(searchInput.getText()) && (Integer.parseInt(Objects.requireNonNull(searchInput.getText()).toString()) - 1 != -1)) {
						// Results are posted to this thread's looper; requireNonNull throws if the
						// listener runs on a thread without one.
						resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
						final Bundle bundle = new Bundle();
						// The service receives a 0-based id, so typing "5" sends trackId 4.
						bundle.putInt("trackId", Integer.parseInt(searchInput.getText().toString()) - 1);
						mediaController.sendCommand("playTrackId", bundle, resultReceiver);
					}
					hideSearch();
					// Consuming Done keeps the default IME action from also running; other actions
					// return false and pass through.
					return true;
				}
				return false;
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				if (!TextUtils.isEmpty(charSequence)) {
					resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
					final Bundle bundle = new Bundle();
					bundle.putInt("trackId", Integer.parseInt(charSequence.toString()) - 1);
					// Each non-empty edit sends "playTrackInfo" for the typed number, while only
					// Done sends "playTrackId" to start playback.
					mediaController.sendCommand("playTrackInfo", bundle, resultReceiver);
				}else{
					if (TextUtils.isEmpty(charSequence)){
						trackNumberLayout.setHint("Play Track no.");
					}else {
						if (Integer.parseInt(charSequence.toString()) - 1 == -1) {
							trackNumberLayout.setHint("Track not available!");
							currentStatusLayout.startAnimation(bounceOutAnimation);
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) { }
		});
	}

	// Static, so any caller can release the shared instance; resetting to null makes repeated
	// calls do nothing.
	public static void releaseVirtualizer(){
		if (virtualizer != null){
			virtualizer.release();
			virtualizer = null;
		}
	}
    public static Uri videoUri;
    public static String videoTitle;
    private static int originalVideoWidth;
    private static int originalVideoHeight;
    private static int volumeLevel = 0;
    private static boolean isVideoPlaying = false;
    public static int savedVideoPosition = 0;
    public static boolean fullscreenPending = false;
    private static boolean isTapPending = false;
    private static boolean newPlaylist = false;
    private static boolean fadeInFadeOutEnabled = true;
    private static int scaleHeight = 0;
    private static int deltaWidth = 0;
    private static int deltaHeight = 0;
    public static int savedBrightness = 0;
    private static int brightness = -1;
    private ScaleGestureDetector scaleDetector;
    private ImageButton playPauseButton2;
    private ConstraintLayout videoContainer;
    boolean isPlaybackActive = true;
    private boolean launchedFullscreen;

    // Wires up the video view's completion, touch, play/pause and prepared callbacks, and the
    // volume, brightness and track seek bars, with their gesture and preference handling.
    private void setupPlayerListeners() {
        scaleDetector = new ScaleGestureDetector(videoView.getContext(), new ScaleListener());

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                Log.d("VideoViewOnCompletion", "onCompletion: Invoked");

                isVideoTrack = true;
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
                playPauseButton.setImageResource(R.drawable.btn_play);

                isPlaybackActive = false;
                // repeatMode 1 reloads the same URI, which fires onPrepared again. That resets the
                // seek bar and starts playback when isActivityResumed is set.
                if (repeatMode == 1) {
                    isVideoTrack = true;
                    videoView.setVideoURI(videoUri);
                    playPauseButton.setImageResource(R.drawable.btn_pause);
                    isPlaybackActive = true;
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
                // This clears every pending callback on longPressHandler, not just this runnable.
                longPressHandler.removeCallbacksAndMessages(null);
                if (isTapPending) {
                    if (!isScaling) toggleFitWidth();
                }
                isTapPending = false;
            }
        };

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The scale detector sees every event, including the ones that return early below.
                scaleDetector.onTouchEvent(motionEvent);

                // Tap handling works as a small state machine. ACTION_DOWN arms a 500 ms
                // long-press timer and sets isTapPending, and an ACTION_UP that arrives
                // while that flag is still set counts as a tap. Every event is consumed, so the
                // view never gets clicks of its own.
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {

                    if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                        return true;
                    } else {
                        Log.d("OnTouchUp", "ACTION_UP");

                        // The first tap sets fullscreenPending and shows a hint, and a second tap
                        // within the 3000 ms window launches fullscreen. A long press clears
                        // isTapPending first, so its ACTION_UP falls through here without
                        // counting as a tap.
                        if (isTapPending) {
                            isTapPending = false;
                            longPressHandler.removeCallbacks(longPressRunnable);

                            if (fullscreenPending) {
                                launchedFullscreen = true;
                                // The position is captured before the launch so the fullscreen
                                // activity can start there. The A-B points go with it and are -1
                                // when unset.
                                savedVideoPosition = videoView.getCurrentPosition();
                                Intent intent = new Intent(MainActivity.this, FullscreenVideoActivity.class);
                                intent.putExtra("VideoUri", videoUri.toString());
                                intent.putExtra("Title", videoTitle);
                                intent.putExtra("seekPos", savedVideoPosition);
                                intent.putExtra("repeatABflag", abRepeatSet);
                                intent.putExtra("repeatStartTime", abStartPos);
                                intent.putExtra("repeatEndTime", abEndPos);
                                // Request code 2 identifies this launch when its result comes
                                // back.
                                startActivityForResult(intent, 2);
                                ActivityHelper.applyTransition(MainActivity.this, transitionType);
                                fullscreenPending = false;
                                return true;
                            } else {
                                fullscreenPending = true;
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "Tap again to Fullscreen", Snackbar.LENGTH_SHORT);
                                SnackbarHelper.style(getApplicationContext(), snackbar);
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
                    // While isScaling is set (a pinch is in progress) no timer is armed, so neither
                    // taps nor long presses are recognized.
                    if (!isScaling) {
                        isTapPending = true;
                        longPressHandler.postDelayed(longPressRunnable, 500);
                    }
                }
                return true;
            }
        });

        videoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
            @Override
            public void onPlayPause() {
                if (isActivityResumed) {
                    autoPlay = false;

                    // The track seek bar replaces seekBar the first time playback resumes here.
                    if (trackSeekBar.getVisibility() != View.VISIBLE) {
                        seekBar.setVisibility(View.GONE);
                        seekBar.setEnabled(false);
                        trackSeekBar.setVisibility(View.VISIBLE);
                        trackSeekBar.setEnabled(true);
                    }

                    playPauseButton.setImageResource(R.drawable.btn_pause);
                    isPlaybackActive = true;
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

                // While videoStopped is set, pausing only records the position. Otherwise the
                // branch below runs, unless mediaController is null or fullscreen was launched.
                if (videoStopped) {
                    savedVideoPosition = videoView.getCurrentPosition();
                    videoStopped = false;
                } else {
                    if (mediaController != null && !launchedFullscreen) {

                        // Store the current screen brightness, then switch to the saved brightness level
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(MainActivity.this)) {
                            // This falls back to 0 when the setting is missing.
                            brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("brightness", brightness);
                            editor.commit();

                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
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

                if (isActivityResumed) mediaController.getTransportControls().stop();

                // The duration and the seek bar share one unit, milliseconds, which seekTo also
                // uses.
                trackSeekBar.setMax(videoDuration);

                // Effects are attached only when no equalizer exists yet, so preparing again keeps
                // the current one.
                if (equalizer == null) applyAudioEffects(equalizerIndex, mp.getAudioSessionId(), mp);

                mp.setVolume(leftVolume, rightVolume);

                // setPlaybackParams needs API 23, and a speed of exactly 1.0 skips the call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && tempo != 1.0f) {
                    mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(tempo));
                }

                durationView.setText(formatDuration(videoDuration));

                trackSeekBar.setProgress(0);
                seekHandler.postDelayed(seekUpdater, 0);

                // Resizing applies only when both deltas are nonzero. For example, a 1080x600 view
                // with deltas 120 and 80 becomes 1200x680.
                if (deltaWidth != 0 && deltaHeight != 0) {
                    ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
                    videoView.setVideoSize(originalVideoWidth + deltaWidth, originalVideoHeight + deltaHeight);
                    params.width = originalVideoWidth + deltaWidth;
                    params.height = originalVideoHeight + deltaHeight;

                    ConstraintSet set = new ConstraintSet();
                    set.clone(rootLayout);
                    // Pinning all four sides with zero margin centers the resized container in
                    // rootLayout.
                    set.connect(videoContainer.getId(), ConstraintSet.LEFT, rootLayout.getId(), ConstraintSet.LEFT, 0);
                    set.connect(videoContainer.getId(), ConstraintSet.RIGHT, rootLayout.getId(), ConstraintSet.RIGHT, 0);
                    set.connect(videoContainer.getId(), ConstraintSet.TOP, rootLayout.getId(), ConstraintSet.TOP, 0);
                    set.connect(videoContainer.getId(), ConstraintSet.BOTTOM, rootLayout.getId(), ConstraintSet.BOTTOM, 0);
                    set.applyTo(rootLayout);
                    Log.e("onPrepareScale", "scale=, w=" + bassStrength + ", h=" + scaleHeight);
                }

                if (isActivityResumed) {
                    if (fadeInFadeOutEnabled) {
                        // Playback starts at stream volume 1. The level captured earlier is kept
                        // in maxVolume.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
                        videoView.setFocusable(true);
                        videoView.start();

                        volumeRampHandler.postDelayed(volumeRampTask, 0);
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
                        startTimeView.setText(formatDuration(i));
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
                    SnackbarHelper.style(getApplicationContext(), snackbar);
                    snackbar.show();

                }

                startTimeView.setScaleX(1.1f);
                startTimeView.setScaleY(1.1f);
                // The updater is stopped so it cannot move the thumb mid-drag. onStopTrackingTouch
                // restarts it after the seek.
                seekHandler.removeCallbacks(seekUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar trackSeekBar) {
                startTimeView.setScaleX(1f);
                startTimeView.setScaleY(1f);
                videoView.seekTo(savedVideoPosition);
                seekHandler.postDelayed(seekUpdater, 0);
            }
        });

        prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
        // A value of -1 means no cap has been stored, and the bar keeps its layout maximum.
        int maxVal = prefs.getInt("maxbright", -1);
        if (maxVal != -1) {
            brightnessSeekBar.setMax(maxVal);
            Log.d("MaxSavedBrightness", "initVideoView: MaxBrightnessSet: " + maxVal);
        }

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // 15 is only a fallback maximum for when audioManager is null.
        volumeSeekBar.setMax(audioManager != null ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 15);

        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The bar starts at the system brightness, or 0 if the setting is missing.
        brightnessSeekBar.setProgress(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                // Multiplying before dividing keeps the integer result useful: with i = 7 and a
                // maximum of 15, 700 / 15 gives "46%", while 7 / 15 * 100 would give 0.
                currentLabels[0] = (i * 100) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + "%";
                labelSwitcher.setCurrentText(volumeLabels[0]);
                valueSwitcher.setCurrentText(currentLabels[0]);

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

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                try {
                    // Only drags by the user change system brightness, and only while
                    // isActivityResumed is set.
                    if (b && isActivityResumed) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Without the write-settings grant nothing is written or stored, and
                            // only the hint is shown.
                            if (!Settings.System.canWrite(MainActivity.this)) {

                                Snackbar snackbar = Snackbar.make((findViewById(R.id.snackbarLayout)), "Grant Permission", Snackbar.LENGTH_SHORT);
                                SnackbarHelper.style(getApplicationContext(), snackbar);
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
                    brightnessSeekBar.setMax(i - 1);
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(MainActivity.this)) {

                    showBrightnessPermissionDialog();
                }
                brightnessSeekBar.setAlpha(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                fadeHandler.postDelayed(fadeRunnable, 2000);
            }
        });
    }

    private static boolean isSearchOpen = false;
    // currentArtIndex is -1 when no art path was picked.
    private static int currentArtIndex, artIndex;
    private static Animation bounceInAnimation;
    String pendingDeletePath;
    String pendingDeleteMediaId;

    private void initViewPager(View container) {
        Log.d("Creating ViewPager", "initViewPager: ");
        presetPager = container.findViewById(R.id.equalizer_viewpager);
        presetPager.setPageTransformer(false,new me.kaelaela.verticalviewpager.transforms.DefaultTransformer());
        try {
            // Exactly ten pages are built, so equalizerNames must hold at least ten entries. Any
            // throw here switches the screen to the loading state instead of the equalizer.
            presetPager.setAdapter(new PresetPagerAdapter.PresetPagerBuilder(getSupportFragmentManager())
                    .addFragment(FxFragment.newInstance(equalizerNames[0], 0)).addFragment(FxFragment.newInstance(equalizerNames[1], 1))
                    .addFragment(FxFragment.newInstance(equalizerNames[2], 2)).addFragment(FxFragment.newInstance(equalizerNames[3], 3)).addFragment(FxFragment.newInstance(equalizerNames[4], 4))
                    .addFragment(FxFragment.newInstance(equalizerNames[5], 5)).addFragment(FxFragment.newInstance(equalizerNames[6], 6)).addFragment(FxFragment.newInstance(equalizerNames[7], 7)).
                            addFragment(FxFragment.newInstance(equalizerNames[8], 8)).addFragment(FxFragment.newInstance(equalizerNames[9], 9))
                    .build());
        } catch (Throwable throwable) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.snackbarLayout), "Player Not Initialized", Snackbar.LENGTH_SHORT);
            SnackbarHelper.style(getApplicationContext(), snackbar);
            snackbar.show();
            slideDown(equalizerPanel);
            isEqualizerPanelShown = false;
            nextPageButton.clearAnimation();
            nextPageButton.setVisibility(View.GONE);
            prevPageButton.clearAnimation();
            prevPageButton.setVisibility(View.GONE);
            showLoadingAnimation();
        }
        presetPager.setClipToPadding(false);
        presetPager.setPageMargin(dpToPx(25, ApplicationContextProvider.getContext()));
        presetPager.setPadding(0, dpToPx(45, ApplicationContextProvider.getContext()),
                0, dpToPx(45, ApplicationContextProvider.getContext()));
        // A limit of 10 keeps all ten pages alive, so swiping never recreates a page.
        presetPager.setOffscreenPageLimit(10);
        presetPager.setPageMargin(-40);
        presetPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // equalizerIndex is static, so the page chosen earlier is restored when the activity is
        // recreated within the same process.
        presetPager.setCurrentItem(equalizerIndex);
        presetPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {
                effectLabelHandler.removeCallbacks(effectLabelRunnable);
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("onPageSelected","OnselectedInvoked: ");
                effectLabelHandler.removeCallbacks(effectLabelRunnable);
                equalizerIndex = position;
                Bundle extras=new Bundle();
                extras.putInt("EqIndex",position);
                // Looper.myLooper() is non-null only on a thread with a looper. requireNonNull
                // throws otherwise.
                resultReceiver = new ServiceResultReceiver(new Handler
                        (Objects.requireNonNull(Looper.myLooper())));
                mediaController.sendCommand("Equalizerx", extras, resultReceiver);
                // Slot 3 of currentLabels and volumeLabels is the equalizer label, so both arrays
                // need at least four entries.
                currentLabels[3] = equalizerNames[position];
                labelSwitcher.setText(volumeLabels[3]);
                valueSwitcher.setText(currentLabels[3]);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),
                        formatSetLabel(equalizerNames[position]), Snackbar.LENGTH_SHORT);
                SnackbarHelper.style(getApplicationContext(), snackbar);
                snackbar.show();
                // Each page change restarts the 2 second auto-hide countdown instead of adding
                // another one.
                if (autoHideVolume) {
                    mainHandler.removeCallbacks(autoVolumeRunnable);
                    mainHandler.postDelayed(autoVolumeRunnable, 2000);
                    Log.d("viewPager", "autoVolumeInvoked: " + autoHideVolume);
                }
            }

        });

    }

    private boolean isHeadsetConnected(Context context) {
        AudioManager audioManager = (AudioManager)
                context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return false;

        // getDevices() is only available from SDK 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn();
        } else { // Check the output devices
            AudioDeviceInfo[] audioDevices =
                    audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo deviceInfo : audioDevices) {
                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                            || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                            || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                    return true;
                }
            }
        }
        return false;
    }

    private Bitmap loadArtBitmap(Boolean useGivenPath, String path) {
        // When useGivenPath is false, the path argument is ignored and a fresh random path is
        // picked here.
        Uri imageUri = Uri.fromFile(useGivenPath ? new File(path)
                : new File(pickRandomArtPath()));
        ContentResolver resolver = getApplicationContext().getContentResolver();
        InputStream inputStream;
        try {
            inputStream = resolver.openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            Log.e("ExceptionRaised", "Image not found.", e);
            return null;
        }
        // First pass reads only the bounds to compute a downscale factor
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        // Worked example: a 4000x3000 image gives min(0.25, 0.333) = 0.25. inDensity 10000 and
        // inTargetDensity 2500 then make the decoder scale it to 1000x750. Images already within
        // 1000x1000 keep their size.
        float multiplier = Math.min((float) 1000 / options.outWidth,
                (float) 1000 / options.outHeight);
        if (multiplier < 1) {
            options.inDensity = 10000;
            options.inTargetDensity = (int) (options.inDensity * multiplier);
        }
        options.inJustDecodeBounds = false;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        // The bounds pass has already read the stream, so it is reopened for the real decode.
        try {
            inputStream = resolver.openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            Log.e("ExceptionRaised", "Image not found.", e);
            return null;
        }

        Bitmap artBitmap = BitmapFactory.decodeStream(inputStream, null, options);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        return artBitmap;
    }

    private void showBrightnessPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Special Permission");
        builder.setMessage("Fx Player needs MODIFY SYSTEM SETTINGS permissions to control Brightness");
        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent permissionIntent = null;
                // Below M the intent stays null, so Grant only closes the dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionIntent =
                            new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                }
                if (permissionIntent != null) {
                    // The package: URI opens the write-settings page for this app.
                    permissionIntent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(permissionIntent);
                }
            }
        });
        builder.show();
    }

    private void connectMediaBrowser() {
        playbackController = new MediaBrowserCallback(this);
        // The callback is registered before connect, so callbacks fired while connecting still
        // reach it.
        playbackController.registerCallback(new MediaCallback());
        playbackController.connect();
    }

    private String pickRandomArtPath() {
        int artArraySize = albumArtPaths.size();
        Random r = new Random();
        int pickedIndex = currentArtIndex;
        try {
            // With no paths, the result is an empty path and the index is reset to -1.
            if (artArraySize > 0) {
                // Above 50 entries it re-rolls until the pick differs from the current art. From 2
                // to 50 entries the same art may come up twice in a row.
                if (artArraySize>50){
                    while (pickedIndex==currentArtIndex) {
                        pickedIndex = r.nextInt(artArraySize);
                    }
                }else {
                    pickedIndex = r.nextInt(artArraySize);
                }
                String artPath = albumArtPaths.get(pickedIndex);
                currentArtIndex = pickedIndex;
                Log.e("CurrentArtIndex", "randomArt: " + pickedIndex+":"+currentArtIndex);
                return artPath;
            } else {
                currentArtIndex = -1;
                return "";
            }
        }catch (Throwable e){
            Log.e("ExceptionRaised", "randomArt: "+e);
            currentArtIndex = -1;
            return "";
        }

    }

    private void removeRepeatAB() {
        // Does nothing unless A-B repeat is on. The A-B views are removed and nulled, so enabling
        // it again must rebuild them.
        if (abEnabled) {
            abEnabled = false;
            abRepeatSet = false;
            metaLayout.removeView(pointALayout);
            metaLayout.removeView(pointBLayout);
            startTimeView.setVisibility(View.VISIBLE);
            durationView.setVisibility(View.VISIBLE);
            pointALayout = null;
            pointBLayout = null;
            pointAButton = null;
            pointBButton = null;
            pointATime = null;
            pointBTime = null;
            // -1 marks both A-B points as unset.
            abStartPos = -1;
            abEndPos = -1;
            try {
                // Video position takes priority; the media controller is used only when no video
                // view exists.
                if (videoView != null) {
                    startTimeView.setText(formatDuration
                            (videoView.getCurrentPosition()));
                } else if (mediaController != null) {
                    startTimeView.setText(formatDuration
                            ((int) mediaController.getPlaybackState().getPosition()));
                }
            }catch (Throwable e){
                Log.e("ExceptionRaised", "removeRepeatAB: "+ e);
            }
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.snackbarLayout),
                            "  RepeatA-B Disabled  ", Snackbar.LENGTH_SHORT);
            SnackbarHelper.style(getApplicationContext(), snackbar);
            snackbar.show();
        }
    }

    private void hideSearch() {
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        isTrackSearchShown = false;
        // Removes the search frame and restores the four switchers that search hides.
        currentStatusLayout.removeView(contentFrame);
        trackSwitcher.setVisibility(View.VISIBLE);
        trackNoSwitcher.setVisibility(View.VISIBLE);
        labelSwitcher.setVisibility(View.VISIBLE);
        valueSwitcher.setVisibility(View.VISIBLE);
    }

    private void shareFile(String path) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("*/*");
        File file = new File(path);
        Log.d("FilePacked", "path:" + path);
        Uri uri = FileProvider.getUriForFile(getApplicationContext()
                , getPackageName(), file);
        grantUriPermission(getPackageManager().toString(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sharingIntent, "Share Media via"));
    }

    private void changeAlbumArt() {
        try {
            if (albumBitmap==null){
                // Because loadArtBitmap is told not to use the given path, two random picks happen
                // on this first load. Only the second one is decoded.
                albumBitmap=loadArtBitmap(false,pickRandomArtPath());
                Log.e("LoadFromMainFunction", "changeAlbumArt: Invoked" );
            }
            albumArtView.setImageBitmap(albumBitmap);
            albumArt.setImageBitmap( albumBitmap);
            // This captures the index of the art now on screen, before the load below picks
            // another path and changes currentArtIndex.
            artIndex = currentArtIndex;
            // The next random art is loaded in the background into albumBitmap, so the following
            // call can show it at once. The 1000x1000 target matches the cap used in
            // loadArtBitmap.
            GlideImageLoader.with(albumArt.getContext())
                    .asBitmap()
                    .load(new File(pickRandomArtPath()))
                    .fitCenter()
                    .error(R.drawable.main_art)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                    .apply(new com.bumptech.glide.request.RequestOptions())
                    .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>(1000, 1000) {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            albumBitmap=resource;
                            Log.d("GlideImageReady", "onResourceReady:Invoked ");
                        }
                    });
            Log.d("ChangingAlbumArt", "changeAlbumArt: Invoked");
        }catch (Throwable e){
            albumArtBitmap=null;
            Log.e("ExceptionRaised", "changeAlbumArt: "+e);
        }
    }
    private void toggleFitWidth() {
        // fillWidthFlag true means the video currently fills the width. This branch switches to
        // fit-height: width wraps, height matches, and the video is centered horizontally.
        if (fillWidthFlag) {
            videoView.setVideoSize(rootLayout.getWidth(),rootLayout.getHeight());
            ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
            params.width = rootLayout.getWidth();
            params.height = rootLayout.getHeight();
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootLayout);
            constraintSet.connect(videoContainer.getId(), ConstraintSet.LEFT, rootLayout.getId(), ConstraintSet.LEFT, 0);
            constraintSet.connect(videoContainer.getId(), ConstraintSet.RIGHT, rootLayout.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.connect(videoContainer.getId(), ConstraintSet.TOP, rootLayout.getId(), ConstraintSet.TOP, 0);
            constraintSet.connect(videoContainer.getId(), ConstraintSet.BOTTOM, rootLayout.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.applyTo(rootLayout);
            ConstraintLayout.LayoutParams videoParams =
                    new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            videoView.setLayoutParams(videoParams);
            BitmapDrawable drawable = (BitmapDrawable)
                    getResources().getDrawable(R.drawable.video_back);
            drawable.setGravity(Gravity.FILL);
            videoContainer.setBackground(drawable);
            ConstraintSet containerSet = new ConstraintSet();
            containerSet.clone(videoContainer);
            containerSet.connect(videoView.getId(), ConstraintSet.LEFT, videoContainer.getId(), ConstraintSet.LEFT, 0);
            containerSet.connect(videoView.getId(), ConstraintSet.RIGHT, videoContainer.getId(), ConstraintSet.RIGHT, 0);
            containerSet.applyTo(videoContainer);
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.snackbarLayout),
                            "Fit to height", Snackbar.LENGTH_SHORT);
            SnackbarHelper.style(getApplicationContext(), snackbar);
            snackbar.show();
            fillWidthFlag = false;
            // Both modes reset the pan/zoom deltas to 0, so a mode change always starts unshifted.
            deltaWidth = 0;
            deltaHeight = 0;
            // "isFillWidth", "DeltaWidth" and "DeltaHeight" in this preferences file hold the
            // current video fit state.
            prefs = getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isFillWidth", false);
            editor.putInt("DeltaWidth", deltaWidth);
            editor.putInt("DeltaHeight", deltaHeight);
            // commit() writes synchronously, so the saved mode is on disk before the method
            // returns.
            editor.commit();
        } else {
            // Switching to fit-width: width matches and height wraps. The video is centered
            // vertically on a black background.
            videoView.setVideoSize(rootLayout.getWidth(),rootLayout.getHeight() );
            ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
            params.width = rootLayout.getWidth();
            params.height = rootLayout.getHeight();
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootLayout);
            constraintSet.connect(videoContainer.getId(), ConstraintSet.LEFT, rootLayout.getId(), ConstraintSet.LEFT, 0);
            constraintSet.connect(videoContainer.getId(), ConstraintSet.RIGHT, rootLayout.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.connect(videoContainer.getId(), ConstraintSet.TOP, rootLayout.getId(), ConstraintSet.TOP, 0);
            constraintSet.connect(videoContainer.getId(), ConstraintSet.BOTTOM, rootLayout.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.applyTo(rootLayout);
            ConstraintLayout.LayoutParams videoParams =
                    new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            videoView.setLayoutParams(videoParams);
            ConstraintSet containerSet = new ConstraintSet();
            containerSet.clone(videoContainer);
            containerSet.connect(videoView.getId(), ConstraintSet.TOP, videoContainer.getId(), ConstraintSet.TOP, 0);
            containerSet.connect(videoView.getId(), ConstraintSet.BOTTOM, videoContainer.getId(), ConstraintSet.BOTTOM, 0);
            containerSet.applyTo(videoContainer);
            videoContainer.setBackgroundColor(getResources().getColor(R.color.black));
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.snackbarLayout),
                            "Fit to width", Snackbar.LENGTH_SHORT);
            SnackbarHelper.style(getApplicationContext(), snackbar);
            snackbar.show();
            fillWidthFlag = true;
            deltaWidth = 0;
            deltaHeight = 0;
            prefs = getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isFillWidth", true);
            editor.putInt("DeltaWidth", deltaWidth);
            editor.putInt("DeltaHeight", deltaHeight);
            editor.commit();
        }
    }

    private void loadBannerAd() {
        AdView adView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
        // The interstitial starts loading together with the banner, so showInterstitialAd can find
        // it ready.
        loadInterstitialAd();
    }
    private void showFontChooser() {
        FragmentManager fragmentManager=getSupportFragmentManager();
        FontChooserFragment.newInstance("Fx Font Chooser").show(fragmentManager,"Fx Fonts");
    }
    private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap;
        try (InputStream imageStream = getContentResolver().openInputStream(uri)) {
           bitmap=BitmapFactory.decodeStream(imageStream);
            String filePath=Objects.requireNonNull(uri.getPath());
            // After decoding, the file at the URI's path is removed; only a successful delete is
            // logged. A URI without a path throws from requireNonNull, which is not caught here.
            if (new File(filePath).delete()) {
                Log.d("ImageCacheDeleted", "decodeUriAsBitmap:Delete Successful ");
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    private void showInterstitialAd(){
        // When no ad is loaded yet, this call only requests one, and nothing is shown this time.
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd();
        }
    }
    private void showDeleteConfirm(String mediaFilePath,String mediaID) {
        // Every new confirmation starts with confirmingDelete cleared.
        confirmingDelete = false;
        Haptics.INSTANCE.vibrate(20L);
        AlertDialog.Builder builder =
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        builder.setTitle("Confirm Delete ?");
        builder.setMessage("         Selected: 1");
        builder.setCancelable(true);
        builder.setIcon(R.drawable.delete_icons);
        builder.setPositiveButton("DELETE", new DeleteClickListener(MainActivity.this, mediaFilePath,mediaID));
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        Dialog deleteDialog = builder.create();

        // The open/close animation is applied only when the dialog has a window.
        if (null != deleteDialog.getWindow()) {
            deleteDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        }
        deleteDialog.show();
    }
    final void showDeletingProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Deleting Media File");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // The progress dialog is shown only when it has a window.
        if (progressDialog.getWindow() != null) {
            progressDialog.show();
        }
    }
    // Precondition: showDeletingProgress must have run first, since every failure path dismisses
    // progressDialog.
    final boolean deleteMediaFile(Uri treeUri, File mediaFile,String mediaID) {
        try {
            androidx.documentfile.provider.DocumentFile directory=null;
            if (treeUri!=null) {
                directory = androidx.documentfile.provider.DocumentFile.fromTreeUri(this, treeUri);
            }
            // Walk down the granted tree, skipping the leading volume path segments
            String[] parts = mediaFile.getPath().split("/");
            // The walk starts at the fourth segment of the split path. For example,
            // "/storage/ABCD-1234/Music/a.mp3" splits into "", "storage", "ABCD-1234", "Music",
            // "a.mp3", so lookup begins at "Music".
            for (int p = 3; p < parts.length; p++) {
                if (directory!=null) {

                    directory = directory.findFile(parts[p]);
                }
            }
            // A null tree URI, or any segment not found, leaves directory null. The user is then
            // asked again for SD card access.
            if (directory == null) {
                progressDialog.dismiss();
                showSdCardPermissionDialog();
                return false;
            }
            if (directory.delete()) {
                long songId=Long.parseLong(mediaID);
                Uri trackUri= ContentUris.withAppendedId(MediaStore.
                                Files.getContentUri("external"),
                        songId);
                getContentResolver().delete(trackUri,null,null);
                pendingDeletePath=null;
                pendingDeleteMediaId=null;
            } else {
                progressDialog.dismiss();
                ToastUtil.show(getApplicationContext(), "Operation Failed! Something Went Wrong", Toast.LENGTH_LONG);
                return false;
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            progressDialog.dismiss();
            showSdCardPermissionDialog();
            return false;
        }
    }

    // DELETE of the confirmation: deletes the file, through the SD-card tree when a plain delete
    // fails (pendingDeletePath and pendingDeleteMediaId keep path and id for the grant result), then rescans.
    private static class DeleteClickListener implements DialogInterface.OnClickListener {
        private final MainActivity activity;
        private final String path;
        private final String mediaId;

        DeleteClickListener(MainActivity activity, String path, String mediaId) {
            this.activity = activity;
            this.path = path;
            this.mediaId = mediaId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.showDeletingProgress();
            File file = new File(path);
            if (file.delete()) {
                activity.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), Long.parseLong(mediaId)), null, null);
            } else {
                activity.pendingDeletePath = path;
                activity.pendingDeleteMediaId = mediaId;
                if (!activity.deleteMediaFile(sdCardUri, file, mediaId)) return;
            }
            activity.scanMediaLibrary();
        }
    }

    // These static fields live for the whole process, so they keep their values across activity
    // recreation and are shared by every instance.
    private static int queuePosition;

    private static int nextVisualizationType = 0;

    private static int shownVisualizerKind = 0;

    private static int rendererIndex = -1;

    private static boolean artPending = false;

    private AudioDataSink audioDataSink;
    private List<Pair<String, ? extends VisualizerRenderer>> rendererItems;
    private Visualizer visualizer;

    Animation leftSlideAnim;

    private NierVisualizerManager visualizerEngine;

    private RelativeLayout seekBarContainer;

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
                // A view left in place by a failed clearVisualizer may have no sink any more.
                if (audioDataSink != null)
                    audioDataSink.onSurfaceTextureSizeChanged(null, view.getWidth(), view.getHeight());
            }
        });
        textureView.requestLayout();

        audioDataSink.setSetupCallback(new VisualizerSetupCallback() {
            @Override
            public void onSetup(Context context, int surfaceWidth, int surfaceHeight) {
                // The list is rebuilt on every setup callback, and its order fixes the index that
                // rendererIndex selects. For example, index 2 is Enhanced Spectrum and index 5
                // is Waves Remix. Inserting or reordering entries changes which renderer each type
                // in toggleVisualization shows.
                rendererItems = new ArrayList<>();

                VisualizerRenderer renderer;

                renderer = new BasicSpectrumRenderer(context, surfaceWidth, surfaceHeight);
                rendererItems.add(Pair.create("Basic Spectrum", renderer));

                renderer = new CircleSpectrumRenderer(context, surfaceWidth, surfaceHeight);
                rendererItems.add(Pair.create("Circle Spectrum", renderer));

                renderer = new EnhancedSpectrumRenderer(context, surfaceWidth, surfaceHeight);
                rendererItems.add(Pair.create("Enhanced Spectrum", renderer));

                renderer = new InputSoundRenderer(context, surfaceWidth, surfaceHeight);
                rendererItems.add(Pair.create("Input Sound", renderer));

                renderer = new Sa2WaveRenderer(context, surfaceWidth, surfaceHeight);
                rendererItems.add(Pair.create("Sa2Wave", renderer));

                renderer = new WavesRemixRenderer(context, surfaceWidth, surfaceHeight);
                rendererItems.add(Pair.create("Waves Remix", renderer));

                renderer = new RainbowSpectrumRenderer(context, surfaceWidth, surfaceHeight);
                rendererItems.add(Pair.create("Rainbow Spectrum", renderer));

                renderer = new ChlastRenderer(context, surfaceWidth, surfaceHeight);
                rendererItems.add(Pair.create("Chlast", renderer));

                renderer = new OriginTextureRenderer(context, surfaceWidth, surfaceHeight);
                rendererItems.add(Pair.create("Origin Texture", renderer));

                // If rendererIndex is still -1 or past the end of the list, get throws. The
                // error is only logged, and the texture stays without a renderer.
                try {
                    setRenderer(rendererItems.get(rendererIndex).second);
                } catch (Throwable e) {
                    Log.e("ExceptionRaised", "onSetup: " + e);
                }

            }

        });
    }

    // The renderer chosen in onSetup draws on the sink's texture.
    private void setRenderer(VisualizerRenderer renderer) {
        audioDataSink.setRenderer(renderer);
    }

    //    Converting DP to Pixels
    public static int dpToPx(int dp, Context context) {
        // For example, 16 dp at density 2.0 gives 32 px, and 15 dp at density 1.5 gives 22.5,
        // rounded to 23.
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    //Enabling New Equalizer for Each session
    public void applyAudioEffects(int preset, int sessionId, final MediaPlayer mediaPlayer) {
        // Nothing is applied unless the activity is resumed. Stored values are narrowed to short, so a
        // value outside short range wraps. Defaults are 1000 for bass and virtualizer and 0 for
        // loudness and treble.
        if (isActivityResumed) {
            enableEqualizer(preset, sessionId);
            enableBassBoost(sessionId, (short) prefs.getInt("BassValue", 1000));
            enableVirtualizer(sessionId, (short) prefs.getInt("VirtualValue", 1000));
            enableLoudnessEnhancer(sessionId, (short) prefs.getInt("LoudValue", 0));
            // Treble runs after the equalizer is set up because it writes equalizer bands or
            // reapplies its preset.
            setTrebleLevel((short) prefs.getInt("TrableValue", 0));
            applyReverbPreset((short) reverbPosition, mediaPlayer);
        }
    }

    public void resetVisualization() {
        //Reset Visulizer
        if (controlsVisible) {
            slideDown(sleepTimerLayout);
            sleepTimerLayout.setVisibility(View.GONE);
            controlsVisible = false;
            showVisualizer();
        } else if (isEqualizerPanelShown) {
            slideDown(equalizerPanel);
            isEqualizerPanelShown = false;
            showVisualizer();
            nextPageButton.clearAnimation();
            nextPageButton.setVisibility(View.GONE);
            prevPageButton.clearAnimation();
            prevPageButton.setVisibility(View.GONE);

        }

        // nextVisualizationType already holds the type after the one now shown, so each reset first
        // clears the current view family and then advances the cycle. Type 8 leads to 9, and type
        // 9 wraps back to 0. Session 0 is passed, so the library visualizers attach to session 0.
        clearVisualizer(shownVisualizerKind);
        toggleVisualization(nextVisualizationType, 0);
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
                    rendererIndex = 2;
                    setupVisualizer();
                    textureView.setVisibility(View.VISIBLE);
                    nextVisualizationType = 1;
                    shownVisualizerKind = 0;
                    break;

                case 1:
                    rendererIndex = 3;
                    setupVisualizer();
                    textureView.setVisibility(View.VISIBLE);
                    nextVisualizationType = 2;
                    shownVisualizerKind = 0;
                    break;

                case 2:
                    rendererIndex = 5;
                    setupVisualizer();
                    textureView.setVisibility(View.VISIBLE);
                    nextVisualizationType = 3;
                    shownVisualizerKind = 0;
                    break;

                case 3:
                    rendererIndex = 6;
                    setupVisualizer();
                    textureView.setVisibility(View.VISIBLE);
                    nextVisualizationType = 4;
                    shownVisualizerKind = 0;
                    break;

                case 4:
                    rendererIndex = 4;
                    setupVisualizer();
                    textureView.setVisibility(View.VISIBLE);
                    nextVisualizationType = 5;
                    shownVisualizerKind = 0;
                    break;

                case 5:
                    lineBarVisualizer = findViewById(R.id.lineBarVisualizerView);
                    lineBarVisualizer.setVisibility(View.VISIBLE);
                    lineBarVisualizer.setColor(ContextCompat
                            .getColor(this, (R.color.knobPointerIndigo)));
                    lineBarVisualizer.setDensity(120);
                    lineBarVisualizer.setPlayer(sessionID);
                    nextVisualizationType = 6;
                    shownVisualizerKind = 1;
                    break;

                case 6:
                    circleBarVisualizer = findViewById(R.id.circleBarVisualizerView);
                    circleBarVisualizer.setVisibility(View.VISIBLE);
                    circleBarVisualizer.setColor(ContextCompat
                            .getColor(this, (R.color.colorAccent)));
                    circleBarVisualizer.setPlayer(sessionID);
                    nextVisualizationType = 7;
                    shownVisualizerKind = 2;

                    break;

                case 7:
                    barVisualizer = findViewById(R.id.barVisualizerView);
                    barVisualizer.setVisibility(View.VISIBLE);
                    barVisualizer.setColor(ContextCompat
                            .getColor(this, (R.color.cyanMix)));
                    barVisualizer.setDensity(120);
                    barVisualizer.setPlayer(sessionID);
                    nextVisualizationType = 8;
                    shownVisualizerKind = 3;

                    break;

                case 8:
                    lineVisualizer = findViewById(R.id.linVisualizerView);
                    lineVisualizer.setVisibility(View.VISIBLE);
                    lineVisualizer.setColor(ContextCompat
                            .getColor(this, (R.color.PurpleMix)));
                    lineVisualizer.setPlayer(sessionID);
                    lineVisualizer.setStrokeWidth(1);
                    nextVisualizationType = 9;
                    shownVisualizerKind = 4;
                    break;

                case 9:
                    visualizerEngine = new NierVisualizerManager();
                    visualizerEngine.init(0);
                    surfaceView = findViewById(R.id.visualizerTestView);
                    surfaceView.setVisibility(View.VISIBLE);
                    visualizerEngine.start(
                            surfaceView, new me.bogerchan.niervisualizer.renderer.IRenderer[]{
                                    new me.bogerchan.niervisualizer.renderer.columnar.ColumnarType3Renderer(true),
                                    new me.bogerchan.niervisualizer.renderer.columnar.ColumnarType1Renderer(),
                                    new me.bogerchan.niervisualizer.renderer.line.LineRenderer(true),
                            });
                    nextVisualizationType = 0;
                    shownVisualizerKind = 5;
                    break;

                // An out-of-range type shows nothing and restarts the cycle at type 0.
                default:
                    nextVisualizationType = 0;
                    break;
            }
        } catch (Throwable t) {

            // A type that cannot start is skipped for the next one, up to the end of the cycle.
            nextVisualizationType = (type + 1) % 10;
            showVisualizer();
            if (nextVisualizationType != 0) resetVisualization();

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

        viewPager = this.findViewById(R.id.equailizer_pager);
        viewPager.setAdapter(new EffectsPagerAdapter());
        // Keeps two pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(true, new com.eftimoff.viewpagertransformers.BackgroundToForegroundTransformer());
        viewPager.setCurrentItem(showPosition);
        //Equlizer view pager parent layout
        equalizerPanel = findViewById(R.id.equalizer_view_pager_parent);

        //sliding equalizer up
        nextPageButton.setVisibility(View.VISIBLE);
        prevPageButton.setVisibility(View.VISIBLE);

        nextPageButton.startAnimation(rightSlideAnim);
        prevPageButton.startAnimation(leftSlideAnim);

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

        if (isActivityResumed) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android M on, writing system settings needs the user's write-settings
                // grant. Without it, brightness is left untouched.
                if (Settings.System.canWrite(this)) {
                    // savedBrightness receives the current system brightness, or 0 if unset.
                    savedBrightness = Settings.System.getInt(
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
                savedBrightness = Settings.System.getInt(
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
        if (isActivityResumed && mediaController != null) {
            mediaController.getTransportControls().stop();
        }

        if (isEqualizerPanelShown) {
            slideDown(equalizerPanel);
            equalizerPanel.setVisibility(View.GONE);
            isEqualizerPanelShown = false;
            nextPageButton.clearAnimation();
            nextPageButton.setVisibility(View.GONE);
            prevPageButton.clearAnimation();
            prevPageButton.setVisibility(View.GONE);
        }
        if (controlsVisible) {
            slideDown(sleepTimerLayout);
            sleepTimerLayout.setVisibility(View.GONE);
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

        // The video seek bar is inflated into seekBarContainer only once and reused afterwards. In both
        // branches the audio seek bar is hidden and disabled.
        if (trackSeekBar == null) {

            seekBar.setVisibility(View.GONE);
            seekBar.setEnabled(false);

            View seekbarLayout = inflater.inflate(R.layout.video_seekbar, seekBarContainer, false);
            seekBarContainer.addView(seekbarLayout);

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
        brightnessSeekBar = findViewById(R.id.video_bright_seekbar);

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

        if (isEqualizerPanelShown) {
            slideDown(equalizerPanel);
            // Adapters are detached so the pagers drop their pages before the layout is replaced.
            presetPager.setAdapter(null);
            reverbPager.setAdapter(null);
            viewPager.setAdapter(null);
            isEqualizerPanelShown = false;
            nextPageButton.clearAnimation();
            nextPageButton.setVisibility(View.GONE);
            prevPageButton.clearAnimation();
            prevPageButton.setVisibility(View.GONE);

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
            albumArt.startAnimation(artZoomInAnimation);
            setAnimationListeners();

        }

        // Art is hidden after 7 s when auto-hide is on or there is no art. Otherwise, when refresh
        // is pending, the art changes after 10 s.
        if (albumAutoHide || albumArtBitmap == null) {
            albumHideHandler.postDelayed(albumHider, 7000);
        } else {
            if (customAlbumEnabled) {
                artHandler.removeCallbacks(albumArtTask);
                artHandler.postDelayed(albumArtTask, 10000);
            }

        }

        albumArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap changes the art at once and restarts the 10 s timer, so the automatic
                // change does not follow right after.
                if (customAlbumEnabled) {
                    Haptics.INSTANCE.vibrate(20L);
                    changeAlbumArt();
                    artZoomOutAnimation.cancel();
                    albumArt.startAnimation(artZoomInAnimation);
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
                if (customAlbumEnabled) {
                    artPending = true;
                    Intent i = new Intent(MainActivity.this, SlideshowActivity.class);
                    i.putExtra("artIndex", artIndex);
                    Log.e("sendArtIndex", "onLongClick: " + artIndex);
                    startActivityForResult(i, 3);
                    ActivityHelper.applyTransition(MainActivity.this, transitionType);

                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),
                            "Fullscreen Unavailable!", Snackbar.LENGTH_SHORT);

                    SnackbarHelper.style(getApplicationContext(), snackbar);

                    snackbar.show();
                }

                return true;
            }
        });

    }

    static short equalizerPresetCount;

    private static int masterVolume = 0;

    public void enableBassBoost(int sessionId, int requestedStrength) {
        // Any previous instance is released first so that only one BassBoost is ever held. If
        // construction fails, the exception is logged and the field stays null.
        releaseBassBoost();
        try {
            // Priority 1000 is passed with the audio session id in sessionId.
            MainActivity.bassBoost = new BassBoost(1000, sessionId);
            // The cast keeps only the low 16 bits, so inputs above 32767 can wrap negative. For
            // example, 40000 becomes -25536, which the branch below turns into strength 0.
            short strength = (short) requestedStrength;
            if (strength > 0) {
                setBassBoostStrength(strength);
            } else {
                setBassBoostStrength((short) 0);
            }
            MainActivity.bassBoost.setEnabled(true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void releaseBassBoost() {
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
    }

    public void enableLoudnessEnhancer(int sessionId, int gain) {
        // Releasing first means a failed construction leaves loudnessEnhancer null rather than
        // pointing at the old instance.
        releaseLoudnessEnhancer();
        try {
            MainActivity.loudnessEnhancer = new LoudnessEnhancer(sessionId);
            // A negative gain is clamped to 0.
            setLoudnessGain(Math.max(gain, 0));
            MainActivity.loudnessEnhancer.setEnabled(true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void releaseEqualizer() {
        if (MainActivity.equalizer != null) {
            MainActivity.equalizer.release();
            MainActivity.equalizer = null;
        }
    }

    // The base context is wrapped before the activity uses it.
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    // The screen's receivers hear the app's own broadcasts only. From Android 14 (targetSdk 34) a
    // receiver of broadcasts other than the system's needs an export flag, or registering throws.
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return super.registerReceiver(receiver, filter);
        return registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        final int action = event.getAction();
        Log.d("VolumeKeyPressed", "dispatchKeyEvent:Main: ");
        if (equalizerNames == null) return super.dispatchKeyEvent(event);
        // Volume and headset keys are handled here only after enableEqualizer has filled
        // equalizerNames. Until then every key goes to the default handling.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_HEADSETHOOK) {
            Log.d("VolumeKeyPressed", "dispatchKeyEvent:CaseDefault: ");
            return super.dispatchKeyEvent(event);
        }
        // Only ACTION_DOWN is handled. The matching key-up events fall through to the default
        // handling at the end.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && action == KeyEvent.ACTION_DOWN) {
            if (videoView == null) {
                Log.d("VolumeKeyPressed", "dispatchKeyEvent:Case1: ");
                if (controlsVisible) {
                    slideDown(sleepTimerLayout);
                    controlsVisible = false;
                }
                if (!isEqualizerPanelShown) {
                    clearVisualizer(shownVisualizerKind);
                    showEqualizerPager(1);
                    slideUp(this.equalizerPanel);
                    isEqualizerPanelShown = true;
                } else
                    viewPager.setCurrentItem(1);
                autoHideVolume = true;
                // The knob is moved one step only below the maximum, and
                // its onProgressChanged listener then applies the new volume to the stream.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
                    volumeCroller.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1);
                // Removing the pending callback before posting it again means repeated presses
                // keep restarting the 2-second auto-hide timer.
                mainHandler.removeCallbacks(autoVolumeRunnable);
                mainHandler.postDelayed(autoVolumeRunnable, 2000);
            } else {
                volumeSeekBar.setAlpha(1f);
                fadeHandler.removeCallbacks(fadeRunnable);
                fadeHandler.postDelayed(fadeRunnable, 2000);
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                    Log.d("InvokingVolSeekkbar", "dispatchKeyEvent: ");
                    volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1);
                }
            }
            // Returning true consumes the key, so the system does not also change the volume.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && action == KeyEvent.ACTION_DOWN) {
            Log.d("VolumeKeyPressed", "dispatchKeyEvent:Case2: ");
            if (videoView == null) {
                if (controlsVisible) {
                    slideDown(sleepTimerLayout);
                    sleepTimerLayout.setVisibility(View.GONE);
                    controlsVisible = false;
                }
                if (!isEqualizerPanelShown) {
                    clearVisualizer(shownVisualizerKind);
                    showEqualizerPager(1);
                    slideUp(this.equalizerPanel);
                    isEqualizerPanelShown = true;
                } else
                    viewPager.setCurrentItem(1);
                autoHideVolume = true;
                mainHandler.removeCallbacks(autoVolumeRunnable);
                mainHandler.postDelayed(autoVolumeRunnable, 2000);
                prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                // The guard keeps the knob from being asked to go below its minimum.
                if (volumeCroller.getProgress() > volumeCroller.getMin())
                    volumeCroller.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1);
            } else {
                volumeSeekBar.setAlpha(1f);
                fadeHandler.removeCallbacks(fadeRunnable);
                fadeHandler.postDelayed(fadeRunnable, 2000);
                if (volumeSeekBar.getProgress() > 0)
                    volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK && action == KeyEvent.ACTION_DOWN) {
            Log.d("HEADSETHOOK", "dispatchKeyEvent:Invoked ");
            // With autoPlay on, the headset button is left to the default dispatch; otherwise it
            // toggles playback here.
            if (!autoPlay) {
                togglePlayPause();
                return true;
            } else
                return super.dispatchKeyEvent(event);

        }
        Log.d("VolumeKeyPressed", "dispatchKeyEvent:CaseDefault: ");
        return super.dispatchKeyEvent(event);
    }

    public void enableVirtualizer(int sessionId, short strength) {
        releaseVirtualizer();
        try {
            virtualizer = new Virtualizer(1000, sessionId);
            // Zero and negative strengths are both applied as 0.
            if (strength > 0) {
                setVirtualizerStrength(strength);
            } else {
                setVirtualizerStrength((short) 0);
            }
            virtualizer.setEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Unlike the other effect setters, this one has no try block, so a failing Equalizer
    // constructor or preset call is thrown to the caller. preset is the preset index and
    // sessionId is the audio session.
    public void enableEqualizer(int preset, int sessionId) {
        releaseEqualizer();
        equalizer = new Equalizer(1000, sessionId);
        equalizerPresetCount = equalizer.getNumberOfPresets();
        short num = equalizer.getBandLevelRange()[1];
        // The preset names are rebuilt on every call. This array becoming non-null is what enables
        // key handling in dispatchKeyEvent.
        equalizerNames = new String[equalizerPresetCount];
        for (short s = 0; s < equalizerPresetCount; s = (short) (s + 1)) {
            equalizerNames[s] = equalizer.getPresetName(s);
            Log.d("Equalizers", "Names: " + equalizerNames[s]);
        }
        // preset must be below the number of presets read above.
        equalizer.usePreset((short) preset);
        Log.d("EqualizerSet", "EqualizerIndex: " + preset + " AudioId:" + sessionId);
        equalizer.setEnabled(true);
        equalizerIndex = preset;
        Log.d("Trable lavel ", "UpperLimit: " + equalizer.getBandLevelRange()[1]);
        Log.d("Trable lavel ", "LowerLimit: " + equalizer.getBandLevelRange()[0]);
    }

    public void initEqListener(View view) {
        screenDensityDpi = getResources().getDisplayMetrics().densityDpi;
        LinearLayout volumeView = view.findViewById(R.id.volume_view);
        volumeCroller = view.findViewById(R.id.volume_knob);
        Croller loudKnob = view.findViewById(R.id.loud_knob);
        prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
        volumeCroller.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The stored LoudValue is ten times the knob position. For example, 50 gives knob position
        // 5, and the listener below multiplies by 10 again when sending.
        loudKnob.setProgress(prefs.getInt("LoudValue", 50) / 10);

        // Knob size and stroke width depend on the screen density
        if (screenDensityDpi <= 320) {
            volumeCroller.setProgressRadius(95);
            loudKnob.setProgressRadius(95);
        } else if (screenDensityDpi <= 420) {
            volumeCroller.setProgressRadius(123);
            volumeCroller.setProgressPrimaryStrokeWidth(10);
            loudKnob.setProgressRadius(123);
            loudKnob.setProgressPrimaryStrokeWidth(10);
        } else if (screenDensityDpi <= 440) {
            volumeCroller.setProgressRadius(130);
            volumeCroller.setProgressPrimaryStrokeWidth(12);
            loudKnob.setProgressRadius(130);
            loudKnob.setProgressPrimaryStrokeWidth(12);
        } else if (screenDensityDpi <= 480) {
            volumeCroller.setProgressRadius(141);
            volumeCroller.setProgressPrimaryStrokeWidth(10);
            loudKnob.setProgressRadius(141);
            loudKnob.setProgressPrimaryStrokeWidth(10);
        } else if (screenDensityDpi <= 560) {
            volumeCroller.setProgressRadius(164);
            volumeCroller.setProgressPrimaryStrokeWidth(12);
            loudKnob.setProgressRadius(164);
            loudKnob.setProgressPrimaryStrokeWidth(12);
        } else if (screenDensityDpi <= 640) {
            volumeCroller.setProgressRadius(195);
            volumeCroller.setProgressPrimaryStrokeWidth(13);
            loudKnob.setProgressRadius(195);
            loudKnob.setProgressPrimaryStrokeWidth(13);
        } else {
            Toast.makeText(getApplicationContext(), "Thrown Screen Density is: " + screenDensityDpi, Toast.LENGTH_LONG).show();
        }

        // The progress is set again after setMax so that the knob matches the stream's real range.
        // That range is 0 up to getStreamMaxVolume(STREAM_MUSIC).
        volumeCroller.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeCroller.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        volumeCroller.setOnCrollerChangeListener(new OnCrollerChangeListener() {

            @Override
            public void onStartTrackingTouch(Croller croller) {
                effectLabelHandler.removeCallbacks(effectLabelRunnable);
                if (autoHideVolume) {
                    mainHandler.removeCallbacks(autoVolumeRunnable);
                    mainHandler.postDelayed(autoVolumeRunnable, 2000);
                    Log.d("volumeTouchStart", "autoVolumeInvoked: " + autoHideVolume);
                }
                labelSwitcher.setText(volumeLabels[0]);
                valueSwitcher.setText(currentLabels[0]);
            }

            @Override
            public void onStopTrackingTouch(Croller croller) {
                // The value is read back from the stream rather than the knob, then written
                // synchronously with commit().
                masterVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("volLevel", masterVolume);
                editor.commit();
                if (autoHideVolume) {
                    mainHandler.removeCallbacks(autoVolumeRunnable);
                    mainHandler.postDelayed(autoVolumeRunnable, 2000);
                    Log.d("volumeTouchEnd", "autoVolumeInvoked: " + autoHideVolume);
                }
            }

            @Override
            public void onProgressChanged(Croller croller, int progress) {
                effectLabelHandler.removeCallbacks(effectLabelRunnable);
                // Flag 0 changes the volume without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                // Integer division rounds down. For example, 7 out of a maximum of 15 gives "46%".
                currentLabels[0] = progress * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + "%";
                labelSwitcher.setCurrentText(volumeLabels[0]);
                valueSwitcher.setCurrentText(currentLabels[0]);
                prefs = MainActivity.this.getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // This is committed synchronously on every progress step, not only when the drag
                // ends.
                editor.putInt("PlayVol", progress);
                editor.commit();
                Log.d("volKnob", "onProgressChanged:PlayVol: " + progress);
            }
        });

        loudKnob.setOnCrollerChangeListener(new OnCrollerChangeListener() {
            @Override
            public void onStartTrackingTouch(Croller croller) {
                effectLabelHandler.removeCallbacks(effectLabelRunnable);
                if (autoHideVolume) {
                    mainHandler.removeCallbacks(autoVolumeRunnable);
                    mainHandler.postDelayed(autoVolumeRunnable, 2000);
                }
                labelSwitcher.setText(volumeLabels[4]);
                valueSwitcher.setText(currentLabels[4]);
            }

            @Override
            public void onStopTrackingTouch(Croller croller) {
                if (autoHideVolume) {
                    mainHandler.removeCallbacks(autoVolumeRunnable);
                    mainHandler.postDelayed(autoVolumeRunnable, 2000);
                }
            }

            @Override
            public void onProgressChanged(Croller croller, int progress) {
                effectLabelHandler.removeCallbacks(effectLabelRunnable);
                // The receiver is bound to the current thread's looper. requireNonNull throws if
                // this runs on a thread without one.
                resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                Bundle bundle = new Bundle();
                // Knob position 5 is sent as LoudValue 50, matching the scale read in
                // initEqListener.
                bundle.putInt("LoudValue", progress * 10);
                mediaController.sendCommand("Loudness", bundle, resultReceiver);
                currentLabels[4] = progress + "%";
                labelSwitcher.setCurrentText(volumeLabels[4]);
                valueSwitcher.setCurrentText(currentLabels[4]);
            }
        });

    }

    @Override
    public void selectFont(int fontIndex) {
        if (fontIndex == 0) {
            prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("fontIndex", fontIndex);
            editor.putBoolean("systemFont", true);
            editor.putBoolean("Random", false);
            editor.commit();
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.snackbarLayout), "Font " + ApplicationContextProvider.fontNames[fontIndex] + " Selected", Snackbar.LENGTH_SHORT);
            SnackbarHelper.style(getApplicationContext(), snackbar);
            snackbar.show();
        } else if (fontIndex >= 11) {
            if (fontIndex == 11) {
                prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("Random", true);
                editor.putBoolean("systemFont", false);
                editor.commit();
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.snackbarLayout), "Fonts Random Selected", Snackbar.LENGTH_SHORT);
                SnackbarHelper.style(getApplicationContext(), snackbar);
                snackbar.show();
            }
        } else {
            prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("fontIndex", fontIndex);
            editor.putBoolean("systemFont", false);
            editor.putBoolean("Random", false);
            editor.commit();
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.snackbarLayout), "Font " + ApplicationContextProvider.fontNames[fontIndex] + " Selected", Snackbar.LENGTH_SHORT);
            SnackbarHelper.style(getApplicationContext(), snackbar);
            snackbar.show();
        }
        showRestartDialog();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawerLayout;
        Intent intent;
        // Every list screen is opened with request code 1. Unmatched items only close the drawer.
        switch (item.getItemId()) {
            default:
                drawerLayout = findViewById(R.id.drawer_layout);
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            case R.id.nav_queue:
                intent = new Intent(this, QueueListActivity.class);
                startActivityForResult(intent, 1);
                ActivityHelper.applyTransition(this, transitionType);
                showInterstitialAd();
                break;
            case R.id.nav_recent:
                intent = new Intent(this, RecentListActivity.class);
                startActivityForResult(intent, 1);
                ActivityHelper.applyTransition(this, transitionType);
                showInterstitialAd();
                break;
            case R.id.nav_folders:
                startActivityForResult(new Intent(this, FolderListActivity.class), 1);
                ActivityHelper.applyTransition(this, transitionType);
                showInterstitialAd();
                break;
            case R.id.nav_artists:
                intent = new Intent(this, ArtistListActivity.class);
                startActivityForResult(intent, 1);
                ActivityHelper.applyTransition(this, transitionType);
                showInterstitialAd();
                break;
            case R.id.nav_albums:
                intent = new Intent(this, AlbumListActivity.class);
                startActivityForResult(intent, 1);
                ActivityHelper.applyTransition(this, transitionType);
                showInterstitialAd();
                break;
            case R.id.nav_videos:
                intent = new Intent(this, VideoListActivity.class);
                intent.putExtra("FOCUS", false);
                // With an empty library there is no current media to scroll to.
                if (mediaController.getMetadata() != null)
                    intent.putExtra("scrollId", mediaController.getMetadata().getDescription().getMediaId());
                startActivityForResult(intent, 1);
                ActivityHelper.applyTransition(this, transitionType);
                showInterstitialAd();
                break;
            case R.id.all_songs:
                openMediaList();
                showInterstitialAd();
                break;
        }
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    // This clears every pending runnable on these handlers so none runs against a torn-down
    // screen.
    public void cancelPendingCallbacks() {
        sleepHandler.removeCallbacks(this.sleepSyncRunnable);
        seekHandler.removeCallbacks(this.seekUpdater);
        infoHandler.removeCallbacks(this.infoRunnable);
        effectLabelHandler.removeCallbacks(this.effectLabelRunnable);
        trackLabelHandler.removeCallbacks(this.trackLabelRunnable);
        bitrateLabelHandler.removeCallbacks(this.bitrateLabelRunnable);
        artHandler.removeCallbacks(albumArtTask);
    }

    @Override
    public void onSaveTagResult(String id, Bundle tagBundle) {

        // The "Updating..." snackbar is indefinite and is not dismissed in this method.
        Snackbar snackbarLoadMedia = Snackbar
                .make(findViewById(R.id.snackbarLayout), "Updating...", Snackbar.LENGTH_INDEFINITE);
        SnackbarHelper.style(getApplicationContext(), snackbarLoadMedia);
        snackbarLoadMedia.show();

        if (tagBundle != null) {
            updateTags(tagBundle);
        }
        Log.e("renameID", "onSaveTagResult: ID:" + id);

        // The scan is posted 1 second later with the renamed id, after updateTags has run.
        new Handler(Objects.requireNonNull(Looper.myLooper())).postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putBoolean("rename", true);
                bundle.putString("renameId", id);

                resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                mediaController.sendCommand("scanMedia", bundle, resultReceiver);
            }
        }, 1000);
    }

    // The dialog is cancelable, so back or an outside tap behaves like SUSPEND.
    public void showRestartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        builder.setMessage("Fx Player needs to be restarted for changes to take effect!");
        builder.setCancelable(true);

        builder.setPositiveButton("RESTART", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Playback is stopped through the controller, then the activities and
                // SonaHeartService are ended before the process is restarted.
                try {
                    mediaController.getTransportControls().stop();
                    onDestroy();
                    finishAffinity();
                    finishAndRemoveTask();
                    stopService(new Intent(MainActivity.this, SonaHeartService.class));
                    ProcessPhoenix.triggerRebirth(MainActivity.this.getApplicationContext());
                } catch (Throwable th) {
                    Log.e("ExceptionRaised", "WhileKillingApp: " + th);
                    ProcessPhoenix.triggerRebirth(MainActivity.this.getApplicationContext());
                }
            }
        });
        builder.setNegativeButton("SUSPEND", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        }
        dialog.show();
    }

    public static boolean isFirstStart = true;
    static Uri sdCardUri;
    // Mirrors the "powerFlag" preference. When true, exitReceiver is registered for
    // "killActivity"; when false, it is unregistered.
    private static boolean isHeartReceiverRegistered = true;
    // pendingInfoBundle, pendingTagBundle, pendingEditedTags, pendingFilePath and pendingMediaId hold the
    // info-dialog arguments, so the dialog can be rebuilt after the crop screen returns.
    private static Bundle pendingInfoBundle;
    private static Bundle pendingTagBundle;
    private static Bundle pendingEditedTags;
    private static String pendingFilePath;
    private static String pendingMediaId;
    private static boolean pendingVideoFlag;
    private static int backgroundFlag;
    // The order matters: index 0 also serves as the preference key that records a permission
    // request was made.
    // The order matters: index 0 is the storage permission checked before connecting the media browser,
    // and the rationale check reads indexes 0..3.
    String[] requiredPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };
    private static int exitAnimIndex = 0;

    // Dispatches on requestCode. Every case except 203 returns early unless resultCode is
    // RESULT_OK. The settings case falls into the SD-card case on purpose.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("OnactivityResult", "onActivityResult:Invoked ");
        // This check runs before the switch and ignores resultCode. It connects the media browser
        // whenever READ_EXTERNAL_STORAGE is granted after request 101.
        if (requestCode == 101 && ContextCompat.checkSelfPermission(this, requiredPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
            connectMediaBrowser();
        }
        switch (requestCode) {
            case 1: {
                if (resultCode != Activity.RESULT_OK) return;
                String mediaId = data.getStringExtra("mediaId");
                boolean queueEnabled = data.getBooleanExtra("queueStatus", false);
                // Queue on or off is applied before the early return below. A queue change
                // therefore takes effect even when the same track was picked again.
                if (queueEnabled && !isQueueMode) {
                    resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("QueueSwitch", true);
                    isQueueMode = true;
                    mediaController.sendCommand("QueueToggle", bundle, resultReceiver);
                    // labels[0] is the prefix for the position label. It switches between "Queue:"
                    // and "Track:" to match the mode just sent.
                    labels[0] = "Queue:";
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "Queue Enabled", Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(), snackbar);
                    snackbar.show();
                } else if (!queueEnabled && isQueueMode) {
                    resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("QueueSwitch", false);
                    isQueueMode = false;
                    mediaController.sendCommand("QueueToggle", bundle, resultReceiver);
                    labels[0] = "Track:";
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "Queue Disabled", Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(), snackbar);
                    snackbar.show();
                }
                // If the chosen id is already the current media, return before the video views are
                // torn down, so playback is not restarted. If reading the current id throws, the
                // code goes on and plays the chosen id.
                try {
                    String currentMediaId = mediaController.getMetadata().getDescription().getMediaId();
                    if (Objects.equals(currentMediaId, mediaId)) {
                        Log.e("SelectedMediaId", "onActivityResult: MediaIdIsSame Returning ");
                        return;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Drop any video surface before starting new media through the transport controls.
                if (videoView != null) {
                    rootLayout.removeAllViews();
                    videoView = null;
                }
                // A null mediaId starts nothing new, but the queue toggle above has already been
                // sent.
                if (mediaId != null) {
                    mediaController.getTransportControls().playFromMediaId(mediaId, null);
                }
                Log.d("OnactivityResultOut", "onActivityResultOut:MediaIDReceived " + mediaId);
                return;
            }
            case 2: {
                if (resultCode != Activity.RESULT_OK) return;
                isActivityResumed = true;
                isMuted = true;
                // Back from full screen: pausing the video hands playback to the music again.
                launchedFullscreen = false;
                savedVideoPosition = data.getIntExtra("seekPos", 0);
                // A missing "bright" extra falls back to the current value of savedBrightness.
                brightness = data.getIntExtra("bright", savedBrightness);
                // inflateVideoView() must assign videoView, or the seekTo below throws.
                videoView = null;
                inflateVideoView();
                videoView.seekTo(savedVideoPosition);
                abEnabled = data.getBooleanExtra("repeatABflag", false);
                Log.e("ValueOfRepeatAB", "onActivityResult: " + abEnabled);

                if (abEnabled) {
                    abStartPos = data.getIntExtra("repeatStartTime", -1);
                    abEndPos = data.getIntExtra("repeatEndTime", -1);
                    Log.d("repeatTimeA", "onActivityResult: " + abStartPos);
                    Log.d("repeatTimeB", "onActivityResult: " + abEndPos);
                    // A-B repeat is armed only when both ends are present and end is strictly
                    // after start. For example, 2000 and 9000 is accepted, but 9000 and 9000 is
                    // rejected. A rejected pair leaves abRepeatSet as it was.
                    if (abStartPos != -1 && abEndPos != -1 && abEndPos > abStartPos) {
                        Log.d("EnterendInRepeatLoop", "onActivityResult: Invoked");
                        abRepeatSet = true;
                        pointATime.setText(formatDuration(abStartPos));
                        pointBTime.setText(formatDuration(abEndPos));
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "RepeatAB Enabled", Snackbar.LENGTH_SHORT);
                        SnackbarHelper.style(getApplicationContext(), snackbar);
                        snackbar.show();
                    }
                }
                Log.d("VideoSeekPosReceived", "onActivityResult: SeekPos=" + savedVideoPosition);
                return;
            }
            case 3: {
                if (resultCode != Activity.RESULT_OK) return;
                artPending = true;
                // Cancel the pending art rotation before swapping the image, then re-post it at
                // 10000 ms so the picked art stays visible for a full 10 seconds.
                artHandler.removeCallbacks(albumArtTask);
                artIndex = data.getIntExtra("artIndex", 0);
                String artPath = albumArtPaths.get(artIndex);
                Log.e("MainActivityArtIndex", "FromIntent: " + data.getIntExtra("artIndex", 0));
                albumArtBitmap = loadArtBitmap(true, artPath);
                albumArt.setImageBitmap(albumArtBitmap);
                albumArtView.setImageBitmap(albumArtBitmap);
                albumArt.startAnimation(artZoomInAnimation);
                artHandler.postDelayed(albumArtTask, 10000);
                return;
            }
            case 4: {
                if (resultCode != Activity.RESULT_OK) return;

                boolean hasRescanVideoCalled = data.getBooleanExtra("vFlag", false);
                boolean hasAlbumArtChanged = data.getBooleanExtra("albumFlag", false);
                boolean hasCrossOverChanged = data.getBooleanExtra("crossFlag", false);
                boolean hasFadeInChanged = data.getBooleanExtra("fadingFlag", false);
                boolean hasRescanAudioCalled = data.getBooleanExtra("audioReject", false);
                boolean hasAutoResumeChanged = data.getBooleanExtra("autoResumeFlag", false);
                boolean hasCrossFadeTimeChanged = data.getBooleanExtra("crossTimeFlag", false);
                boolean hasManualTimeChanged = data.getBooleanExtra("manualCrossFlag", false);
                boolean hasFadeInTimeChanged = data.getBooleanExtra("fadeTimeFlag", false);
                boolean hasPowerSaverChanged = data.getBooleanExtra("powerFlag", false);
                boolean hasPlayerWakeLockChanged = data.getBooleanExtra("playerWakeFlag", false);
                boolean hasScreenOnChanged = data.getBooleanExtra("screenOnFlag", false);
                boolean hasAlterEqChanged = data.getBooleanExtra("AlterEqFlag", false);
                boolean hasWindowChanged = data.getBooleanExtra("WindowAnim", false);

                // When a media rescan is also requested, only the rescan branch below runs. This means
                // "nextSong" is sent once, not twice.
                if (hasRescanVideoCalled && !hasRescanAudioCalled) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "Refreshing Videos...", Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(), snackbar);
                    snackbar.show();
                    // Commands from this result are sent after a 1500 ms delay rather than at
                    // once.
                    new Handler(Objects.requireNonNull(Looper.myLooper())).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("VideoRefresh", "runOnActivityResult: VideoRefreshHandlerInvoked");
                            resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                            mediaController.sendCommand("scanVideoMedia", null, resultReceiver);
                            mediaController.sendCommand("nextSong", null, resultReceiver);
                        }
                    }, 1500);
                }

                if (hasAlbumArtChanged) {

                    boolean isCustomAlbumOn = data.getBooleanExtra("customAlbum", false);

                    if (isCustomAlbumOn) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "Refreshing AlbumArt...", Snackbar.LENGTH_SHORT);
                        SnackbarHelper.style(getApplicationContext(), snackbar);
                        snackbar.show();

                        // Clear the current custom art right away; the "scanAlbums" command
                        // follows 1500 ms later.
                        if (customAlbumEnabled) {
                            albumArt.clearAnimation();
                            albumArt.setImageBitmap(null);
                            albumArt.setVisibility(View.GONE);
                            artHandler.removeCallbacks(albumArtTask);
                            albumArtBitmap = null;
                            albumArtView.setImageResource(R.drawable.main_art);
                        }
                        new Handler(Objects.requireNonNull(Looper.myLooper())).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("AlbumRefresh", "runOnActivityResult: AlbumRefreshHandlerInvoked");
                                resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                                mediaController.sendCommand("scanAlbums", null, resultReceiver);
                            }
                        }, 1500);
                    } else {
                        if (customAlbumEnabled) {
                            new Handler(Objects.requireNonNull(Looper.myLooper())).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("AlbumRefresh", "runOnActivityResult: AlbumRefreshHandlerInvoked");
                                    customAlbumEnabled = false;
                                    resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                                    mediaController.sendCommand("clearAlbums", null, resultReceiver);
                                    artHandler.removeCallbacks(albumArtTask);
                                    artZoomInAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_in_default);
                                    artZoomOutAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_out_default);
                                    // Prefer the art stored in the session metadata. If there is
                                    // none, decode the picture embedded in the file at "SONGPATH".
                                    // A file without a picture makes requireNonNull throw, which
                                    // is caught, so the bitmap stays null and the default art is
                                    // shown.
                                    albumArtBitmap = mediaController.getMetadata().getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
                                    if (albumArtBitmap == null) {
                                        try {
                                            MediaMetadataRetriever rawArt = new MediaMetadataRetriever();
                                            rawArt.setDataSource(mediaController.getMetadata().getString("SONGPATH"));
                                            byte[] art = rawArt.getEmbeddedPicture();
                                            rawArt.release();
                                            albumArtBitmap = BitmapFactory.decodeByteArray(Objects.requireNonNull(art), 0, art.length);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (albumArtBitmap != null) {
                                        albumArtView.setImageBitmap(albumArtBitmap);
                                        if (albumArt != null) {
                                            albumArt.clearAnimation();
                                            albumArt.setImageBitmap(albumArtBitmap);
                                            albumArt.startAnimation(artZoomInAnimation);
                                            setAnimationListeners();
                                            // Auto-hide the art overlay 7000 ms after it fades in,
                                            // but only when albumAutoHide is set.
                                            if (albumAutoHide)
                                                albumHideHandler.postDelayed(albumHider, 7000);
                                        }
                                    } else {
                                        albumArtView.setImageResource(R.drawable.main_art);
                                        if (albumArt != null) {
                                            albumArt.clearAnimation();
                                            albumArt.setVisibility(View.GONE);
                                        }
                                    }
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "Custom Art Disabled", Snackbar.LENGTH_SHORT);
                                    SnackbarHelper.style(getApplicationContext(), snackbar);
                                    snackbar.show();
                                }
                            }, 1500);
                        }
                    }
                }
                if (hasCrossOverChanged) {
                    // A missing "mCrossFade" extra counts as enabled.
                    if (data.getBooleanExtra("mCrossFade", true)) {
                        resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                        Bundle xFade = new Bundle();
                        xFade.putBoolean("crossFading", true);
                        mediaController.sendCommand("CrossFade", xFade, resultReceiver);
                    } else {
                        resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                        Bundle xFade = new Bundle();
                        xFade.putBoolean("crossFading", false);
                        mediaController.sendCommand("CrossFade", xFade, resultReceiver);
                    }
                }
                if (hasFadeInChanged) {
                    // The local fadeInFadeOutEnabled is updated together with the command, so both
                    // reflect the same choice.
                    if (data.getBooleanExtra("FadeInFadeOut", true)) {
                        fadeInFadeOutEnabled = true;
                        resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                        Bundle xFade = new Bundle();
                        xFade.putBoolean("Fading", true);
                        mediaController.sendCommand("FadingInOut", xFade, resultReceiver);
                    } else {
                        fadeInFadeOutEnabled = false;
                        resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                        Bundle xFade = new Bundle();
                        xFade.putBoolean("Fading", false);
                        mediaController.sendCommand("FadingInOut", xFade, resultReceiver);
                    }
                }
                if (hasRescanAudioCalled) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "Refreshing Media...", Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(), snackbar);
                    snackbar.show();
                    new Handler(Objects.requireNonNull(Looper.myLooper())).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("AudioRefresh", "runOnActivityResult: AudioRefreshHandlerInvoked");
                            resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                            mediaController.sendCommand("scanMedia", null, resultReceiver);
                            mediaController.sendCommand("nextSong", null, resultReceiver);
                        }
                    }, 1500);
                }

                if (hasAutoResumeChanged) {
                    boolean autoResume = data.getBooleanExtra("autoResume", true);
                    Bundle autoResumeData = new Bundle();
                    autoResumeData.putBoolean("autoResume", autoResume);
                    resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                    mediaController.sendCommand("AutoResume", autoResumeData, resultReceiver);
                }
                // The three timing commands carry a null bundle. Each is sent only for its own
                // changed flag.
                if (hasCrossFadeTimeChanged || hasManualTimeChanged || hasFadeInTimeChanged) {

                    if (hasCrossFadeTimeChanged) {
                        resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                        mediaController.sendCommand("CrossfadeTime", null, resultReceiver);
                    }
                    if (hasManualTimeChanged) {
                        resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                        mediaController.sendCommand("ManualFadeTime", null, resultReceiver);
                    }
                    if (hasFadeInTimeChanged) {
                        resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                        mediaController.sendCommand("FadeTime", null, resultReceiver);
                    }
                }
                if (hasPowerSaverChanged) {

                    // The power-saver state is read from preferences, not from the returned
                    // intent. The "PowerSaver" command carries an empty bundle.
                    isHeartReceiverRegistered = prefs.getBoolean("powerFlag", true);
                    resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                    Bundle powerSaverBundle = new Bundle();
                    mediaController.sendCommand("PowerSaver", powerSaverBundle, resultReceiver);
                    // Registering an already registered receiver, or unregistering one that is not
                    // registered, can throw. The catch keeps the rest of the settings result
                    // running.
                    try {
                        if (isHeartReceiverRegistered)
                            registerReceiver(exitReceiver, new IntentFilter("killActivity"));
                        else
                            unregisterReceiver(exitReceiver);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    Log.d("OnactivityResult", "onActivityResult:PowerSaverInvoked ");
                }
                if (hasPlayerWakeLockChanged) {
                    resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                    Bundle wakeLockBundle = new Bundle();
                    wakeLockBundle.putBoolean("playerWakeLock", data.getBooleanExtra("playerWakeLock", false));
                    mediaController.sendCommand("WakeLock", wakeLockBundle, resultReceiver);
                    Log.d("OnactivityResult", "onActivityResult:PlayerWakeLOckInvoked ");
                }
                if (hasScreenOnChanged) {
                    // A missing "screenStatus" extra counts as keep-screen-on.
                    if (data.getBooleanExtra("screenStatus", true)) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        Log.d("ScreenFlag", "onActivityResult: ScreenOnEnabled");
                    } else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        Log.d("ScreenFlag", "onActivityResult: ScreenDisabled");
                    }
                }
                if (hasAlterEqChanged) {
                    resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                    Bundle alterEqBundle = new Bundle();
                    alterEqBundle.putBoolean("alterEqMode", data.getBooleanExtra("alterEqMode", false));
                    mediaController.sendCommand("AlterEqMode", alterEqBundle, resultReceiver);
                    Log.d("OnactivityResult", "onActivityResult:AlterEqModeInvoked ");
                }
                if (hasWindowChanged) {
                    // Reload preferences before reading the enter and exit animation indices.
                    prefs = getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE);
                    transitionType = prefs.getInt("enterAnim", 0);
                    exitAnimIndex = prefs.getInt("exitAnim", 0);
                }
            }
            // Falls through: an OK settings result is also checked for an SD card tree Uri.
            case FILE_EXPLORER_SYSTEM_REQUEST: {
                // A settings result reaches this point too. It only takes effect if that intent
                // carries a data Uri.
                if (resultCode == Activity.RESULT_OK) {
                    sdCardUri = data.getData();
                    if (sdCardUri != null) {
                        // Only the read-grant bit is kept from the returned flags. Write
                        // permission is always requested on top of it.
                        // takePersistableUriPermission throws if the Uri was not granted as
                        // persistable.
                        final int takeFlags = data.getFlags()
                                & (Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        getContentResolver().takePersistableUriPermission(sdCardUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | takeFlags);
                        Log.d("SDcardUri", "onActivityResult: Uri:  " + sdCardUri.toString());
                        prefs = getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("SDCardUri", sdCardUri.toString());
                        edit.putBoolean("canReadSD", true);
                        // commit() writes synchronously, so "SDCardUri" and "canReadSD" are stored
                        // before the delete confirmation can read them.
                        edit.commit();

                        if (confirmingDelete) {
                            ToastUtil.show(getApplicationContext(), "Permission Granted", Toast.LENGTH_SHORT);
                            confirmingDelete = false;
                        } else {
                            // Reopen the delete confirmation for the album and genre that were
                            // pending when the SD-card picker was launched.
                            showDeleteConfirm(pendingDeletePath, pendingDeleteMediaId);
                        }
                    }
                }
                return;
            }
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: {
                // The crop result is handled only when it succeeded and carries data; otherwise
                // nothing is shown again.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        // The previous info dialog is closed, then rebuilt from the saved pending
                        // arguments together with the cropped bitmap.
                        Bitmap bitmap = decodeUriAsBitmap(CropImage.getActivityResult(data).getUri());
                        infoTagDialog.dismiss();
                        showInfoTagDialog(getApplicationContext(), pendingInfoBundle, pendingFilePath, pendingVideoFlag, false, pendingMediaId, pendingTagBundle, true, bitmap, pendingEditedTags);
                    } catch (Throwable e) {
                        // On any failure, the same dialog is still reopened with a null bitmap, so
                        // the pending edit is not lost.
                        ToastUtil.show(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT);
                        showInfoTagDialog(getApplicationContext(), pendingInfoBundle, pendingFilePath, pendingVideoFlag, false, pendingMediaId, pendingTagBundle, true, null, pendingEditedTags);
                    }
                }
                return;
            }
        }
    }

    private static Animation slideInLeftAnim;
    private static Animation slideOutRightAnim;
    private static Animation slideInUpAnim;
    private static Animation slideOutUpAnim;
    private static Animation fadeInAnim;
    private static Animation fadeOutAnim;
    private static int currentAlbumIndex;
    private static Animation shakeAnim;
    private static Animation shakeSmallAnim;
    private static int earSafeVolume;
    private static int speakerVolume = 0;
    private static boolean powerFlag = true;
    private static boolean isAlbumAutoHidden = true;
    private static boolean customAlbum = false;
    static boolean isEqualizerShown = false;
    private static boolean videoStopped = false;
    private static boolean isTrackInputShown = false;
    public static int seekTargetProgress = 0;
    public static boolean isMainCreated = false;
    private static int fontIndex = 0;
    public static boolean isMainActive = true;
    public static boolean isPlayPauseLocked = false;
    private static int earVolumeLevel = 0;
    private static int enterAnimIndex = 6;
    private ImageView albumView;
    private int leftReadValue;
    private int rightReadValue;
    private ImageButton sleepTimerButton;
    private ImageButton playListButton;
    private TextSwitcher albumLabelSwitcher;
    private ImageButton prevButton;
    private TextSwitcher statusTextSwitcher;
    private TextSwitcher statusValueSwitcher;
    private TextSwitcher trackNoSwitcher;
    Animation zoomInAnim;
    Animation zoomOutAnim;
    private ImageButton playPauseButton;
    private TextView songNameView;
    private TextView endTimeView;
    private TextView startTimeView;
    private TextView timerSyncView;
    private ImageButton prevPageButton;
    private Button sleepActionButton;
    private RelativeLayout seekbarWrapper;
    Animation rightSlideAnim;
    private boolean settingsOpened = false;
    boolean playEnabled = true;
    private Boolean isStopHeld;
    private Boolean isFastForwarding;
    private Boolean isRewinding;
    private int savedVolLevel;
    private boolean safeVolumeMode;
    private boolean musicStopped;
    private boolean shuffleEnabled;
    private String[] titleValues;
    private String[] albumValues;
    private String[] statusLabels;
    private String[] statusValues;
    private String[] videoLabels;
    private String[] videoDetails;
    private int videoLabelCount;
    private String[] trackLabels;
    private String[] trackValues;
    private int trackLabelCount;
    private int reverbPreset;
    int statusCount;
    private int statusIndex;
    private boolean sleepPanelShown;
    ConstraintLayout sleepPanel;
    ConstraintLayout middleView;
    private boolean videoReset;
    private boolean fillWidth;
    private boolean queueFlag;
    Runnable sleepTimerRunnable;
    private BroadcastReceiver queueToggleReceiver;
    private BroadcastReceiver refreshLibraryReceiver;
    private BroadcastReceiver saveTagReceiver;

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
            customTypeface = Typeface.createFromAsset(getAssets(), ApplicationContextProvider.getFontPath());
        else
            customTypeface = Typeface.DEFAULT;
        fontIndex = ApplicationContextProvider.getFontIndex();
        // currentLabels must already hold at least 10 entries at this point. Index 9 is the font
        // slot shown in the status rotation.
        if (!ApplicationContextProvider.useDefaultFont)
            currentLabels[9] = ApplicationContextProvider.fontNames[fontIndex];
        else
            currentLabels[9] = "Default";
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
        // If the service is unavailable, streamMaxVolume keeps its previous static value, and every
        // level derived from it below follows that value.
        if (audioManager != null)
            streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 40% of the stream maximum, truncated to an int. For example, a maximum of 15 gives 6 and
        // a maximum of 25 gives 10.
        earSafeVolume = (int) (streamMaxVolume * 0.4F);
        Log.d("MaxVolLevel", "onCreate: MaxVolLevel: " + streamMaxVolume);

        // Speaker and earphone levels come from separate keys. The defaults are 50% and 40% of the
        // maximum, so with a maximum of 15 they are 7 and 6.
        speakerVolume = prefs.getInt("volLevel", (int) (streamMaxVolume * 0.5F));
        earVolumeLevel = prefs.getInt("earVolLevel", (int) (streamMaxVolume * 0.4F));

        // Reads the same key as speakerVolume but skips the below-5 floor, so this value can still
        // be low.
        savedVolLevel = prefs.getInt("volLevel", (int) (streamMaxVolume * 0.5F));
        // A stored speaker level below 5 is replaced by the 50% default, so a restored level never
        // starts nearly silent.
        if (speakerVolume < 5)
            speakerVolume = (int) (streamMaxVolume * 0.5F);
        // Same floor as the speaker level: earphone levels of 4 or less fall back to 40% of the
        // maximum.
        if (earVolumeLevel <= 4)
            earVolumeLevel = (int) (streamMaxVolume * 0.4F);

        Log.d("SpeakerVolLevel", "onCreate: SpeakerVolLevel: " + speakerVolume);
        Log.d("EarVolLevel", "onCreate: EarphoneVolLevel: " + earVolumeLevel);
        // Restore the stored volume for the current output only while the service is not running yet
        if (!SonaHeartService.isServiceRunning) {
            if (isHeadsetConnected(getApplicationContext())) {
                // The comparison uses the unrounded 40% figure. With a maximum of 15, a stored
                // level of 7 exceeds 6.0, so earSafeVolume (6) is applied instead.
                if (safeVolumeMode && earVolumeLevel > streamMaxVolume * 0.4F) {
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

        rootLayout = findViewById(R.id.middleView);
        metaLayout = findViewById(R.id.metaLayoutView);
        showLoadingAnimation();
        ImageButton optionButton = findViewById(R.id.main_option_button);

        artZoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in_default);
        artZoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_out_default);

        seekBarContainer = findViewById(R.id.seekbar_wrapper);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
        shakeSmallAnim = AnimationUtils.loadAnimation(this, R.anim.shake_small);
        bounceOutAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_out);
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
        fillWidthFlag = prefs.getBoolean("isFillWidth", true);
        leftVolume = prefs.getFloat("left", 1.0f);
        rightVolume = prefs.getFloat("right", 1.0f);
        leftReading = prefs.getInt("leftRead", 0);
        rightReading = prefs.getInt("rightRead", 0);
        tempo = prefs.getFloat("tempo", 1.0f);
        tempoProgress = prefs.getInt("tempoProgress", 5);
        reverbPosition = prefs.getInt("reverb", 0);
        albumAutoHide = prefs.getBoolean("albumAutoHide", true);
        customAlbumEnabled = prefs.getBoolean("customAlbum", false);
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
        boolean keepScreenOn = prefs.getBoolean("keepScreenOn", true);
        isHeartReceiverRegistered = prefs.getBoolean("powerFlag", true);
        transitionType = prefs.getInt("enterAnim", 6);
        exitAnimIndex = prefs.getInt("exitAnim", 0);
        isQueueMode = prefs.getBoolean("QueueFlag", false);
        // exitReceiver is registered only when isHeartReceiverRegistered is set. Any unregister must
        // check the same flag, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (isHeartReceiverRegistered) {
            registerReceiver(exitReceiver, new IntentFilter("killActivity"));
        }
        // These action strings must match the broadcasts sent elsewhere, or the receivers never
        // fire.
        registerReceiver(libraryRefreshReceiver, new IntentFilter("refreshLibrary"));
        registerReceiver(tagSavedReceiver, new IntentFilter("saveTagResult"));
        registerReceiver(queueReceiver, new IntentFilter("QueueToggle"));
        if (keepScreenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        currentStatusLayout = findViewById(R.id.currentStatusLayout);
        isStopHeld = isFastForwarding = isRewinding = false;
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
                if (isVideoTrack && videoView != null) {
                    // Video stops by pausing and resetting the saved position and bar to 0.
                    // videoReset marks that playback must start from the beginning.
                    videoStopped = true;
                    savedVideoPosition = 0;
                    videoView.pause();
                    trackSeekBar.setProgress(0);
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
                Haptics.INSTANCE.vibrate(20);
                // isQueueMode (queue mode) chooses between the queue list and the media list.
                // Request code 1 is shared with the video list long-press, so results from both
                // arrive under the same code.
                if (isQueueMode) {
                    Intent intent = new Intent(MainActivity.this, QueueListActivity.class);
                    startActivityForResult(intent, 1);
                    ActivityHelper.applyTransition(MainActivity.this, transitionType);
                } else openMediaList();
            }
        });
        sleepTimerButton = findViewById(R.id.sleep_timer);
        sleepTimerButton.setEnabled(false);
        sleepTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                artHandler.removeCallbacks(albumArtTask);
                Haptics.INSTANCE.vibrate(20);
                sleepTimerButton.startAnimation(shakeAnim);
                if (!controlsVisible) {
                    if (videoView != null && isVideoTrack) {
                        videoView.pause();
                        refreshAudioEffects();
                        // Nulling videoView while isVideoTrack stays true makes the `videoView !=
                        // null && isVideoTrack` checks treat video as hidden. Reopening it has to
                        // go through inflateVideoView().
                        videoView = null;
                        showSeekBar();
                    }
                    if (isEqualizerPanelShown) {
                        slideDown(equalizerPanel);
                        presetPager.setAdapter(null);
                        reverbPager.setAdapter(null);
                        viewPager.setAdapter(null);
                        equalizerPanel.setVisibility(View.GONE);
                        isEqualizerPanelShown = false;
                        nextPageButton.clearAnimation();
                        nextPageButton.setVisibility(View.GONE);
                        prevPageButton.clearAnimation();
                        prevPageButton.setVisibility(View.GONE);
                    }
                    clearVisualizer(shownVisualizerKind);
                    showSleepView();
                    prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                    sleepSeekBar.setProgress(prefs.getInt("sleepSeek", 1));
                    // The default sleep time is 300000 ms, which is 5 minutes, and the default
                    // slider position is 1.
                    sleepTimeMillis = prefs.getLong("sleepTime", 300000);
                    slideUp(sleepTimerLayout);
                    // The visibility of timerSyncView is the only running-timer flag in this
                    // class. The action button mirrors it.
                    sleep_stop.setVisibility(timerSyncView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
                    controlsVisible = true;
                } else {
                    slideDown(sleepTimerLayout);
                    controlsVisible = false;
                    if (isVideoTrack) {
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
                Haptics.INSTANCE.vibrate(30);
                // Long press toggles the timer. A visible timerSyncView means one is running, so
                // this branch stops it.
                if (timerSyncView.getVisibility() == View.VISIBLE) {
                    // Looper.myLooper() is non-null on the UI thread. requireNonNull throws a
                    // NullPointerException if this ever runs on a thread without a looper.
                    resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                    mediaController.sendCommand("SleepStop", null, resultReceiver);
                    timerSyncView.setText("Running");
                    timerSyncView.setVisibility(View.INVISIBLE);
                    sleepHandler.removeCallbacks(sleepSyncRunnable);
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
                        sleepHandler.postDelayed(sleepSyncRunnable, 1000);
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
                ActivityHelper.applyTransition(MainActivity.this, transitionType);
                return true;
            }
        });
        nextButton = findViewById(R.id.next);
        nextButton.setEnabled(false);
        nextButton.setLongClickable(true);
        nextButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Haptics.INSTANCE.vibrate(50);
                isFastForwarding = true;
                final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper()));
                // Keep seeking forward every 200 ms while the button is held
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFastForwarding) {
                            if (isVideoTrack && videoView != null) {
                                Log.d("VideoSeekPos", "run: val " + videoView.getCurrentPosition());
                                // The next target is built from the seek bar's progress, not from
                                // videoView.getCurrentPosition(). Repeated steps therefore keep
                                // adding up even if an earlier seek has not landed yet.
                                int val = trackSeekBar.getProgress() + 5000;
                                videoView.seekTo(val);
                                trackSeekBar.setProgress(val);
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
                        if (isVideoTrack && videoView != null) {
                            videoStopped = true;
                            videoView.pause();
                            refreshAudioEffects();
                        }
                        playbackController.getTransport().skipToNext();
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
                Haptics.INSTANCE.vibrate(50);
                isRewinding = true;
                final Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper()));
                // Keep seeking backward every 200 ms while the button is held
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isRewinding) {
                            if (isVideoTrack && videoView != null) {
                                int val = trackSeekBar.getProgress() - 5000;
                                // The video target is clamped at 0, so rewinding near the start
                                // lands on 0 rather than a negative position.
                                videoView.seekTo(val < 0 ? 0 : val);
                                trackSeekBar.setProgress(val < 0 ? 0 : val);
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
                        if (isVideoTrack && videoView != null) {
                            videoStopped = true;
                            videoView.pause();
                            refreshAudioEffects();
                        }
                        playbackController.getTransport().skipToPrevious();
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
                    Bundle shuffleBundle = new Bundle();
                    shuffleBundle.putBoolean("shuffle", true);
                    resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                    mediaController.sendCommand("shuffle", shuffleBundle, resultReceiver);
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
        titleView = findViewById(R.id.song_name);
        durationView = findViewById(R.id.end_time);
        startTimeView = findViewById(R.id.startTime);
        albumArtView = findViewById(R.id.album);
        albumValueSwitcher = findViewById(R.id.simpleTextSwitcher);
        albumLabelSwitcher = findViewById(R.id.artistTextSwitcher);
        trackSwitcher = findViewById(R.id.track_switcher);
        trackNoSwitcher = findViewById(R.id.track_no_switcher);
        bitrateSwitcher = findViewById(R.id.bitrateSwitcher);
        bitValueSwitcher = findViewById(R.id.bitValueSwitcher);
        labelSwitcher = findViewById(R.id.statusTextSwitcher);
        valueSwitcher = findViewById(R.id.statusValueSwitcher);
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
                Haptics.INSTANCE.vibrate(20);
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
                Haptics.INSTANCE.vibrate(20);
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
        albumArtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Haptics.INSTANCE.vibrate(20);
                String message = "AlbumArt Unavailable!";
                View anchor = findViewById(R.id.snackbarLayout);
                // Album art toggles only in audio mode with an art bitmap loaded. Otherwise the
                // default "Unavailable" message is shown.
                if (videoView == null && !isVideoTrack && albumArt != null) {
                    if (albumArt.getVisibility() != View.VISIBLE && albumArtBitmap != null) {
                        albumArt.setVisibility(View.VISIBLE);
                        // Showing the art by hand turns auto-hide off. The stored flag is the
                        // inverse of the art's visibility.
                        albumAutoHide = false;
                        albumArt.startAnimation(artZoomInAnimation);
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
                        artZoomInAnimation.cancel();
                        artZoomOutAnimation.cancel();
                        albumArt.clearAnimation();
                        artHandler.removeCallbacks(albumArtTask);
                        albumArt.setVisibility(View.GONE);
                        albumAutoHide = true;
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
        albumArtView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The VIDEO metadata entry is compared with the string "true", so any other value,
                // including "TRUE", counts as audio.
                if (!mediaController.getMetadata().getString("VIDEO").equals("true")) {
                    Bundle fileInfo = buildFileInfoBundle();
                    Bundle metaInfo = buildMetadataBundle();
                    String uniqueID = mediaController.getMetadata().getDescription().getMediaId();
                    String filePath = mediaController.getMetadata().getString("SONGPATH");
                    onAlbumImagePickRequested(fileInfo, filePath, false, uniqueID, metaInfo, null);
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
        albumValueSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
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
        albumLabelSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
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
        valueSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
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
        labelSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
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
        albumValueSwitcher.setMeasureAllChildren(false);
        albumLabelSwitcher.setMeasureAllChildren(false);
        bitValueSwitcher.setMeasureAllChildren(false);
        bitrateSwitcher.setMeasureAllChildren(false);
        labelSwitcher.setMeasureAllChildren(false);
        valueSwitcher.setMeasureAllChildren(false);
        trackNoSwitcher.setMeasureAllChildren(false);
        trackSwitcher.setMeasureAllChildren(false);

        slideInLeftAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        slideOutRightAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        fadeInAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        slideInUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        slideOutUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);
        albumValueSwitcher.setInAnimation(slideInUpAnim);
        albumValueSwitcher.setOutAnimation(slideOutUpAnim);
        albumLabelSwitcher.setInAnimation(fadeInAnim);
        albumLabelSwitcher.setOutAnimation(fadeOutAnim);
        bitrateSwitcher.setInAnimation(fadeInAnim);
        bitrateSwitcher.setOutAnimation(fadeOutAnim);
        bitValueSwitcher.setInAnimation(slideInLeftAnim);
        bitValueSwitcher.setOutAnimation(slideOutRightAnim);
        labelSwitcher.setInAnimation(slideInUpAnim);
        labelSwitcher.setOutAnimation(slideOutUpAnim);
        valueSwitcher.setInAnimation(slideInLeftAnim);
        valueSwitcher.setOutAnimation(slideOutRightAnim);
        trackSwitcher.setInAnimation(fadeInAnim);
        trackSwitcher.setOutAnimation(fadeOutAnim);
        trackNoSwitcher.setInAnimation(slideInLeftAnim);
        trackNoSwitcher.setOutAnimation(slideOutRightAnim);

        albumValueSwitcher.setCurrentText("Loading...");
        albumLabelSwitcher.setCurrentText("Album:");
        bitrateSwitcher.setCurrentText("   Bitrate:");
        bitValueSwitcher.setCurrentText("Loading...");
        // The status line opens on the volume, known from the start.
        updateStatusLabels();
        labelSwitcher.setCurrentText("Volume:");
        valueSwitcher.setCurrentText(currentLabels[0]);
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
                bitrateLabelHandler.removeCallbacks(bitrateLabelRunnable);
                effectLabelHandler.removeCallbacks(effectLabelRunnable);
                trackLabelHandler.removeCallbacks(trackLabelRunnable);
                Haptics.INSTANCE.vibrate(20);
                // Step to the next audio or video detail entry, wrapping around
                try {
                    if (!isVideoTrack) {
                        // Pre-increment and wrap: with 4 audio entries, the index runs 0, 1, 2, 3,
                        // 0.
                        if (++metaIndex == audioLabelCount)
                            metaIndex = 0;
                        bitrateSwitcher.setText(audioLabels[metaIndex]);
                        bitValueSwitcher.setText(audioDetails[metaIndex]);
                    } else {
                        if (++metaIndex == bitrateCountVideo)
                            metaIndex = 0;
                        bitrateSwitcher.setText(bitrateLabelsVideo[metaIndex]);
                        bitValueSwitcher.setText(bitValuesVideo[metaIndex]);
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
                Haptics.INSTANCE.vibrate(20);
                showInfoTagDialog(getApplicationContext(), fileInfo, filePath, isVideo, true, uniqueID, metaInfo, false, null, null);
                return true;
            }
        });
        RelativeLayout songPanel = findViewById(R.id.song_panel);
        songPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumValueSwitcher.startAnimation(shakeSmallAnim);
                albumLabelSwitcher.startAnimation(shakeSmallAnim);
                infoHandler.removeCallbacks(infoRunnable);
                bitrateLabelHandler.removeCallbacks(bitrateLabelRunnable);
                effectLabelHandler.removeCallbacks(effectLabelRunnable);
                trackLabelHandler.removeCallbacks(trackLabelRunnable);
                Haptics.INSTANCE.vibrate(20);
                // There is no guard here. albumCount must be at least 1 and no larger than the
                // length of both albumDefaults and albumLabels.
                if (++albumIndex == albumCount)
                    albumIndex = 0;
                albumLabelSwitcher.setText(albumLabels[albumIndex]);
                albumValueSwitcher.setText(albumDefaults[albumIndex]);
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
                Haptics.INSTANCE.vibrate(20);
                showInfoTagDialog(getApplicationContext(), fileInfo, filePath, isVideo, false, uniqueID, metaInfo, false, null, null);
                return true;
            }
        });
        currentStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentStatusLayout.startAnimation(shakeSmallAnim);
                infoHandler.removeCallbacks(infoRunnable);
                bitrateLabelHandler.removeCallbacks(bitrateLabelRunnable);
                effectLabelHandler.removeCallbacks(effectLabelRunnable);
                trackLabelHandler.removeCallbacks(trackLabelRunnable);
                Haptics.INSTANCE.vibrate(20);
                // Track and status entries advance together on one tap, but each wraps at its own
                // count.
                if (++trackIndex == labelCount)
                    trackIndex = 0;
                trackSwitcher.setText(labels[trackIndex]);
                trackNoSwitcher.setText(counts[trackIndex]);
                if (++effectIndex == effectCount)
                    effectIndex = 0;
                labelSwitcher.setText(volumeLabels[effectIndex]);
                valueSwitcher.setText(currentLabels[effectIndex]);
                infoHandler.postDelayed(infoRunnable, 3000);
            }
        });
        currentStatusLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                currentStatusLayout.startAnimation(shakeSmallAnim);
                Haptics.INSTANCE.vibrate(50);
                if (isTrackSearchShown)
                    hideSearch();
                else
                    showTrackNumberInput();

                return true;
            }
        });
        // On Android M and above, all four permissions must be granted before the media browser
        // connects. The checks index requiredPermissions 0 to 3, so its order matters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SharedPreferences permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
            if (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, requiredPermissions[1]) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, requiredPermissions[2]) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, requiredPermissions[3]) == PackageManager.PERMISSION_GRANTED)
                connectMediaBrowser();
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
            playbackController = new MediaBrowserCallback(this);
            playbackController.registerCallback(new MediaCallback());
            playbackController.connect();
        }

        equalizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening or closing the equalizer cancels any pending auto-volume task. An open
                // sleep panel is hidden at once, without a slide.
                mainHandler.removeCallbacks(autoVolumeRunnable);
                if (controlsVisible) {
                    sleepTimerLayout.setVisibility(View.GONE);
                    controlsVisible = false;
                }
                equalizerButton.startAnimation(shakeAnim);
                if (!isEqualizerPanelShown) {
                    artHandler.removeCallbacks(albumArtTask);
                    if (videoView != null && isVideoTrack) {
                        videoView.pause();
                        refreshAudioEffects();
                        videoView = null;
                        showSeekBar();
                    }
                    clearVisualizer(shownVisualizerKind);
                    // A tap opens the equalizer pager at page 1 and a long press opens it at page
                    // 0.
                    showEqualizerPager(1);
                    slideUp(equalizerPanel);
                    isEqualizerPanelShown = true;
                } else {
                    Haptics.INSTANCE.vibrate(20);
                    slideDown(equalizerPanel);
                    isEqualizerPanelShown = false;
                    // Clearing the three adapters releases the pager pages before the video or
                    // visualizer is restored.
                    presetPager.setAdapter(null);
                    reverbPager.setAdapter(null);
                    viewPager.setAdapter(null);
                    if (isVideoTrack) {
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
                if (controlsVisible) {
                    sleepTimerLayout.setVisibility(View.GONE);
                    controlsVisible = false;
                }
                equalizerButton.startAnimation(shakeAnim);
                if (!isEqualizerPanelShown) {
                    if (videoView != null && isVideoTrack) {
                        videoView.pause();
                        refreshAudioEffects();
                        videoView = null;
                        showSeekBar();
                    }
                    clearVisualizer(shownVisualizerKind);
                    showEqualizerPager(0);
                    slideUp(equalizerPanel);
                    isEqualizerPanelShown = true;
                } else {
                    slideDown(equalizerPanel);
                    presetPager.setAdapter(null);
                    reverbPager.setAdapter(null);
                    viewPager.setAdapter(null);
                    isEqualizerPanelShown = false;
                    if (isVideoTrack) {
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
                    Haptics.INSTANCE.vibrate(20);
                    String title = mediaController.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE);
                    String fileName = mediaController.getMetadata().getString("FILENAME");
                    // The cast applies to the duration before the division. For example, 245000 ms
                    // becomes 245 seconds.
                    int durationSec = (int) mediaController.getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION) / 1000;
                    String details = formatDuration(durationSec * 1000) + " | " + mediaController.getMetadata().getString("SONGFORMAT") + " | "
                            + mediaController.getMetadata().getString("SIZE");
                    String filePath = mediaController.getMetadata().getString("SONGPATH");
                    String uniqueID = mediaController.getMetadata().getDescription().getMediaId();
                    boolean isVideo = mediaController.getMetadata().getString("VIDEO").equals("true");
                    // Short titles get the file name appended
                    String heading = title.length() < 15 ? title + " - " + fileName : title;
                    Bundle fileInfo = buildFileInfoBundle();
                    Bundle metaInfo = buildMetadataBundle();
                    String albumArtist = mediaController.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ALBUM) + " - "
                            + mediaController.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
                    showTrackPopup(getApplicationContext(), heading, albumArtist, details, filePath, uniqueID, isVideo, fileInfo, metaInfo);
                } catch (Throwable e) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "Player Not Initialized",
                            Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(), snackbar);
                    snackbar.show();
                }
            }
        });
        // Runs last, after every view and listener above has been wired.
        loadBannerAd();
    }

    private boolean isSessionPlaying;

    private static boolean isPlaying = false;

    private static int crossfadeDuration = 0;

    private TextSwitcher subtitleSwitcher;

    private boolean isRestored = false;
    boolean permissionsGranted = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // This clears the active activity first; onResume registers it again with
        // setActiveActivity(this).
        PlaybackQueue.setActiveActivity(null);
        isActivityResumed = false;
        autoPlay = true;
        // This is set back to false in onResume and onPostResume.
        SonaHeartService.stopRequested = true;
        cancelPendingCallbacks();
        prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
        if (prefs.getBoolean("Random", true)) {
            // While "Random" is true (its default), the value cycles through 1..10 on each
            // destroy. For example, 3 becomes 4 and 10 wraps to 1. It is stored under "fontIndex".
            if (fontIndex >= 10) {
                fontIndex = 1;
            } else {
                fontIndex++;
            }
            prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("fontIndex", fontIndex);
            editor.commit();
        }
        controlsVisible = false;
        isEqualizerPanelShown = false;
        autoPlayEnabled = true;
        isFirstLaunch = true;
        isVideoTrack = false;
        playbackController.disconnect();
        try{
            // exitReceiver is unregistered only while the static flag says it is registered. If
            // the first call throws, the others are skipped, and the failure is only logged.
            if(isHeartReceiverRegistered)unregisterReceiver(exitReceiver);
            unregisterReceiver(libraryRefreshReceiver);
            unregisterReceiver(tagSavedReceiver);
            unregisterReceiver(queueReceiver);
        }
        catch(Throwable t){t.printStackTrace();}
        clearVisualizer(shownVisualizerKind);
        Log.d("OndestroyInvoked", "onDestroy: MainActivity");
        Runtime.getRuntime().gc();
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        try {
            // Only the first half of the capture is handed on, for example 512 of 1024 bytes. Any
            // throw from the sink, including one from a null audioDataSink, is logged instead of
            // leaving the capture callback.
            audioDataSink.pushFft(new FftDataBuffer(fft, 0, fft.length / 2));
        }
        catch (Throwable e)
        {
            Log.e("ExceptionRaised", "onFftDataCapture: " + e);
        }
    }

    // Menu list
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case R.id.action_refresh_media:
               Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),"Refreshing...", Snackbar.LENGTH_SHORT);
               SnackbarHelper.style(getApplicationContext(),snackbar);
               snackbar.show();
               // The scan command goes out 300 ms after the snackbar is shown. Looper.myLooper()
               // is non-null here only because menu callbacks run on the main thread.
               new Handler(Objects.requireNonNull(Looper.myLooper())).postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                       mediaController.sendCommand("scanMedia", null, resultReceiver);
                   }
               },300);

                break;

            case R.id.action_sona_font:
                showFontChooser();
                break;

            case R.id.toggle_visualizer:
                try {
                    if(!isVideoTrack) {
                        // Visibility is sampled before showVisualizer() lays out a fresh visualizer
                        // area with a new, visible albumArt; resetVisualization() after the switch
                        // then releases the old mode and starts the next one in that area.
                        boolean isHidden = (albumArt.getVisibility() != View.VISIBLE);
                        showVisualizer();
                        // hide the art if its hidden
                        if (isHidden) {
                            // The fades and any queued albumArtTask are stopped first, so nothing
                            // runs afterwards on the art that is being set to GONE.
                            artZoomInAnimation.cancel();
                            artZoomOutAnimation.cancel();
                            albumArt.clearAnimation();
                            artHandler.removeCallbacks(albumArtTask);
                            albumArt.setVisibility(View.GONE);
                        }
                    }
                    else{
                        Snackbar snackbar2 = Snackbar.make(findViewById(R.id.snackbarLayout), "Visualizer Unavailable!", Snackbar.LENGTH_SHORT);
                        SnackbarHelper.style(getApplicationContext(),snackbar2);
                        snackbar2.show();
                        return true;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;

            case R.id.toggle_notyfication:
                if(autoPlay && SonaHeartService.activeCount > 0) {
                    Snackbar snackbar2;
                    // All three supported branches send the same "oreoStyle" command and differ
                    // only in the message. The API 24 branch is reached only when the preference
                    // is false and the SDK is below O.
                    if(getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE).getBoolean("oreoStyle", false)){
                        mediaController.sendCommand("oreoStyle",null, null);
                        snackbar2 = Snackbar.make(findViewById(R.id.snackbarLayout),"Advanced Style Set", Snackbar.LENGTH_SHORT);
                        SnackbarHelper.style(getApplicationContext(),snackbar2);
                        snackbar2.show();
                        expandStatusBar();
                    }
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        mediaController.sendCommand("oreoStyle",null, null);
                        snackbar2 = Snackbar.make(findViewById(R.id.snackbarLayout),"Colorized Style Set", Snackbar.LENGTH_SHORT);
                        SnackbarHelper.style(getApplicationContext(),snackbar2);
                        snackbar2.show();
                        expandStatusBar();
                    }
                    else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N){
                        mediaController.sendCommand("oreoStyle",null, null);
                        snackbar2 = Snackbar.make(findViewById(R.id.snackbarLayout),"Native Style Set", Snackbar.LENGTH_SHORT);
                        SnackbarHelper.style(getApplicationContext(),snackbar2);
                        snackbar2.show();
                        expandStatusBar();
                    }
                    else {
                        snackbar2 = Snackbar.make(findViewById(R.id.snackbarLayout),"Not Supported!", Snackbar.LENGTH_SHORT);
                        SnackbarHelper.style(getApplicationContext(),snackbar2);
                        snackbar2.show();
                    }
                }
                else
                {
                    Snackbar snackbar2;
                    snackbar2 = Snackbar.make(findViewById(R.id.snackbarLayout),"Notification Unavailable!", Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(),snackbar2);
                    snackbar2.show();
                }
                resetVisualization();
                // This case returns true directly and never reaches the shared
                // resetVisualization() and super call at the end.
                return true;

            case R.id.action_settings:
                //open settings activity
                Intent prefsIntent = new Intent(this, PreferenceActivity.class);
                // Settings is started with request code 4, and the media list with request code 1.
                startActivityForResult(prefsIntent, 4);
                ActivityHelper.applyTransition(this,transitionType);
                break;

            case R.id.action_terminate:
                ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.myDialog);
                AlertDialog.Builder killDialog = new AlertDialog.Builder(ctw);
                killDialog.setMessage("Termination will Kill Fx Player Completely! ");
                killDialog.setCancelable(true);
                killDialog.setPositiveButton("KILL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The process is ended even if a step above it throws, because the catch
                        // also calls System.exit(0).
                        try {
                            mediaController.getTransportControls().stop();
                            onDestroy();
                            finishAffinity();
                            finishAndRemoveTask();
                            stopService(new Intent(MainActivity.this, SonaHeartService.class));
                            System.exit(0);
                        } catch (Throwable throwable) {
                            Log.e("ExceptionRaised", "WhileKillingApp: " + throwable);
                            System.exit(0);
                        }
                    }
                });

                killDialog.setNegativeButton("SUSPEND", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });

                killDialog.setNeutralButton("RESTART", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    // Runs the same teardown as KILL, but restarts through ProcessPhoenix in both
                    // the normal and the failing path.
                    try {
                        mediaController.getTransportControls().stop();
                        onDestroy();
                        finishAffinity();
                        finishAndRemoveTask();
                        stopService(new Intent(MainActivity.this, SonaHeartService.class));
                        ProcessPhoenix.triggerRebirth(getApplicationContext());
                    } catch (Throwable throwable) {
                        Log.e("ExceptionRaised", "WhileKillingApp: " + throwable);
                        ProcessPhoenix.triggerRebirth(getApplicationContext());
                    }
                    }
                    });

                Dialog dialog = killDialog.create();
                //window change
                if(dialog.getWindow() != null)dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                dialog.show();
                break;

            default:
                // Unhandled items go straight to the superclass and skip resetVisualization().
                return super.onOptionsItemSelected(item);
        }
        resetVisualization();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause(){
        super.onPause();
        isActivityResumed = false;
        Log.d("activityPaused", "onPause: MainActivityPaused");
        if(videoView != null) {
            // The position is read before pause() and stopPlayback(), because the view no longer
            // gives a usable position after it is stopped. It is kept in the static field for
            // onResume and also stored as a long under "currentPosition".
            savedVideoPosition = videoView.getCurrentPosition();
            prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("currentPosition", videoView.getCurrentPosition());
            editor.commit();
            Log.d("LastVideoTime", "onPause:Saved is: "+ savedVideoPosition);
            if(isLocked)videoStopped = true;
            videoView.pause();
            videoView.stopPlayback();
            refreshAudioEffects();
        }
        //Start Headset Watchdog when activity not in focus!
        if (!SonaHeartService.running && !isMuted) {
            Context context = getApplicationContext();
            Intent headsetIntent = new Intent(context, HeadsetTriggerService.class);
            getApplicationContext().startService(headsetIntent);
            Log.d("HeadSetTriggerService", "onMainActivity: HeadsetWatchdogStarted");
        }

        // reset albumart displays
        if (customAlbumEnabled) {
            if(albumArt != null)albumArt.clearAnimation();
            artZoomInAnimation.cancel();
            artZoomOutAnimation.cancel();
            artHandler.removeCallbacks(albumArtTask);
        }
        // hide the search view
        if (isTrackSearchShown) {
            hideSearch();
        }

        if (!autoPlayEnabled && mediaController != null && SonaHeartService.running && !isMuted) {
            resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
            mediaController.sendCommand("MainPaused", null, null);
        }
        Log.d("activityPausedOut", "onPause: MainActivityPausedOut");
    }

    @Override
    protected void onPostResume(){
        super.onPostResume();
        SonaHeartService.stopRequested = false;
        // Requires both a restored state and the storage permission, which is index 0 of
        // requiredPermissions.
        if(isRestored && ContextCompat.checkSelfPermission(this, requiredPermissions[0])== PackageManager.PERMISSION_GRANTED) {
            connectMediaBrowser();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch(requestCode)
        {
            case 100:
                // Every result must be granted for permissionsGranted to become true, and the loop stops at
                // the first denial. An empty grantResults array, as for a cancelled request,
                // leaves permissionsGranted at its previous value.
                for (int result:grantResults) {
                    if(result==PackageManager.PERMISSION_GRANTED) permissionsGranted = true;
                    else {
                        permissionsGranted = false;
                        break;
                    }
                }
                // The rationale dialog appears if any of the four permissions can show a
                // rationale. Its "Grant" button only dismisses the dialog.
                if(permissionsGranted) connectMediaBrowser();
                else if (ActivityCompat.shouldShowRequestPermissionRationale(this,requiredPermissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this,requiredPermissions[1])
                        || ActivityCompat.shouldShowRequestPermissionRationale(this,requiredPermissions[2]) || ActivityCompat.shouldShowRequestPermissionRationale(this,requiredPermissions[3])){
                    AlertDialog.Builder permissionDialog = new AlertDialog.Builder(this);
                    permissionDialog.setTitle("Need Multiple Permissions");
                    permissionDialog.setMessage("Fx Player needs Storage and Phone status Monitoring permissions");
                    permissionDialog.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    permissionDialog.show();
                }
                else Toast.makeText(getBaseContext(),"Unable to get permissions",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.applyTransition(this,exitAnimIndex);
        isActivityResumed = true;
        SonaHeartService.stopRequested = false;
        // Removes the window background so it is not drawn underneath the layout.
        getWindow().setBackgroundDrawable(null);
        Log.d("activityResume", "onPause: MainActivityResumed");
        // Re-attach the VideoView
        if(videoView != null && !isMuted) {
            // videoView is non-null here, so mediaController must be non-null too. The restored
            // position is overwritten only when the reported state is STATE_PLAYING, narrowing the
            // long value to int.
            if (mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                savedVideoPosition = (int)mediaController.getPlaybackState().getPosition();
            }
            mediaController.getTransportControls().stop();
            refreshAudioEffects();
            // The old view is stopped and dropped, then a new one is inflated and seeked to the
            // saved position. The seek updater first runs one second later.
            videoView.stopPlayback();
            videoView = null;
            inflateVideoView();
            videoView.seekTo(savedVideoPosition);
            seekHandler.postDelayed(seekUpdater, 1000);
            Log.d("VideoViewResume", "onActivityResume: Invoked!");
        }

        isMuted = false;
        // The art task is posted immediately only when a refresh is pending, the session is
        // playing and no art load is pending. Otherwise the pending mark is cleared.
        if (customAlbumEnabled && isSessionPlaying && !artPending) artHandler.postDelayed(albumArtTask, 0);
        else artPending = false;

        // When autoPlayEnabled is false, the watchdog started in onPause is stopped again on
        // return to the foreground.
        if(!autoPlayEnabled) {
            stopService(new Intent(getBaseContext(), HeadsetTriggerService.class));
            Log.d("HeadSetTriggerService", "onCommand: HeadsetWatchdogKilled");
        }
        PlaybackQueue.setActiveActivity(this);
        Log.d("activityResumeOut", "onPause: MainActivityResumedOut");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    protected void onStart (){
        super.onStart();
        getWindow().setBackgroundDrawable(null);
        if(ApplicationContextProvider.hasFontChanged()) {
            // fontIndex is used as an index into fontNames, so every value it can hold (0
            // at start, then 1..10) must be a valid index.
            Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),"Font "+ApplicationContextProvider.fontNames[fontIndex]+" Applied", Snackbar.LENGTH_SHORT);
            SnackbarHelper.style(getApplicationContext(),snackbar);
            snackbar.show();
            ApplicationContextProvider.setFontChanged(false);
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        try {
            // As with the FFT data, only the first half of the waveform is passed, for example 512
            // of 1024 bytes.
            audioDataSink.pushWave(new WaveDataBuffer(waveform, 0,waveform.length / 2));
        }
        catch (Throwable e)
        {
            Log.e("ExceptionRaised", "onWaveFormDataCapture: " + e);
        }
    }

    @Override
    public void onSdCardPermissionRequested() {
        // confirmingDelete is set before the dialog is shown, so it is already true while the
        // dialog is open.
        confirmingDelete = true;
        showSdCardPermissionDialog();
    }

    /**
     * Opens the {@link MediaListActivity} scrolled to the current media item.
     */
    public void openMediaList() {
        Intent intent = new Intent(this, MediaListActivity.class);
        intent.putExtra("FOCUS",false);
        if (mediaController.getMetadata() != null)
            intent.putExtra("scrollId",mediaController.getMetadata().getDescription().getMediaId());
        startActivityForResult(intent,1);
        ActivityHelper.applyTransition(this,transitionType);
    }

    // Applies the bass boost strength (0..1000) and stores it in the preferences
    public void setBassBoostStrength(short strength){
        if(bassBoost != null) {
            // A strength outside 0..1000, or on a device without strength support, is ignored
            // without a log entry. The preference is written only after setStrength() succeeds.
            if (bassBoost.getStrengthSupported() && (strength >=0 && strength <= 1000)) {
                try {
                    bassBoost.setStrength(strength);
                    Log.d("BassBoostSet", "BassBoostStrength: " + strength);
                    SharedPreferences.Editor e = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE).edit();
                    e.putInt("BassValue", strength);
                    e.commit();
                } catch (IllegalArgumentException e) {
                    Log.e("BassBoosts", "Bassboost effect not supported");
                } catch (IllegalStateException e) {
                    Log.e("BassBoosts", "Bassboost cannot get strength supported");
                } catch (UnsupportedOperationException e) {
                    Log.e("BassBoosts", "Bassboost library not loaded");
                } catch (RuntimeException e) {
                    Log.e("BassBoosts", "Bassboost effect not found");
                }
            }
        }
    }

    // Applies the loudness target gain in millibels, stored under "LoudValue". Only 0..1000 is
    // accepted, so 1000 mB is a 10 dB maximum. Unlike the bass and virtualizer setters, there is
    // no strength-support check.
    public void setLoudnessGain(int gain){
        if(loudnessEnhancer != null) {
            if (gain >=0 && gain <= 1000) {
                try {
                    loudnessEnhancer.setTargetGain(gain);
                    Log.d("LoudNess command", "Value:"+gain);
                    SharedPreferences.Editor e = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE).edit();
                    e.putInt("LoudValue",gain);
                    e.commit();
                } catch (IllegalArgumentException e) {
                    Log.e("Loud", "Loud effect not supported");
                } catch (IllegalStateException e) {
                    Log.e("Loud", "Loud cannot get gain supported");
                } catch (UnsupportedOperationException e) {
                    Log.e("Loud", "Loud library not loaded");
                } catch (RuntimeException e) {
                    Log.e("Loud", "Loud effect not found");
                }
            }
        }
    }

    public void slideDown(View view){
        try {
            // Moves the view down by its own height, for example 200 px over 500 ms. Because of
            // setFillAfter it stays there, and it is set to GONE right after the animation starts.
            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
            animate.setDuration(500);
            animate.setFillAfter(true);
            view.startAnimation(animate);
            view.setVisibility(View.GONE);
        }catch (Throwable e){
            Log.e("slideDownException", "slideDown:  "+ e);
        }
    }

    public void slideUp(View view){
        // The argument must be a ViewGroup, otherwise the cast throws ClassCastException.
        Animation animation = AnimationUtils.loadAnimation(ApplicationContextProvider.getContext(),R.anim.bottom_up);
        ViewGroup viewGroup = (ViewGroup) view;
        viewGroup.startAnimation(animation);
        viewGroup.setVisibility(View.VISIBLE);
    }

    // Releases all five audio effects. onPause and onResume call this around stopping the video
    // view.
    public void refreshAudioEffects(){
        releaseEqualizer();
        releaseBassBoost();
        releaseVirtualizer();
        releaseLoudnessEnhancer();
        releasePresetReverb();
    }

    public void setVirtualizerStrength(short strength)
    {
        if(virtualizer != null) {
            // As for bass boost, only 0..1000 on a device with strength support is applied, and
            // "VirtualValue" is saved only after setStrength() succeeds.
            if (virtualizer.getStrengthSupported() && (strength >=0 && strength <= 1000)) {
                try {
                    virtualizer.setStrength(strength);
                    Log.d("virtualizerSet", "setVirtualizerStrength: "+strength);
                    SharedPreferences.Editor e = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE).edit();
                    e.putInt("VirtualValue", strength);
                    e.commit();
                } catch (IllegalArgumentException e) {
                    Log.e("Virtualizers", "Virtualizers effect not supported");
                } catch (IllegalStateException e) {
                    Log.e("Virtualizers", "Virtualizers cannot get strength supported");
                } catch (UnsupportedOperationException e) {
                    Log.e("Virtualizers", "Virtualizers library not loaded");
                } catch (RuntimeException e) {
                    Log.e("Virtualizers", "Virtualizers effect not found");
                }
            }
        }
    }

    Runnable albumArtRunnable;
    private Runnable updateRunnable;

    private NierVisualizerManager renderer;

    // --- State ---
    private boolean isReady = false;

    static int streamMaxVolume;

    private static boolean isCrossfadeEnabled = false;

    // --- Scaling & Gestures ---
    private static int scaledWidth = 0;
    private static boolean isScaling = false;
    private static int originalWidth;
    private static int originalHeight;

    // --- Settings ---

    public static boolean isPlaySuppressed = false;

    private static int duckedVolume;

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
                    if (visualizer != null) visualizer.release();
                    visualizer = null;
                    // Case 0 empties rendererItems and rootLayout before showVisualizer runs, so
                    // the visualizer is rebuilt from an empty layout.
                    if (rendererItems != null) rendererItems.clear();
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
                    visualizerEngine.release();
                    visualizerEngine = null;
                    surfaceView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } catch (Throwable error) {
            Log.d("ExceptionInVisulizer", "clearVisualizer: " + error);
        }
    }

    // isPlaybackActive acts as the playing flag here: true runs the pause branch, false runs the
    // play branch, and each branch flips it at the end.
    public void togglePlayPause() {

        if (videoView==null) {
            isPlaySuppressed = true;
            Log.e("SupressPlay", "clickManual:ValueChanged:true");
        }

        ImageButton playPauseView = findViewById(R.id.PlayPause);
        playPauseView.setImageResource(R.drawable.btn_play);

        if (isPlaybackActive) {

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
            playPauseView.setImageResource(R.drawable.btn_play);

            if (isVideoTrack&&videoView!=null) {
                controlsVisible=true;
                videoStopped = true;
                // The position is read before pause, and the play branch seeks back to it unless
                // crossfade is on.
                savedVideoPosition = videoView.getCurrentPosition();
                videoView.pause();
                maxVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            }
            else {
                playbackController.getTransport().pause();
            }
            isPlaybackActive = false;

        } else {
            // Play
            Log.e("IsPlay Inoked", "clickManual: play");

            if (isHeadsetConnected(getApplicationContext())) {
                // With nothing saved, the headset defaults to 40% of streamMaxVolume and the speaker to
                // 50%, truncated. With streamMaxVolume = 15 that gives 6 (6.0) and 7 (7.5).
                earVolumeLevel = prefs.getInt("earVolLevel", (int) (streamMaxVolume * 0.4F));
                // When safeVolumeMode is set and the saved headset level is above the 40% mark,
                // earSafeVolume is used in its place.
                if (safeVolumeMode && earVolumeLevel > streamMaxVolume * 0.4F) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, earSafeVolume, 0);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, earVolumeLevel, 0);
                }
            } else {
                volumeLevel = prefs.getInt("volLevel", (int) (streamMaxVolume * 0.5F));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
            }

            playPauseView.setImageResource(R.drawable.btn_pause);

            // Only video in shuffle mode goes through videoView. Everything else goes through the
            // playback controller's transport.
            if ( isVideoTrack&&videoView!=null   ) {
                // lower the volume on resume
                if (isCrossfadeEnabled) {
                    if (fadeInFadeOutEnabled) {
                        // Dropping the stream to 1 before start, then posting volumeRampTask with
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
                        volumeRampHandler.postDelayed(volumeRampTask, 0);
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
                        volumeRampHandler.postDelayed(volumeRampTask, 0);

                    }

                }
            }else {
                playbackController.getTransport().play();
            }
            isPlaybackActive = true;

            isFullScreen = false;

        }

    }

    @Override
    public void onAlbumImagePickRequested(Bundle infoBundle, String mediaPath, boolean isVideo, String mediaId, Bundle tagBundle, Bundle editedTags) {

        // The arguments are kept in static fields so they outlive this instance. The mediaPath
        // argument goes to pendingFilePath and mediaId goes to pendingMediaId.
        pendingInfoBundle = infoBundle;
        pendingFilePath = mediaPath;
        pendingVideoFlag = isVideo;
        pendingMediaId = mediaId;
        pendingTagBundle = tagBundle;
        pendingEditedTags = editedTags;

        // The visualizer is torn down only when none of isRestored, isEqualizerPanelShown or
        // isVideoTrack is set. Otherwise only nextVisualizationType is set to 5.
        if (!isRestored && !isEqualizerPanelShown && !isVideoTrack) {

            // This is read before clearVisualizer and toggleVisualization run, so it reflects the
            // album art visibility on entry.
            boolean artWasHidden = albumArt.getVisibility() != View.VISIBLE;
            clearVisualizer(shownVisualizerKind);
            toggleVisualization(5, 0);

            if (artWasHidden) {
                // Cancelling both fades and the pending art runnable stops the fade-in/fade-out
                // loop from restarting the art after it is hidden.
                artZoomInAnimation.cancel();
                artZoomOutAnimation.cancel();
                albumArt.clearAnimation();
                artHandler.removeCallbacks(albumArtTask);
                albumArt.setVisibility(View.GONE);
            }
        } else {
            nextVisualizationType = 5;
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
            duration = (int) mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
            albumArtBitmap = mediaMetadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);

            albumLabels[5] = "Title:";
            videoTitle = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);

        } else if (!mediaMetadata.getString("VIDEO").equals("true")) {
            duration = (int) mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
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

        durationView.setText(formatDuration((int) mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)));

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
        bitrateLabelHandler.postDelayed(bitrateLabelRunnable, 0);
        effectLabelHandler.postDelayed(effectLabelRunnable, 0);
        trackLabelHandler.postDelayed(trackLabelRunnable, 0);

        // A track without embedded art falls back to the bundled main_art drawable.
        if (albumArtBitmap == null) {
            albumArtView.setImageResource(R.drawable.main_art);
        } else {
            albumArtView.setImageBitmap(albumArtBitmap);
        }
    }

    // The two fades chain into each other in an endless loop. The loop stops once albumArt is
    // null, not visible, or isSessionPlaying is false.
    public void setAnimationListeners() {
        artZoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (albumArt != null && albumArt.getVisibility() == View.VISIBLE && isSessionPlaying) {
                    albumArt.startAnimation(artZoomOutAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Add a listener to the fade out animation to fade in after it ends and if the connection is still on.
        artZoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //Empty on purpose
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (albumArt != null && albumArt.getVisibility() == View.VISIBLE && isSessionPlaying) {
                    albumArt.startAnimation(artZoomInAnimation);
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

            Log.d("onScaleprogress", " OriginalWidth:" + originalVideoWidth + " OriginalHeight" + originalVideoHeight);
            // A delta is kept only when both dimensions exceed the original size; otherwise it is
            // 0. For example, 1080x608 scaled to 1200x675 gives 120 and 67.
            if (originalVideoWidth < scaledWidth && originalVideoHeight < scaleHeight) {
                deltaWidth = scaledWidth - originalVideoWidth;
                deltaHeight = scaleHeight - originalVideoHeight;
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
            isTapPending = false;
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

            Log.d("onScaleEnd", " OriginalWidth:" + originalVideoWidth + " OriginalHeight" + originalVideoHeight);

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
            final ViewGroup pageView = (ViewGroup) LayoutInflater.from(MainActivity.this).inflate(page.layoutId(), parent, false);

            // Only positions 0 to 2 get their controls wired up. Any further Page is inflated and
            // left as is.
            if (position == 1) {
                initEqListener(pageView);
                initViewPager(pageView);
            } else if (position == 0) {
                setupEffectKnobs(pageView);
            } else if (position == 2) {
                setupReverbPager(pageView);
                setupBalanceAndTempoKnobs(pageView);
            }
            parent.addView(pageView);
            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object v) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough here.
            return view == v;
        }
    }

    // Reacts to session metadata and playback-state changes by updating views, handlers and the
    // static playback fields.
    private class MediaCallback extends MediaControllerCompat.Callback {
        String lastMediaId;

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            Log.d("MetaActivityTest1", "onMetadataChanged: Invoked");

            // When autoPlayEnabled is false, a repeat callback for the media ID already handled is
            // ignored. When it is true, every callback runs in full. A null metadata never changes
            // lastMediaId.
            if (!autoPlayEnabled) {
                if (metadata != null) {
                    if (!TextUtils.isEmpty(lastMediaId) && lastMediaId.equals(metadata.getDescription().getMediaId())) {
                        Log.d("MetaDataNotChanged", "onMetadataChanged: Returning");
                        return;
                    } else {
                        lastMediaId = metadata.getDescription().getMediaId();
                        Log.d("MetadataNewID", "onMetadataChanged:SuccessFully Set ");
                    }
                }
            }

            Log.d("MetaActivityTest2", "onMetadataChanged: Invoked");
            if (videoView != null) {
                if (isActivityResumed) {
                    // From Android M on, writing system settings needs the canWrite grant. Below M
                    // the permission is granted at install. The mode is set to manual first
                    // because automatic brightness would override the written level.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(MainActivity.this)) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
                    }
                }
            }
            // Pending fades and delayed art callbacks from the previous item are cancelled so they
            // cannot act on the new one.
            if (albumArt != null) {
                albumArt.clearAnimation();
            }
            artZoomInAnimation.cancel();
            artZoomOutAnimation.cancel();
            artHandler.removeCallbacks(albumArtTask);
            albumHideHandler.removeCallbacks(albumHider);
            // With autoPlay set, the next playback-state callbacks update the seek updater and the
            // play/pause icon.
            autoPlay = true;

            if (metadata != null) {
                // Metadata without a non-empty "VIDEO" value skips all UI updates below, and
                // autoPlayEnabled keeps its current value.
                if (!TextUtils.isEmpty(metadata.getString("VIDEO"))) {
                    clearVisualizer(shownVisualizerKind);
                    isVideoTrack = false;
                    videoView = null;
                    isLocked = false;
                    // Only the exact string "true" takes the video path. Any other non-empty value
                    // is handled as audio.
                    if (metadata.getString("VIDEO").equals("true")) {

                        if (!autoPlayEnabled) {
                            duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
                            albumArtBitmap = metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
                            loadingView.setVisibility(View.GONE);
                            loadingView.stopAnimation();
                            videoUri = buildVideoUri(metadata.getDescription().getMediaId());
                            inflateVideoView();

                            // On the first launch with effects on, the video resumes at the
                            // session's position. getPosition is in milliseconds, as seekTo
                            // expects.
                            if (isFirstLaunch && isActivityResumed) {
                                videoView.seekTo((int) mediaController.getPlaybackState().getPosition());
                            }
                            isVideoTrack = true;
                            albumLabels[5] = "Title:";
                            videoTitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
                            isFirstLaunch = false;
                        }
                    } else if (!autoPlayEnabled) {
                        if (!metadata.getString("VIDEO").equals("true")) {
                            duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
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

                    if (isTrackSearchShown) {
                        hideSearch();
                    }

                    durationView.setText(formatDuration((int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)));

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
                    bitrateLabelHandler.postDelayed(bitrateLabelRunnable, 0);
                    effectLabelHandler.postDelayed(effectLabelRunnable, 0);
                    trackLabelHandler.postDelayed(trackLabelRunnable, 0);

                    if (albumArtBitmap == null) {
                        albumArtView.setImageResource(R.drawable.main_art);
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
                        } catch (Throwable e) {
                            Log.e("ExceptionRaised", "onMetadataChanged: " + e);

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

            // Only STATE_PLAYING counts as playing. A null state is treated as not playing.
            isSessionPlaying = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
            if (state != null && state.getState() == PlaybackStateCompat.STATE_STOPPED) {
                Log.d("PlaybackStateStopped", "onPlaybackStateChanged: Stop Invoked");
                // Seek updates stop on STOPPED only while autoPlay is set. The art animations
                // below are cancelled either way if the art is showing.
                if (autoPlay) {
                    isPlaybackActive = false;
                    albumIndex = -1;
                    metaIndex = -1;
                    seekHandler.removeCallbacks(seekUpdater);
                }
                if (albumArt != null) {
                    if (albumArt.getVisibility() == View.VISIBLE) {
                        albumArt.clearAnimation();
                        artZoomInAnimation.cancel();
                        artZoomOutAnimation.cancel();
                        artHandler.removeCallbacks(albumArtTask);
                        albumHideHandler.removeCallbacks(albumHider);
                    }
                }

            }
            if (state != null && state.getState() == PlaybackStateCompat.STATE_PAUSED) {
                if (autoPlay) {
                    seekHandler.removeCallbacks(seekUpdater);
                    playPauseButton.setImageResource(R.drawable.btn_play);
                    if (albumArt != null) {
                        if (albumArt.getVisibility() == View.VISIBLE) {
                            albumArt.clearAnimation();
                            artZoomInAnimation.cancel();
                            artZoomOutAnimation.cancel();
                            artHandler.removeCallbacks(albumArtTask);
                            albumHideHandler.removeCallbacks(albumHider);
                            Log.d("AnimationPause", "onPlaybackStateChanged: Animation Pause Invoked");
                        }
                    }
                }
            }

            // While playing, the seek and info runnables restart and the art fades in. The art
            // task is scheduled 10 s later only when customAlbumEnabled is set.
            if (isSessionPlaying && autoPlay) {
                Log.d("PlaybackStatePlaying", "onPlaybackStateChanged: Playing Invoked");
                albumIndex = -1;
                metaIndex = -1;
                seekHandler.postDelayed(seekUpdater, 0);
                infoHandler.postDelayed(infoRunnable, 0);
                playPauseButton.setImageResource(R.drawable.btn_pause);
                isPlaybackActive = true;
                if (albumArt != null) {
                    if (albumArt.getVisibility() == View.VISIBLE) {
                        Log.e("AnimationPlay", "onPlaybackStateChanged: Animation Play Invoked");
                        albumArt.startAnimation(artZoomInAnimation);
                        if (customAlbumEnabled) {
                            artHandler.postDelayed(albumArtTask, 10000);
                        }
                    }
                }

            } else {
                // The play icon is not forced while in full screen or while isVideoTrack is set,
                // which the video path above sets.
                if (!isFullScreen && !isVideoTrack) {
                    playPauseButton.setImageResource(R.drawable.btn_play);
                    isPlaybackActive = false;
                }
            }

            // The button is re-enabled on every state change, whatever the state.
            playPauseButton.setEnabled(true);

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

    private MediaBrowserConnection playbackController;
    private static Animation queueInNextAnimation, queueOutNextAnimation;

    private ImageButton nextButton2;
    private TextSwitcher nextTitleSwitcher;

    private class MediaBrowserCallback extends MediaBrowserConnection {
        private MediaBrowserCallback(Context context) {
            super(context, SonaHeartService.class);
        }

        @Override
        protected void onConnected(MediaControllerCompat mediaController) {
            super.onConnected(mediaController);
            // The Handler uses the looper of the thread running onConnected, so results are
            // delivered on that thread. requireNonNull fails if that thread has no looper.
            resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
            // Replies to "refreshMedia" arrive through resultReceiver in onReceiveResult.
            mediaController.sendCommand("refreshMedia", null, resultReceiver);
        }

        @Override
        protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
            try {
                // The customAlbum preference selects the zoom animation pair.
                // setAnimationListeners runs afterwards so listeners attach to the newly loaded
                // instances.
                customAlbumEnabled = prefs.getBoolean("customAlbum", false);
                mediaController = getMediaController();
                if (customAlbumEnabled) {
                    artZoomInAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_in);
                    artZoomOutAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_out);
                } else {
                    artZoomInAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_in_default);
                    artZoomOutAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_out_default);
                }
                setAnimationListeners();
                mediaController.getTransportControls().prepare();
                mediaController.getTransportControls().play();
                // seekUpdater starts at once, and sleepSyncRunnable runs 1000 ms later.
                seekHandler.postDelayed(seekUpdater, 0);
                timerSyncView.setVisibility(View.VISIBLE);
                sleepHandler.postDelayed(sleepSyncRunnable, 1000);
                // Controls are enabled only when the playlist is non-empty; otherwise they stay as
                // they were and a "No Media Found" snackbar is built.
                if (SonaHeartService.playlistSize > 0) {
                    shuffleButton.setEnabled(true);
                    repeatButton.setEnabled(true);
                    equalizerButton.setEnabled(true);
                    playListButton.setEnabled(true);
                    playPauseButton.setEnabled(true);
                    sleepTimerButton.setEnabled(true);
                    nextButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    Log.e("PlayListSizeInActivity", "onChildrenLoaded: " + SonaHeartService.playlistSize);
                } else {
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "No Media Found", Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(), snackbar);
                    snackbar.show();
                }
            } catch (Throwable e) {
                playbackController.disconnect();
                Log.e("ExceptionOnController", "onChildrenLoaded: " + e);
            }
        }
    }

    // Dispatches service results by resultCode. Codes without a case fall through to the
    // superclass call only.
    private class ServiceResultReceiver extends ResultReceiver {
        ServiceResultReceiver(Handler h) {
            super(h);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            switch (resultCode) {
                case 8:
                    prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                    int savedCount = prefs.getInt("trackCount", 0);
                    // A missing or non-numeric trackCount throws here, before any snackbar is
                    // shown or the stored count changes.
                    int trackCount = Integer.parseInt(Objects.requireNonNull(resultData.getString("trackCount")));
                    // Report how the track count changed since the last stored value
                    Snackbar snackbar3 = null;
                    // The saved count is 10 in these examples. A new count of 13 gives "3 Tracks
                    // Added" and 11 gives "1 Track Added". A count of 10 shows nothing. A count of
                    // 7 shows the new total, "7 Tracks Scanned", not the number removed.
                    if (savedCount < trackCount) {
                        int added = trackCount - savedCount;
                        if (added > 1) {
                            snackbar3 = Snackbar.make(findViewById(R.id.snackbarLayout),
                                    added + " Tracks Added", Snackbar.LENGTH_SHORT);
                        } else if (added == 1) {
                            snackbar3 = Snackbar.make(findViewById(R.id.snackbarLayout),
                                    added + " Track Added", Snackbar.LENGTH_SHORT);
                        }
                    } else if (savedCount > trackCount) {
                        snackbar3 = Snackbar.make(findViewById(R.id.snackbarLayout),
                                trackCount + " Tracks Scanned", Snackbar.LENGTH_SHORT);
                    }
                    if (snackbar3 != null) {
                        SnackbarHelper.style(getApplicationContext(), snackbar3);
                        snackbar3.show();
                    }
                    // The new count is always stored, so the next case-8 comparison uses it as the
                    // baseline. commit() writes synchronously.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("trackCount", Integer.parseInt(Objects.requireNonNull(resultData.getString("trackCount"))));
                    editor.commit();
                    break;
                case 2:
                    // Only counts[0] is refreshed here; counts[1] and counts[2] keep their earlier
                    // values.
                    counts[0] = resultData.getString("ListMeta");
                    // labels[0] is shown before it may be changed to "Queue:", so the new label
                    // appears only on a later display.
                    trackSwitcher.setCurrentText(labels[0]);
                    trackNoSwitcher.setCurrentText(counts[0]);
                    if (isQueueMode) {
                        labels[0] = "Queue:";
                    }
                    break;
                case 6:
                    final Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),
                            resultData.getString("videoCount") + " Videos Scanned", Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(), snackbar);
                    snackbar.show();
                    counts[0] = resultData.getString("ListMeta");
                    // Counts read as "part/total". For example, audioCount 40 and trackCount 55
                    // give "40/55".
                    counts[1] = resultData.getString("audioCount") + "/" + resultData.getString("trackCount");
                    counts[2] = resultData.getString("videoCount") + "/" + resultData.getString("trackCount");
                    // Case 6 shows the video entry (index 2), while case 7 shows the list entry
                    // (index 0).
                    trackSwitcher.setCurrentText(labels[2]);
                    trackNoSwitcher.setCurrentText(counts[2]);
                    prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                    editor = prefs.edit();
                    editor.putInt("trackCount", Integer.parseInt(Objects.requireNonNull(resultData.getString("trackCount"))));
                    editor.commit();
                    break;
                case 7:
                    final Snackbar snackbar1 = Snackbar.make(findViewById(R.id.snackbarLayout),
                            resultData.getString("trackCount") + " Tracks Scanned", Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(), snackbar1);
                    snackbar1.show();
                    counts[0] = resultData.getString("ListMeta");
                    counts[1] = resultData.getString("audioCount") + "/" + resultData.getString("trackCount");
                    counts[2] = resultData.getString("videoCount") + "/" + resultData.getString("trackCount");
                    trackSwitcher.setCurrentText(labels[0]);
                    trackNoSwitcher.setCurrentText(counts[0]);
                    prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                    editor = prefs.edit();
                    editor.putInt("trackCount", Integer.parseInt(Objects.requireNonNull(resultData.getString("trackCount"))));
                    editor.commit();
                    break;
                case 4:
                    try {
                        // The static fields are assigned before updateStatusLabels so the refresh
                        // reads the new values. Any failure is logged and the receiver keeps
                        // handling later results.
                        equalizerNames = resultData.getStringArray("EqName");
                        equalizerPresetCount = resultData.getShort("Eqnum");
                        equalizerIndex = resultData.getInt("EqIndex");
                        equalizerLevel = resultData.getShort("eLavel");
                        updateStatusLabels();
                        Log.e("ResultReceiverInvoked", "Number:4 " + equalizerLevel);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    if (resultData.getLong("sleepVal") != 0) {
                        // The long is narrowed to int, which holds up to 2,147,483,647 ms, about
                        // 24.8 days.
                        timerSyncView.setText(formatDuration((int) resultData.getLong("sleepVal")));
                        // Any remaining time below 2000 ms counts as expired, so shutdown runs
                        // even if an exact zero is never reported. A value of exactly zero takes
                        // the else branch instead.
                        if (resultData.getLong("sleepVal") < 2000) {
                            // Sleep timer is ending: schedule the headset trigger service in five hours and shut the app down
                            Calendar cal = Calendar.getInstance();
                            Date date = new Date();
                            // 300 min × 60 s × 1000 ms = 18,000,000 ms. The product stays well
                            // inside int range (about 2.1 billion), so the int arithmetic does not
                            // overflow before being added to the long clock value.
                            date.setTime(System.currentTimeMillis() + 300 * 60 * 1000);
                            cal.setTime(date);
                            Intent intent = new Intent(MainActivity.this, HeadsetTriggerService.class);
                            PendingIntent pi = PendingIntent.getService(MainActivity.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                            AlarmManager aManager = (AlarmManager)
                                    getSystemService(Context.ALARM_SERVICE);
                            if (aManager != null) {
                                aManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
                            }
                            mediaController.getTransportControls().stop();
                            onDestroy();
                            finishAffinity();
                            finishAndRemoveTask();
                            stopService(new Intent(MainActivity.this, SonaHeartService.class));
                            System.exit(0);
                        }
                    } else {
                        // Zero means no sleep timer is set, so the label is hidden and the pending
                        // sleepSyncRunnable is dropped.
                        timerSyncView.setText("Running");
                        timerSyncView.setVisibility(View.INVISIBLE);
                        sleepHandler.removeCallbacks(sleepSyncRunnable);
                    }
                    break;
                case 10:
                    String titleString = resultData.getString("Title", "");
                    if (!titleString.equals("")) {
                        // Short titles get the file name appended, then everything is capped at 20
                        // characters. Example: "Intro" + " - " + "track01.mp3" gives 19 characters
                        // and is kept whole; a 25-character title keeps only its first 20.
                        if (titleString.length() < 8)
                            titleString = titleString + " - " + resultData.getString("FileName", "");
                        if (titleString.length() > 20) {
                            titleString = titleString.substring(0, 20);
                        }
                        trackNumberLayout.setHint(titleString);
                        // "Track Not Available!" is exactly 20 characters. It survives the
                        // 20-character cut above unchanged, and at 8 or more characters it never
                        // gets the file name appended, so this comparison can match.
                        if (titleString.equals("Track Not Available!")) {
                            currentStatusLayout.startAnimation(bounceOutAnimation);
                        }
                    }
                    break;
                case 9:
                    // The album preferences are re-read so a change made elsewhere takes effect
                    // without reconnecting.
                    customAlbumEnabled = prefs.getBoolean("customAlbum", false);
                    albumAutoHide = prefs.getBoolean("albumAutoHide", true);
                    Log.d("CustomAlbumValue", "onChoosePath:MainActivity :  " + customAlbumEnabled);
                    if (customAlbumEnabled) {
                        artZoomInAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_in);
                        artZoomOutAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_out);
                        if (albumArt != null) {
                            Log.d("CustomAlbumTrue", "onChoosePath:MainActivity Invoked ");
                            // Clearing the old bitmap and animation before reposting albumArtTask
                            // keeps the previous image from showing while the new folder loads.
                            albumArt.clearAnimation();
                            albumArt.setImageBitmap(null);
                            albumArt.setVisibility(View.VISIBLE);
                            artHandler.postDelayed(albumArtTask, 0);
                            setAnimationListeners();
                        }
                    } else {
                        artZoomInAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_in_default);
                        artZoomOutAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_out_default);
                        // In default mode, listeners are reset only when the art is not currently
                        // visible, so a showing image is left alone.
                        if (albumArt != null && albumArt.getVisibility() != View.VISIBLE) {
                            albumArt.clearAnimation();
                            setAnimationListeners();
                        }
                    }
                    Snackbar snackbar2;
                    // A missing albumCount defaults to 0 and is reported as an empty folder.
                    if (resultData.getInt("albumCount", 0) == 0) {
                        snackbar2 = Snackbar.make(findViewById(R.id.snackbarLayout), "Folder Is Empty!", Snackbar.LENGTH_SHORT);
                    } else {
                        snackbar2 = Snackbar.make(findViewById(R.id.snackbarLayout),
                                resultData.getInt("albumCount", 0) + " Images Scanned", Snackbar.LENGTH_SHORT);
                    }
                    SnackbarHelper.style(getApplicationContext(), snackbar2);
                    snackbar2.show();
                    break;

                case 5:
                    // The fade animations are set first so the new next-song texts enter with a
                    // fade. The queue animations set afterwards apply only to later title changes.
                    albumValueSwitcher.setInAnimation(fadeInAnim);
                    albumValueSwitcher.setOutAnimation(fadeOutAnim);
                    albumLabelSwitcher.setInAnimation(fadeInAnim);
                    albumLabelSwitcher.setOutAnimation(fadeOutAnim);
                    // Removing before reposting keeps at most one infoRunnable pending and
                    // restarts its 3000 ms delay on every new result.
                    infoHandler.removeCallbacks(infoRunnable);
                    albumDefaults[6] = resultData.getString("nextSong");
                    // albumDefaults and albumLabels must both have at least 7 entries for index 6.
                    albumIndex = 6;
                    albumLabelSwitcher.setText(albumLabels[albumIndex]);
                    albumValueSwitcher.setText(albumDefaults[albumIndex]);
                    albumValueSwitcher.setInAnimation(slideInUpAnim);
                    albumValueSwitcher.setOutAnimation(slideOutUpAnim);
                    albumLabelSwitcher.setInAnimation(fadeInAnim);
                    albumLabelSwitcher.setOutAnimation(fadeOutAnim);
                    infoHandler.postDelayed(infoRunnable, 3000);
                    break;
            }
            super.onReceiveResult(resultCode, resultData);
        }
    }
}
