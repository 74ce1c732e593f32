package com.VeltaVia.sonaplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.cleveroad.androidmanimation.LoadingAnimationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.techno.fx.video.media.player.ad.R;
import com.theartofdev.edmodo.cropper.CropImage;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Screen that receives results from the queue, video, album-art, settings, SD-card and crop
 * screens and relays the changes to the playback service through mediaController. Many fields are
 * static, so their values persist across re-creations of the activity.
 */
@SuppressLint({"SetTextI18n", "ApplySharedPref", "ClickableViewAccessibility", "InflateParams"})
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, Visualizer.OnDataCaptureListener, ActionSheetDialog.ActionListener, InfoDialogFragment.PlaybackListener, ChildrenAdapter.ChildrenListener {

    // Candidate album-art paths. Case 3 indexes this list with the returned artIndex, so that
    // index must be within its bounds.
    public static ArrayList<String> albumArtPaths = new ArrayList<>();
    public static int savedVideoPosition = 0;
    public static boolean areEffectsEnabled = false;
    public static boolean isFirstStart = true;
    public static int currentPosition = 0;
    static Uri sdCardUri;
    // Mirrors the "powerFlag" preference. When true, exitReceiver is registered for
    // "killActivity"; when false, it is unregistered.
    private static boolean isHeartReceiverRegistered = true;
    private static boolean albumAutoHide = true;
    // Set while custom album art may be showing. The custom-art-off path in case 4 acts only while
    // this is true and clears it, so a repeated "off" result does nothing.
    private static boolean albumRefreshPending = false;
    private static boolean fadeInFadeOutEnabled = true;
    private static boolean artPending = false;
    private static int brightness = -1;
    private static Bitmap albumArtBitmap;
    // pendingBundle, pendingExtras, pendingData, pendingTitle and pendingSubtitle hold the
    // info-dialog arguments, so the dialog can be rebuilt after the crop screen returns.
    private static Bundle pendingBundle;
    private static Bundle pendingExtras;
    private static Bundle pendingData;
    private static String pendingTitle;
    private static String pendingSubtitle;
    private static boolean isShuffleEnabled;
    private static int artIndex;
    private static int backgroundFlag;
    private MediaControllerCompat mediaController = null;
    String[] requiredPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };
    // Tracks whether queue mode was last switched on here. Case 1 sends "QueueToggle" only when
    // the returned state differs from this flag, so a result that repeats the current state sends
    // nothing.
    private boolean isDialogShown;
    private boolean isMuted;
    private CustomVideoView videoView;
    private boolean abRepeatSet;
    private boolean abEnabled;
    private ImageView albumArtView;
    private LoadingAnimationView loadingView;
    // abStartPos and abEndPos are in the same units formatDuration receives. They are -1 when the
    // video screen did not return them.
    private int abStartPos;
    private int abEndPos;
    private TextView pointATime;
    private TextView pointBTime;
    private String[] labels;
    private SurfaceView surfaceView;
    ConstraintLayout rootLayout;
    private Handler albumHideHandler;
    private Handler artHandler;
    private TextSwitcher titleSwitcher;
    private TextSwitcher artistSwitcher;
    private ImageView albumArt;
    private ServiceResultReceiver resultReceiver;
    private SharedPreferences prefs;
    private final BroadcastReceiver exitReceiver;
    private InfoDialogFragment infoTagDialog;
    Animation fadeInAnimation2, fadeOutAnimation2;
    // Overwritten from the "enterAnim" preference, default 0, whenever the settings screen reports
    // a window-animation change.
    private static int transitionType = 6;
    private static int exitAnimIndex = 0;
    Runnable albumHider;
    Runnable albumArtTask;

    String currentAlbum;
    String currentGenre;

    // When true, an SD-card grant in case 5 only confirms with a toast. When false, the grant
    // reopens the delete confirmation.
    private static boolean confirmingDelete = false;

    // Dispatches on requestCode. Every case except 203 returns early unless resultCode is
    // RESULT_OK. The settings case falls into the SD-card case on purpose.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("OnactivityResult", "onActivityResult:Invoked ");
        // This check runs before the switch and ignores resultCode. It restarts the visualizer
        // whenever READ_EXTERNAL_STORAGE is granted after request 101.
        if (requestCode == 101 && androidx.core.content.ContextCompat.checkSelfPermission(this, requiredPermissions[0]) == PackageManager.PERMISSION_GRANTED) {
            startVisualizer();
        }
        switch (requestCode) {
            case 1: {
                if (resultCode != Activity.RESULT_OK) return;
                String mediaId = data.getStringExtra("mediaId");
                boolean isAdded = data.getBooleanExtra("queueStatus", false);
                // Queue on or off is applied before the early return below. A queue change
                // therefore takes effect even when the same track was picked again.
                if (isAdded && !isDialogShown) {
                    resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("QueueSwitch", true);
                    isDialogShown = true;
                    mediaController.sendCommand("QueueToggle", bundle, resultReceiver);
                    // labels[0] is the prefix for the position label. It switches between "Queue:"
                    // and "Track:" to match the mode just sent.
                    labels[0] = "Queue:";
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "Queue Enabled", Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(), snackbar);
                    snackbar.show();
                } else if (!isAdded && isDialogShown) {
                    resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("QueueSwitch", false);
                    isDialogShown = false;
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
                areEffectsEnabled = true;
                isMuted = true;
                savedVideoPosition = data.getIntExtra("seekPos", 0);
                // A missing "bright" extra falls back to the current value of currentPosition.
                brightness = data.getIntExtra("bright", currentPosition);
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
                String val = albumArtPaths.get(artIndex);
                Log.e("MainActivityArtIndex", "FromIntent: " + data.getIntExtra("artIndex", 0));
                albumArtBitmap = loadArtBitmap(true, val);
                albumArt.setImageBitmap(albumArtBitmap);
                albumArtView.setImageBitmap(albumArtBitmap);
                albumArt.startAnimation(fadeInAnimation2);
                artHandler.postDelayed(albumArtTask, 10000);
                return;
            }
            case 4: {
                if (resultCode != Activity.RESULT_OK) return;

                boolean flagChange = data.getBooleanExtra("vFlag", false);
                boolean hasAlbumArtChanged = data.getBooleanExtra("albumFlag", false);
                boolean hasCrossOverChanged = data.getBooleanExtra("crossFlag", false);
                boolean hasFadeInChanged = data.getBooleanExtra("fadingFlag", false);
                boolean hasRescanAudioCalled = data.getBooleanExtra("audioReject", false);
                boolean hasAutoResumeChanged = data.getBooleanExtra("autoResumeFlag", false);
                boolean hasCrossFadeTimeChanged = data.getBooleanExtra("crossTimeFlag", false);
                boolean hasManualTimeChanged = data.getBooleanExtra("manualCrossFlag", false);
                boolean hasFadeInTimeChanged = data.getBooleanExtra("fadeTimeFlag", false);
                boolean hasWakeLockChanged = data.getBooleanExtra("powerFlag", false);
                boolean hasPlayerWakeLockChanged = data.getBooleanExtra("playerWakeFlag", false);
                boolean hasScreenOnChanged = data.getBooleanExtra("screenOnFlag", false);
                boolean hasAlterEqChanged = data.getBooleanExtra("AlterEqFlag", false);
                boolean hasWindowChanged = data.getBooleanExtra("WindowAnim", false);

                // When a media rescan is also requested, only the branch at 338 runs. This means
                // "nextSong" is sent once, not twice.
                if (flagChange && !hasRescanAudioCalled) {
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

                    boolean flag = data.getBooleanExtra("customAlbum", false);

                    if (flag) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout), "Refreshing AlbumArt...", Snackbar.LENGTH_SHORT);
                        SnackbarHelper.style(getApplicationContext(), snackbar);
                        snackbar.show();

                        // Clear the current custom art right away; the "scanAlbums" command
                        // follows 1500 ms later.
                        if (albumRefreshPending) {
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
                        if (albumRefreshPending) {
                            new Handler(Objects.requireNonNull(Looper.myLooper())).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("AlbumRefresh", "runOnActivityResult: AlbumRefreshHandlerInvoked");
                                    albumRefreshPending = false;
                                    resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                                    mediaController.sendCommand("clearAlbums", null, resultReceiver);
                                    artHandler.removeCallbacks(albumArtTask);
                                    fadeInAnimation2 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_in_default);
                                    fadeOutAnimation2 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_out_default);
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
                                            albumArt.startAnimation(fadeInAnimation2);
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
                if (hasWakeLockChanged) {

                    // The power-saver state is read from preferences, not from the returned
                    // intent. The "PowerSaver" command carries an empty bundle.
                    isHeartReceiverRegistered = prefs.getBoolean("powerFlag", true);
                    resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                    Bundle data3 = new Bundle();
                    mediaController.sendCommand("PowerSaver", data3, resultReceiver);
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
                    Bundle data2 = new Bundle();
                    data2.putBoolean("playerWakeLock", data.getBooleanExtra("playerWakeLock", false));
                    mediaController.sendCommand("WakeLock", data2, resultReceiver);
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
                    Bundle data2 = new Bundle();
                    data2.putBoolean("alterEqMode", data.getBooleanExtra("alterEqMode", false));
                    mediaController.sendCommand("AlterEqMode", data2, resultReceiver);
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
            case 5: {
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
                            showDeleteConfirm(currentAlbum, currentGenre);
                        }
                    }
                }
                return;
            }
            case 203: {
                // The crop result is handled only when it succeeded and carries data; otherwise
                // nothing is shown again.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        // The previous info dialog is closed, then rebuilt from the saved pending
                        // arguments together with the cropped bitmap.
                        Bitmap bitmap = decodeUriAsBitmap(CropImage.getActivityResult(data).getUri());
                        infoTagDialog.dismiss();
                        showInfoTagDialog(getApplicationContext(), pendingBundle, pendingTitle, isShuffleEnabled, false, pendingSubtitle, pendingExtras, true, bitmap, pendingData);
                    } catch (Throwable e) {
                        // On any failure, the same dialog is still reopened with a null bitmap, so
                        // the pending edit is not lost.
                        ToastUtil.show(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT);
                        showInfoTagDialog(getApplicationContext(), pendingBundle, pendingTitle, isShuffleEnabled, false, pendingSubtitle, pendingExtras, true, null, pendingData);
                    }
                }
                return;
            }
        }
    }
}
