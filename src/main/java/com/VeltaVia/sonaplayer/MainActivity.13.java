package com.VeltaVia.sonaplayer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.VeltaVia.sonaplayer.Haptics2.FftDataBuffer;
import com.VeltaVia.sonaplayer.Haptics2.WaveDataBuffer;
import com.VeltaVia.sonaplayer.Haptics2.sink.AudioDataSink;
import com.VeltaVia.sonaplayer.MediaListActivity.MediaListActivity;
import com.VeltaVia.sonaplayer.PreferenceActivity.PreferenceActivity;
import com.cleveroad.androidmanimation.LoadingAnimationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.techno.fx.video.media.player.ad.R;
import java.util.Objects;

/**
 * The static fields outlive a single instance and stay set across activity recreation within the
 * process. Because of that, onDestroy resets several of them explicitly.
 */
@SuppressLint({"SetTextI18n", "ApplySharedPref", "ClickableViewAccessibility","InflateParams"})
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, Visualizer.OnDataCaptureListener, MediaActions.ActionListener, PlaybackEvents.PlaybackListener, PlaybackQueue.ChildrenListener {

    private SeekBar seekBar;

    private boolean autoPlayEnabled;
    private boolean controlsVisible = false;
    private boolean isLocked = false;
    private boolean isMuted;
    private LoadingAnimationView loadingView;
    private AudioDataSink audioDataSink;

    static boolean isActivityAlive = false;
    private boolean connected;
    private static boolean isFirstLaunch = true;
    private static boolean isHeartReceiverRegistered = true;
    private static int lastTabIndex = 0;
    private static boolean albumRefreshPending = false;

    public static boolean isShuffleMode = false;

    private static boolean isPlaying = false;
    private static boolean autoPlayFlag = false;
    public static int savedVideoPosition = 0;
    public static boolean areEffectsEnabled = false;

    private static int crossfadeDuration = 0;

    public static boolean autoPlay = true;

    private static BassBoost bassBoost = null;
    private static Virtualizer virtualizer = null;
    private static LoudnessEnhancer loudnessEnhancer = null;

    private PlaybackController playbackController;
    private ImageView albumArt;
    private ServiceResultReceiver resultReceiver;
    private TextSwitcher titleSwitcher;
    private TextSwitcher subtitleSwitcher;
    Animation fadeInAnimation2;
    Animation fadeOutAnimation2;

    private Croller bassCroller;
    private Croller circularSlider;

    private CustomVideoView videoView;
    private SharedPreferences prefs;

    private static boolean effectsEnabled = false;

    private static boolean confirmingDelete = false;
    private static int transitionType = 6;
    private static int exitAnimIndex = 0;
    private MediaControllerCompat mediaController = null;
    private static boolean artPending = false;

    // The order matters: index 0 is the storage permission checked before starting the visualizer,
    // and the rationale check reads indexes 0..3.
    String[] requiredPermissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE,android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.MODIFY_AUDIO_SETTINGS};

    private boolean isRestored = false;
    boolean isLoading = false;

    private Handler seekHandler;
    private Handler artHandler;
    Runnable seekUpdater;
    Runnable albumArtTask;
    private final BroadcastReceiver exitReceiver;
    private final BroadcastReceiver headsetReceiver2;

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
        areEffectsEnabled = false;
        autoPlay = true;
        // This is set back to false in onResume and onPostResume.
        SonaHeartService.stopRequested = true;
        cancelPendingCallbacks();
        prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
        if (prefs.getBoolean("Random", true)) {
            // While "Random" is true (its default), the value cycles through 1..10 on each
            // destroy. For example, 3 becomes 4 and 10 wraps to 1. It is stored under "fontIndex".
            if (crossfadeDuration >= 10) {
                crossfadeDuration = 1;
            } else {
                crossfadeDuration++;
            }
            prefs = getSharedPreferences("com.VeltaVia.sonaplayer", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("fontIndex", crossfadeDuration);
            editor.commit();
        }
        controlsVisible = false;
        isActivityAlive = false;
        autoPlayEnabled = true;
        isFirstLaunch = true;
        isShuffleMode = false;
        playbackController.disconnect();
        try{
            // exitReceiver is unregistered only while the static flag says it is registered. If
            // the first call throws, the second unregister is skipped, and both failures are only
            // logged.
            if(isHeartReceiverRegistered)unregisterReceiver(exitReceiver);
            unregisterReceiver(headsetReceiver2);
        }
        catch(Throwable t){t.printStackTrace();}
        clearVisualizer(lastTabIndex);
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
               SnackbarHelper.applyStyle(getApplicationContext(),snackbar);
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
                    if(!isShuffleMode) {
                        // Visibility is sampled before toggleVisualizer() runs, so the check below
                        // sees the state from before the toggle.
                        boolean isHidden = (albumArt.getVisibility() != View.VISIBLE);
                        toggleVisualizer();
                        // hide the art if its hidden
                        if (isHidden) {
                            // The fades and any queued albumArtTask are stopped first, so nothing
                            // runs afterwards on the art that is being set to GONE.
                            fadeInAnimation2.cancel();
                            fadeOutAnimation2.cancel();
                            albumArt.clearAnimation();
                            artHandler.removeCallbacks(albumArtTask);
                            albumArt.setVisibility(View.GONE);
                        }
                    }
                    else{
                        Snackbar snackbar2 = Snackbar.make(findViewById(R.id.snackbarLayout), "Visualizer Unavailable!", Snackbar.LENGTH_SHORT);
                        SnackbarHelper.applyStyle(getApplicationContext(),snackbar2);
                        snackbar2.show();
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
                        SnackbarHelper.applyStyle(getApplicationContext(),snackbar2);
                        snackbar2.show();
                        expandStatusBar();
                    }
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        mediaController.sendCommand("oreoStyle",null, null);
                        snackbar2 = Snackbar.make(findViewById(R.id.snackbarLayout),"Colorized Style Set", Snackbar.LENGTH_SHORT);
                        SnackbarHelper.applyStyle(getApplicationContext(),snackbar2);
                        snackbar2.show();
                        expandStatusBar();
                    }
                    else if(Build.VERSION.SDK_INT == 24){
                        mediaController.sendCommand("oreoStyle",null, null);
                        snackbar2 = Snackbar.make(findViewById(R.id.snackbarLayout),"Native Style Set", Snackbar.LENGTH_SHORT);
                        SnackbarHelper.applyStyle(getApplicationContext(),snackbar2);
                        snackbar2.show();
                        expandStatusBar();
                    }
                    else {
                        snackbar2 = Snackbar.make(findViewById(R.id.snackbarLayout),"Not Supported!", Snackbar.LENGTH_SHORT);
                        SnackbarHelper.applyStyle(getApplicationContext(),snackbar2);
                        snackbar2.show();
                    }
                }
                else
                {
                    Snackbar snackbar2;
                    snackbar2 = Snackbar.make(findViewById(R.id.snackbarLayout),"Notification Unavailable!", Snackbar.LENGTH_SHORT);
                    SnackbarHelper.applyStyle(getApplicationContext(),snackbar2);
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
        areEffectsEnabled = false;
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
            if(isLocked)isPlaying = true;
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
        if (albumRefreshPending) {
            if(albumArt != null)albumArt.clearAnimation();
            fadeInAnimation2.cancel();
            fadeOutAnimation2.cancel();
            artHandler.removeCallbacks(albumArtTask);
        }
        // hide the search view
        if (autoPlayFlag) {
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
            startVisualizer();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch(requestCode)
        {
            case 100:
                // Every result must be granted for isLoading to become true, and the loop stops at
                // the first denial. An empty grantResults array, as for a cancelled request,
                // leaves isLoading at its previous value.
                for (int result:grantResults) {
                    if(result==PackageManager.PERMISSION_GRANTED) isLoading = true;
                    else {
                        isLoading = false;
                        break;
                    }
                }
                // The rationale dialog appears if any of the four permissions can show a
                // rationale. Its "Grant" button only dismisses the dialog.
                if(isLoading) startVisualizer();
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
        areEffectsEnabled = true;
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
        // The art task is posted immediately only when a refresh is pending, the activity is
        // connected and no art load is pending. Otherwise the pending mark is cleared.
        if (albumRefreshPending && connected && !artPending) artHandler.postDelayed(albumArtTask, 0);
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
            // crossfadeDuration is used as an index into fontNames, so every value it can hold (0
            // at start, then 1..10) must be a valid index.
            Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),"Font "+ApplicationContextProvider.fontNames[crossfadeDuration]+" Applied", Snackbar.LENGTH_SHORT);
            SnackbarHelper.applyStyle(getApplicationContext(),snackbar);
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
    public void onTrackCompleted() {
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
                } catch (IllegalStateException s) {
                    Log.e("BassBoosts", "Bassboost cannot get strength supported");
                } catch (UnsupportedOperationException u) {
                    Log.e("BassBoosts", "Bassboost library not loaded");
                } catch (RuntimeException ie) {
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
                } catch (IllegalStateException s) {
                    Log.e("Loud", "Loud cannot get gain supported");
                } catch (UnsupportedOperationException u) {
                    Log.e("Loud", "Loud library not loaded");
                } catch (RuntimeException ie) {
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
        Animation animation2 = AnimationUtils.loadAnimation(ApplicationContextProvider.getAppContext(),R.anim.bottom_up);
        ViewGroup viewGroup = (ViewGroup) view;
        viewGroup.startAnimation(animation2);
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
                } catch (IllegalStateException s) {
                    Log.e("Virtualizers", "Virtualizers cannot get strength supported");
                } catch (UnsupportedOperationException u) {
                    Log.e("Virtualizers", "Virtualizers library not loaded");
                } catch (RuntimeException ie) {
                    Log.e("Virtualizers", "Virtualizers effect not found");
                }
            }
        }
    }
}
