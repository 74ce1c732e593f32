package com.VeltaVia.sonaplayer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Pair;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.animation.Animation;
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;
import com.VeltaVia.sonaplayer.visualizer.core.Renderer;
import com.VeltaVia.sonaplayer.visualizer.core.RendererController;
import com.chibde.visualizer.BarVisualizer;
import com.chibde.visualizer.CircleBarVisualizer;
import com.chibde.visualizer.LineBarVisualizer;
import com.chibde.visualizer.LineVisualizer;
import com.cleveroad.androidmanimation.LoadingAnimationView;
import com.facebook.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.sdsmdg.harjot.crollerTest.Croller;
import java.util.ArrayList;
import java.util.List;

import me.kaelaela.verticalviewpager.VerticalViewPager;

/**
 * Silences four lint checks: text built by concatenation in setText, SharedPreferences.commit() in
 * place of apply(), touch listeners that do not call performClick, and layouts inflated with a
 * null parent.
 */
@SuppressLint({"SetTextI18n", "ApplySharedPref", "ClickableViewAccessibility", "InflateParams"})
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        Visualizer.OnDataCaptureListener,
        ActionDialog.ActionListener,
        InfoDialogFragment.PlaybackListener,
        ChildrenAdapter.ChildrenListener {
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
    private static String currentArtist;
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
    private static int repeatMode = 0;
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
    private PlaybackController playbackController;
    private ImageButton playButton;
    private RendererController rendererController;
    private SeekBar seekBar;
    private ImageButton nextButton;
    private List<Pair<String, ? extends Renderer>> renderers;
    private ImageView albumArtView;
    private Visualizer audioVisualizer;
    private ImageView backgroundImageView;
    private EqResultReceiver resultReceiver;
    private TextureView textureView;
    private SeekBar lyricsSizeSeekBar;
    private SeekBar speedSeekBar;
    private LinearLayout controlsLayout;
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
    private ConstraintLayout rootLayout;
    private ImageButton repeatButton;
    private TextSwitcher titleSwitcher;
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
    private Croller bassCroller;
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
    private me.bogerchan.niervisualizer.NierVisualizerManager popupHelper;
    private boolean isBound;
    private TextView durationTextView;
    private SurfaceView surfaceView;
    private MediaControllerCompat mediaController = null;
    // Runtime permission names this activity works with. The Visualizer cannot capture audio
    // without RECORD_AUDIO.
    String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
            "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS"};
    private boolean isPermissionGranted = false;
    boolean isFirstFocus = true;
    private ViewPager viewPager = null;
    boolean isMenuOpen = false;
    // Boxed Boolean, so these three start as null rather than false; unboxing one before it is
    // assigned throws NullPointerException.
    private Boolean isEqEnabled;
    private Boolean isLoudnessEnabled;
    private Boolean isAutoGain;
    private Handler seekHandler;
    private Handler lyricsHandler;
    private Handler visualizerHandler;
    private Handler fadeHandler;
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
    private boolean isFullScreen;
    private boolean isVideoLocked;
    private float scaleFactor;
    private float lastTouchY;
    private int videoWidth;
    private float lyricsTextSize;
    private int videoHeight;
    private Handler mainHandler;
    AlertDialog.Builder dialogBuilder;
    AlertDialog alertDialog;
    private boolean isAdLoaded;
    Runnable colorChangeRunnable;
    Runnable hideMenuRunnable;
    Runnable restoreStateRunnable;
    Runnable reloadRunnable;
    Runnable resetPlayerRunnable;
    // Declared final with no initializer, so every constructor must assign it exactly once or the
    // class will not compile.
    final Runnable visualizerRunnable;
    Runnable seekUpdateRunnable;
    Runnable metadataRunnable;
    Bitmap blurredBitmap;
    Runnable lyricsRunnable;
    Runnable blinkRunnable;
    private Runnable spinnerRunnable;
    // Final, so the same receiver object is always the one registered and later unregistered;
    // unregisterReceiver only matches the exact instance that was registered. The three receivers
    // below follow the same rule.
    private final BroadcastReceiver noisyReceiver;
    private final BroadcastReceiver metadataReceiver;
    private final BroadcastReceiver playStateReceiver;
    private final BroadcastReceiver headsetReceiver;
}
