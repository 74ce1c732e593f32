package com.VeltaVia.sonaplayer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.VeltaVia.sonaplayer.AlbumListActivity.AlbumListActivity;
import com.VeltaVia.sonaplayer.ArtistListActivity.ArtistListActivity;
import com.VeltaVia.sonaplayer.FolderListActivity.FolderListActivity;
import com.VeltaVia.sonaplayer.QueueListActivity.QueueListActivity;
import com.VeltaVia.sonaplayer.RecentlyAddedActivity.RecentListActivity;
import com.VeltaVia.sonaplayer.videolist.VideoListActivity;
import com.cleveroad.androidmanimation.LoadingAnimationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.sdsmdg.harjot.crollerTest.OnCrollerChangeListener;
import com.techno.fx.video.media.player.ad.R;
import java.util.Objects;

/**
 * The main player screen. The audio effects, the equalizer names and several flags are held in
 * static fields, so they are shared across activity instances.
 */
@SuppressLint({"SetTextI18n", "ApplySharedPref", "ClickableViewAccessibility", "InflateParams"})
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        Visualizer.OnDataCaptureListener, ActionDialog.ActionListener, PlaybackUtils.PlaybackListener,
        ChildrenLoader.ChildrenListener {

    static int screenDensityDpi;
    static String[] equalizerNames;
    static short equalizerPreset;
    static AudioManager audioManager;

    private static int masterVolume = 0;
    private static int lastTabIndex = 0;

    static int equalizerIndex = 0;
    static boolean isActivityAlive = false;
    static boolean autoHideVolume = false;


    public static boolean autoPlay = true;

    static Equalizer equalizer = null;

    private static BassBoost bassBoost = null;
    private static Virtualizer virtualizer = null;
    private static LoudnessEnhancer loudnessEnhancer = null;
    private static boolean effectsEnabled = false;

    private static int transitionType = 6;

    ConstraintLayout controlsLayout2;
    private ViewPager viewPager = null;

    private SharedPreferences prefs;
    LinearLayout equalizerPanel;
    private TextSwitcher volumeLabelSwitcher;
    private String[] volumeLabels;
    private TextSwitcher titleSwitcher, albumSwitcher2, artistSwitcher;
    private CustomVideoView videoView;
    private SeekBar volumeSeekBar;
    private Button actionButton;
    private Handler seekHandler;
    private Handler infoHandler;
    private Handler mainHandler;
    private Handler sleepHandler;
    private Handler albumHandler;
    private Handler dismissHandler;
    private Handler artHandler;
    private Handler equalizerHandler;
    private Handler fadeHandler;
    private Croller circularSlider;
    private Croller bassCroller;
    private LoadingAnimationView loadingView;
    Animation fadeInAnimation2;
    Animation fadeOutAnimation2;

    private ServiceResultReceiver resultReceiver;

    private MediaControllerCompat mediaController = null;
    private String[] currentLabels;
    private boolean controlsVisible;

    Runnable seekUpdater;
    Runnable loadRunnable;
    Runnable infoRunnable;
    Runnable hideRunnable;
    Runnable dismissRunnable;
    final Runnable fadeRunnable;
    Runnable albumArtTask;
    Runnable equalizerRunnable;
    Runnable autoVolumeRunnable;

    public void enableBassBoost(int paramint1, int paramint2) {
        // Any previous instance is released first so that only one BassBoost is ever held. If
        // construction fails, the exception is logged and the field stays null.
        releaseBassBoost();
        try {
            // Priority 1000 is passed with the audio session id in paramint1.
            MainActivity.bassBoost = new BassBoost(1000, paramint1);
            // The cast keeps only the low 16 bits, so inputs above 32767 can wrap negative. For
            // example, 40000 becomes -25536, which the branch below turns into strength 0.
            short strength = (short) paramint2;
            if (strength > 0) {
                setBassBoostStrength(strength);
            } else {
                setBassBoostStrength((short) 0);
            }
            MainActivity.bassBoost.setEnabled(true);
            return;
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

    public void enableLoudnessEnhancer(int paramint1, int paramint2) {
        // Releasing first means a failed construction leaves loudnessEnhancer null rather than
        // pointing at the old instance.
        releaseLoudnessEnhancer();
        try {
            MainActivity.loudnessEnhancer = new LoudnessEnhancer(paramint1);
            // A negative gain is clamped to 0.
            setLoudnessGain(Math.max(paramint2, 0));
            MainActivity.loudnessEnhancer.setEnabled(true);
            return;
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
    protected void attachBaseContext(Context paramContext) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(paramContext));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent paramKeyEvent) {
        final int keyCode = paramKeyEvent.getKeyCode();
        final int action = paramKeyEvent.getAction();
        Log.d("VolumeKeyPressed", "dispatchKeyEvent:Main: ");
        if (equalizerNames == null) return super.dispatchKeyEvent(paramKeyEvent);
        // Volume and headset keys are handled here only after enableEqualizer has filled
        // equalizerNames. Until then every key goes to the default handling. Codes 24, 25 and 79
        // are KEYCODE_VOLUME_UP, KEYCODE_VOLUME_DOWN and KEYCODE_HEADSETHOOK.
        if (keyCode != 24 && keyCode != 25 && keyCode != 79) {
            Log.d("VolumeKeyPressed", "dispatchKeyEvent:CaseDefault: ");
            return super.dispatchKeyEvent(paramKeyEvent);
        }
        // Only ACTION_DOWN (0) is handled. The matching key-up events fall through to the default
        // handling at the end.
        if (keyCode == 24 && action == 0) {
            if (videoView == null) {
                Log.d("VolumeKeyPressed", "dispatchKeyEvent:Case1: ");
                if (controlsVisible) {
                    slideDown(controlsLayout2);
                    controlsVisible = false;
                }
                if (!isActivityAlive) {
                    clearVisualizer(lastTabIndex);
                    showEqualizerPager(1);
                    slideUp(this.equalizerPanel);
                    isActivityAlive = true;
                } else
                    viewPager.setCurrentItem(1);
                autoHideVolume = true;
                // Stream 3 is STREAM_MUSIC. The knob is moved one step only below the maximum, and
                // its onProgressChanged listener then applies the new volume to the stream.
                if (audioManager.getStreamVolume(3) < audioManager.getStreamMaxVolume(3))
                    bassCroller.setProgress(audioManager.getStreamVolume(3) + 1);
                // Removing the pending callback before posting it again means repeated presses
                // keep restarting the 2-second auto-hide timer.
                mainHandler.removeCallbacks(autoVolumeRunnable);
                mainHandler.postDelayed(autoVolumeRunnable, 2000);
            } else {
                volumeSeekBar.setAlpha(1f);
                fadeHandler.postDelayed(fadeRunnable, 2000);
                if (audioManager.getStreamVolume(3) < audioManager.getStreamMaxVolume(3)) {
                    Log.d("InvokingVolSeekkbar", "dispatchKeyEvent: ");
                    volumeSeekBar.setProgress(audioManager.getStreamVolume(3) + 1);
                }
            }
            // Returning true consumes the key, so the system does not also change the volume.
            return true;
        } else if (keyCode == 25 && action == 0) {
            Log.d("VolumeKeyPressed", "dispatchKeyEvent:Case2: ");
            if (videoView == null) {
                if (controlsVisible) {
                    slideDown(controlsLayout2);
                    controlsLayout2.setVisibility(View.GONE);
                    controlsVisible = false;
                }
                if (!isActivityAlive) {
                    clearVisualizer(lastTabIndex);
                    showEqualizerPager(1);
                    slideUp(this.equalizerPanel);
                    isActivityAlive = true;
                } else
                    viewPager.setCurrentItem(1);
                autoHideVolume = true;
                mainHandler.removeCallbacks(autoVolumeRunnable);
                mainHandler.postDelayed(autoVolumeRunnable, 2000);
                prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                // The guard keeps the knob from being asked to go below its minimum.
                if (bassCroller.getProgress() > bassCroller.getMin())
                    bassCroller.setProgress(audioManager.getStreamVolume(3) - 1);
            } else {
                volumeSeekBar.setAlpha(1f);
                fadeHandler.postDelayed(fadeRunnable, 2000);
                if (volumeSeekBar.getProgress() > 0)
                    volumeSeekBar.setProgress(audioManager.getStreamVolume(3) - 1);
            }
            return true;
        } else if (keyCode == 79 && action == 0) {
            Log.d("HEADSETHOOK", "dispatchKeyEvent:Invoked ");
            // With autoPlay on, the headset button is left to the default dispatch; otherwise it
            // toggles playback here.
            if (!autoPlay) {
                togglePlayPause();
                return true;
            } else
                return super.dispatchKeyEvent(paramKeyEvent);

        }
        Log.d("VolumeKeyPressed", "dispatchKeyEvent:CaseDefault: ");
        return super.dispatchKeyEvent(paramKeyEvent);
    }

    public void enableVirtualizer(int paramInt, short paramShort) {
        releaseVirtualizer();
        try {
            virtualizer = new Virtualizer(1000, paramInt);
            // Zero and negative strengths are both applied as 0.
            if (paramShort > 0) {
                setVirtualizerStrength(paramShort);
            } else {
                setVirtualizerStrength((short) 0);
            }
            virtualizer.setEnabled(true);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }


    // Unlike the other effect setters, this one has no try block, so a failing Equalizer
    // constructor or preset call is thrown to the caller. paramInt1 is the preset index and
    // paramInt2 is the audio session.
    public void enableEqualizer(int paramInt1, int paramInt2) {
        releaseEqualizer();
        equalizer = new Equalizer(1000, paramInt2);
        equalizerPreset = equalizer.getNumberOfPresets();
        short num = equalizer.getBandLevelRange()[1];
        // The preset names are rebuilt on every call. This array becoming non-null is what enables
        // key handling in dispatchKeyEvent.
        equalizerNames = new String[equalizerPreset];
        for (short s = 0; s < equalizerPreset; s = (short) (s + 1)) {
            equalizerNames[s] = equalizer.getPresetName(s);
            Log.d("Equalizers", "Names: " + equalizerNames[s]);
        }
        // paramInt1 must be below the number of presets read above.
        equalizer.usePreset((short) paramInt1);
        Log.d("EqualizerSet", "EqualizerIndex: " + paramInt1 + " AudioId:" + paramInt2);
        equalizer.setEnabled(true);
        equalizerIndex = paramInt1;
        Log.d("Trable lavel ", "UpperLimit: " + equalizer.getBandLevelRange()[1]);
        Log.d("Trable lavel ", "LowerLimit: " + equalizer.getBandLevelRange()[0]);
    }


    public void initEqListener(View paramView) {
        screenDensityDpi = getResources().getDisplayMetrics().densityDpi;
        LinearLayout linearLayout2 = paramView.findViewById(R.id.volume_view);
        bassCroller = paramView.findViewById(R.id.volume_knob);
        Croller croller = paramView.findViewById(R.id.loud_knob);
        prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
        bassCroller.setProgress(audioManager.getStreamVolume(3));
        // The stored LoudValue is ten times the knob position. For example, 50 gives knob position
        // 5, and the listener below multiplies by 10 again when sending.
        croller.setProgress(prefs.getInt("LoudValue", 50) / 10);

        // Knob size and stroke width depend on the screen density
        if (screenDensityDpi <= 320) {
            bassCroller.setProgressRadius(95);
            croller.setProgressRadius(95);
        } else if (screenDensityDpi <= 420) {
            bassCroller.setProgressRadius(123);
            bassCroller.setProgressPrimaryStrokeWidth(10);
            croller.setProgressRadius(123);
            croller.setProgressPrimaryStrokeWidth(10);
        } else if (screenDensityDpi <= 440) {
            bassCroller.setProgressRadius(130);
            bassCroller.setProgressPrimaryStrokeWidth(12);
            croller.setProgressRadius(130);
            croller.setProgressPrimaryStrokeWidth(12);
        } else if (screenDensityDpi <= 480) {
            bassCroller.setProgressRadius(141);
            bassCroller.setProgressPrimaryStrokeWidth(10);
            croller.setProgressRadius(141);
            croller.setProgressPrimaryStrokeWidth(10);
        } else if (screenDensityDpi <= 560) {
            bassCroller.setProgressRadius(164);
            bassCroller.setProgressPrimaryStrokeWidth(12);
            croller.setProgressRadius(164);
            croller.setProgressPrimaryStrokeWidth(12);
        } else if (screenDensityDpi <= 640) {
            bassCroller.setProgressRadius(195);
            bassCroller.setProgressPrimaryStrokeWidth(13);
            croller.setProgressRadius(195);
            croller.setProgressPrimaryStrokeWidth(13);
        } else {
            Toast.makeText(getApplicationContext(), "Thrown Screen Density is: " + screenDensityDpi, Toast.LENGTH_LONG).show();
        }

        // The progress is set again after setMax so that the knob matches the stream's real range.
        // That range is 0 up to getStreamMaxVolume(STREAM_MUSIC).
        bassCroller.setMax(audioManager.getStreamMaxVolume(3));
        bassCroller.setProgress(audioManager.getStreamVolume(3));

        bassCroller.setOnCrollerChangeListener(new OnCrollerChangeListener() {

            @Override
            public void onStartTrackingTouch(Croller paramCroller) {
                albumHandler.removeCallbacks(hideRunnable);
                if (autoHideVolume) {
                    mainHandler.removeCallbacks(autoVolumeRunnable);
                    mainHandler.postDelayed(autoVolumeRunnable, 2000);
                    Log.d("volumeTouchStart", "autoVolumeInvoked: " + autoHideVolume);
                }
                volumeLabelSwitcher.setText(currentLabels[0]);
                artistSwitcher.setText(volumeLabels[0]);
            }

            @Override
            public void onStopTrackingTouch(Croller paramCroller) {
                // The value is read back from the stream rather than the knob, then written
                // synchronously with commit().
                masterVolume = audioManager.getStreamVolume(3);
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
            public void onProgressChanged(Croller paramCroller, int paramInt) {
                albumHandler.removeCallbacks(hideRunnable);
                // Flag 0 changes the volume without showing the system volume UI.
                audioManager.setStreamVolume(3, paramInt, 0);
                // Integer division rounds down. For example, 7 out of a maximum of 15 gives "46%".
                volumeLabels[0] = paramInt * 100 / audioManager.getStreamMaxVolume(3) + "%";
                volumeLabelSwitcher.setCurrentText(currentLabels[0]);
                artistSwitcher.setCurrentText(volumeLabels[0]);
                prefs = MainActivity.this.getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // This is committed synchronously on every progress step, not only when the drag
                // ends.
                editor.putInt("PlayVol", paramInt);
                editor.commit();
                Log.d("volKnob", "onProgressChanged:PlayVol: " + paramInt);
            }
        });

        croller.setOnCrollerChangeListener(new OnCrollerChangeListener() {
            @Override
            public void onStartTrackingTouch(Croller paramCroller) {
                albumHandler.removeCallbacks(hideRunnable);
                if (autoHideVolume) {
                    mainHandler.removeCallbacks(autoVolumeRunnable);
                    mainHandler.postDelayed(autoVolumeRunnable, 2000);
                }
                volumeLabelSwitcher.setText(currentLabels[4]);
                artistSwitcher.setText(volumeLabels[4]);
            }

            @Override
            public void onStopTrackingTouch(Croller paramCroller) {
                if (autoHideVolume) {
                    mainHandler.removeCallbacks(autoVolumeRunnable);
                    mainHandler.postDelayed(autoVolumeRunnable, 2000);
                }
            }

            @Override
            public void onProgressChanged(Croller paramCroller, int paramInt) {
                albumHandler.removeCallbacks(hideRunnable);
                // The receiver is bound to the current thread's looper. requireNonNull throws if
                // this runs on a thread without one.
                resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                Bundle bundle = new Bundle();
                // Knob position 5 is sent as LoudValue 50, matching the scale read in
                // initEqListener.
                bundle.putInt("LoudValue", paramInt * 10);
                mediaController.sendCommand("Loudness", bundle, resultReceiver);
                volumeLabels[4] = paramInt * 100 / 100 + "%";
                volumeLabelSwitcher.setCurrentText(currentLabels[4]);
                artistSwitcher.setCurrentText(volumeLabels[4]);
            }
        });

    }

    @Override
    public void selectFont(int fontIndex) {
        if (fontIndex == 0) {
            prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
            SharedPreferences.Editor editor2 = prefs.edit();
            editor2.putInt("fontIndex", fontIndex);
            editor2.putBoolean("systemFont", true);
            editor2.putBoolean("Random", false);
            editor2.commit();
            Snackbar snackbarFontSelect = Snackbar
                    .make(findViewById(R.id.snackbarLayout), "Font " + ApplicationContextProvider.fontNames[fontIndex] + " Selected", Snackbar.LENGTH_SHORT);
            SnackbarHelper.applyStyle(getApplicationContext(), snackbarFontSelect);
            snackbarFontSelect.show();
        } else if (fontIndex >= 11) {
            if (fontIndex == 11) {
                prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
                SharedPreferences.Editor editor11 = prefs.edit();
                editor11.putBoolean("Random", true);
                editor11.putBoolean("systemFont", false);
                editor11.commit();
                Snackbar snackbarFontSelect11 = Snackbar
                        .make(findViewById(R.id.snackbarLayout), "Fonts Random Selected", Snackbar.LENGTH_SHORT);
                SnackbarHelper.applyStyle(getApplicationContext(), snackbarFontSelect11);
                snackbarFontSelect11.show();
            }
        } else {
            prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
            SharedPreferences.Editor editor3 = prefs.edit();
            editor3.putInt("fontIndex", fontIndex);
            editor3.putBoolean("systemFont", false);
            editor3.putBoolean("Random", false);
            editor3.commit();
            Snackbar snackbarFontSelect3 = Snackbar
                    .make(findViewById(R.id.snackbarLayout), "Font " + ApplicationContextProvider.fontNames[fontIndex] + " Selected", Snackbar.LENGTH_SHORT);
            SnackbarHelper.applyStyle(getApplicationContext(), snackbarFontSelect3);
            snackbarFontSelect3.show();
        }
        showRestartDialog();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem paramMenuItem) {
        DrawerLayout drawerLayout;
        Intent intent;
        // Every list screen is opened with request code 1. Unmatched items only close the drawer.
        switch (paramMenuItem.getItemId()) {
            default:
                drawerLayout = findViewById(R.id.drawer_layout);
                // 8388611 is Gravity.START.
                drawerLayout.closeDrawer(8388611);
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
        drawerLayout.closeDrawer(8388611);
        return true;
    }

    // This clears every pending runnable on these handlers so none runs against a torn-down
    // screen.
    public void cancelPendingCallbacks() {
        sleepHandler.removeCallbacks(this.loadRunnable);
        seekHandler.removeCallbacks(this.seekUpdater);
        infoHandler.removeCallbacks(this.infoRunnable);
        albumHandler.removeCallbacks(this.hideRunnable);
        dismissHandler.removeCallbacks(this.dismissRunnable);
        equalizerHandler.removeCallbacks(this.equalizerRunnable);
        artHandler.removeCallbacks(albumArtTask);
    }

    @Override
    public void onTagSaveResult(String id, Bundle paramBundle) {


        // The "Updating..." snackbar is indefinite and is not dismissed in this method.
        Snackbar snackbarLoadMedia = Snackbar
                .make(findViewById(R.id.snackbarLayout), "Updating...", Snackbar.LENGTH_INDEFINITE);
        SnackbarHelper.applyStyle(getApplicationContext(), snackbarLoadMedia);
        snackbarLoadMedia.show();

        if (paramBundle != null) {
            updateTags(paramBundle);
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
            public void onClick(DialogInterface paramDialogInterface, int i) {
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
            public void onClick(DialogInterface paramDialogInterface, int i) {
                paramDialogInterface.cancel();
            }
        });
        Dialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        }
        dialog.show();
    }

}
