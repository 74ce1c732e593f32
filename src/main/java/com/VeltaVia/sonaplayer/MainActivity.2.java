package com.VeltaVia.sonaplayer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;
import com.VeltaVia.sonaplayer.QueueListActivity.QueueListActivity;
import com.google.android.material.navigation.NavigationView;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;

import me.kaelaela.verticalviewpager.VerticalViewPager;

@SuppressLint({"SetTextI18n", "ApplySharedPref", "ClickableViewAccessibility", "InflateParams"})
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, Visualizer.OnDataCaptureListener, FontChooserFragment.ActionListener, InfoDialogFragment.PlaybackListener, PlaybackQueue.ChildrenListener{

    private static VerticalViewPager mainPager;
    private static VerticalViewPager albumPager;
    public static ArrayList<String> albumArtPaths = new ArrayList<>();
    private static boolean albumRefreshPending = false;
    static boolean isActivityAlive = false;
    static boolean videoSwitchPending = false;
    private static boolean effectsEnabled = false;
    public static boolean isShuffleMode = false;
    public static boolean areEffectsEnabled = false;
    public static boolean autoPlay = true;
    private MediaControllerCompat mediaController = null;
    private ViewPager viewPager = null;
    static AudioManager audioManager;
    private Boolean hasStoragePermission =false;
    private Boolean hasPhonePermission = false;
    private Boolean hasAudioPermission = false;
    private static int transitionType=6;
    private SeekBar seekBar;
    private SeekBar volumeSeekBar;
    private SeekBar bassSeekBar;
    private TextSwitcher titleSwitcher;
    private TextSwitcher infoLabelSwitcher;
    private TextSwitcher albumSwitcher;
    private TextSwitcher bitValueSwitcher;
    private TextSwitcher volumeLabelSwitcher;
    private TextSwitcher albumSwitcher2;
    private TextSwitcher trackSwitcher;
    private TextSwitcher artistSwitcher;
    // Every handler is bound to the looper of the thread that constructs the activity.
    // requireNonNull makes construction fail at once if that thread has none. Because of this, all
    // runnables here run on that thread and may touch views directly.
    private Handler seekHandler = new Handler((Looper) Objects.requireNonNull(Looper.myLooper()));
    private Handler infoHandler = new Handler((Looper) Objects.requireNonNull(Looper.myLooper()));
    private Handler dismissHandler = new Handler((Looper) Objects.requireNonNull(Looper.myLooper()));
    private Handler equalizerHandler = new Handler((Looper) Objects.requireNonNull(Looper.myLooper()));
    private Handler sleepHandler = new Handler((Looper) Objects.requireNonNull(Looper.myLooper()));
    private Handler mainHandler = new Handler((Looper) Objects.requireNonNull(Looper.myLooper()));
    private Handler albumHideHandler = new Handler((Looper) Objects.requireNonNull(Looper.myLooper()));
    private Handler albumHandler = new Handler((Looper) Objects.requireNonNull(Looper.myLooper()));
    private Handler idleHandler = new Handler((Looper) Objects.requireNonNull(Looper.myLooper()));
    private Handler artHandler = new Handler((Looper) Objects.requireNonNull(Looper.myLooper()));
    private Handler updateHandler = new Handler((Looper) Objects.requireNonNull(Looper.myLooper()));
    private int maxVolume = 8;
    private boolean autoPlayEnabled = true;
    private boolean isFullScreen = false;
    private boolean isSearching = true;
    private int repeatMode = 2;
    private boolean abEnabled = false;
    private boolean abRepeatSet = false;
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
    private int sortIndex = labels.length;
    private int trackIndex = -1;
    private int currentVolume=0;
    private int metaIndex = -1;
    int albumCount = albumDefaults.length;
    int effectCount = volumeLabels.length;
    private int albumIndex = -1;
    private int effectIndex = -1;
    private boolean controlsVisible = false;
    ConstraintLayout controlsLayout2 = null;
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
    private Handler fadeHandler = new Handler((Looper) Objects.requireNonNull(Looper.myLooper()));
    Animation fadeInAnimation2;
    Animation fadeOutAnimation2;
    AlertDialog.Builder alertDialogListener = null;
    AlertDialog alertDialog = null;
    private boolean isDialogShown=false;
    private ImageButton nextPageButton;
    private ImageButton bottomPanelButton;
    private TextView albumText;
    private  ImageView albumArt;
    private  CustomVideoView videoView;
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
                    if (albumText.getVisibility()==View.VISIBLE) albumText.setText(formatDuration(videoView.getCurrentPosition()));
                }else if(mediaController!=null && mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                    if (abRepeatSet) {
                        if ((int) mediaController.getPlaybackState().getPosition() >= abEndPos)
                            mediaController.getTransportControls().seekTo(abStartPos);
                    }
                    if (albumText.getVisibility()==View.VISIBLE) albumText.setText(formatDuration((int) mediaController.getPlaybackState().getPosition()));
                    seekBar.setProgress((int) mediaController.getPlaybackState().getPosition());
                }
                // The repost sits inside the try, so a thrown error ends the once-per-second loop
                // until something posts it again.
                seekHandler.postDelayed(this, 1000);
            }catch (Throwable error){Log.e("ExceptionRaised", "run:UpdateSeekbar "+error);}
        }
    };

    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            sleepHandler.removeCallbacksAndMessages(null);
            // Every 1000 ms tick replaces the shared resultReceiver field with a new receiver.
            resultReceiver = new ServiceResultReceiver(new Handler((Looper) Objects.requireNonNull(Looper.myLooper())));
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
            infoLabelSwitcher.setText(albumLabels[albumIndex]);
            titleSwitcher.setText(albumDefaults[albumIndex]);
            infoHandler.postDelayed(this, 4000);
            equalizerHandler.postDelayed(equalizerRunnable,3000);
            albumHandler.postDelayed(hideRunnable,2000);
            dismissHandler.postDelayed(dismissRunnable,1000);
        }
    };
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            albumHandler.removeCallbacksAndMessages(null);
            ++effectIndex;
            // effectCount comes from volumeLabels (10 entries), so currentLabels needs at least as
            // many entries.
            if (effectIndex==effectCount){ effectIndex=0;}
            volumeLabelSwitcher.setText(volumeLabels[effectIndex]);
            albumSwitcher2.setText(currentLabels[effectIndex]);
        }
    };
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissHandler.removeCallbacksAndMessages(null);
            ++trackIndex;
            // sortIndex is labels.length (3); counts is indexed in step with labels.
            if (trackIndex==sortIndex){ trackIndex=0;}
            trackSwitcher.setText(labels[trackIndex]);
            artistSwitcher.setText(counts[trackIndex]);
        }
    };
    final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            fadeHandler.removeCallbacksAndMessages(null);
            // The seek bars are dimmed to 10% alpha, not hidden, so they stay in place and still
            // accept touches.
            volumeSeekBar.setAlpha(0.1f);
            bassSeekBar.setAlpha(0.1f);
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
                fadeInAnimation2.cancel();
                fadeOutAnimation2.cancel();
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
            if (albumRefreshPending && albumArtPaths.size()!=0){
                if (albumArt!=null && albumArt.getVisibility()==View.VISIBLE && areEffectsEnabled){
                    changeAlbumArt();
                    fadeOutAnimation2.cancel();
                    albumArt.startAnimation(fadeInAnimation2);
                    artHandler.postDelayed(albumArtTask,10000);
                }
            }
        }
    };
    Bitmap albumBitmap = null;
    // This runnable never reposts itself. It advances only when infoRunnable posts it, 3000 ms
    // after each 4000 ms tick, and the same holds for hideRunnable and dismissRunnable.
    Runnable equalizerRunnable = new Runnable() {
        @Override
        public void run() {
            equalizerHandler.removeCallbacksAndMessages(null);
            try {
                if(isShuffleMode){
                    ++metaIndex;
                    // metaIndex is shared by the 7-entry video list and the 5-entry audio list.
                    // After a mode switch it can already be past the shorter list, so the == wrap
                    // misses. The out-of-range access then lands in the catch, which resets
                    // metaIndex to -1 so the next tick starts again at 0.
                    if (metaIndex==bitrateCountVideo){ metaIndex=0;}
                    albumSwitcher.setText(bitrateLabelsVideo[metaIndex]);
                    bitValueSwitcher.setText(bitValuesVideo[metaIndex]);
                }else {
                    ++metaIndex;
                    if (metaIndex==audioLabelCount){ metaIndex=0;}
                    albumSwitcher.setText(audioLabels[metaIndex]);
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
            // The isActivityAlive guard makes this one-shot: it is cleared right after the pagers
            // lose their adapters, so a second run does nothing.
            if (isActivityAlive){
              slideDown(equalizerPanel);
                albumPager.setAdapter(null);
                mainPager.setAdapter(null);
                viewPager.setAdapter(null);
                isActivityAlive = false;
                if (isShuffleMode){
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
                bottomPanelButton.clearAnimation();
                bottomPanelButton.setVisibility(View.GONE);

            }
        }
    };
    // Raises the music stream volume one step at a time up to maxVolume
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            // This local shadows the field. Each pass raises the volume by one and reposts after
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
                updateHandler.postDelayed(this, 50);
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
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // These flags are independent and default to false. One intent can open the queue
            // list, send the toggle and skip, in that order.
            boolean queuePos = intent.getBooleanExtra("QueueSwitch",false);
            boolean queueActivity = intent.getBooleanExtra("StartActivity",false);
            boolean startQueue = intent.getBooleanExtra("StartQueue",false);
            boolean skip = intent.getBooleanExtra("SkipNext",false);

            if (queueActivity){
                Intent intent2 = new Intent(MainActivity.this, QueueListActivity.class);
                MainActivity.this.startActivityForResult(intent2,1);
                ActivityHelper.applyTheme(MainActivity.this,transitionType);
            }
            if(startQueue){
                resultReceiver = new ServiceResultReceiver(new Handler((Looper) Objects.requireNonNull(Looper.myLooper())));
                Bundle bundledData = new Bundle();
                bundledData.putBoolean("QueueSwitch",queuePos);
                // isDialogShown follows QueueSwitch and chooses the first rotating label. Posting
                // infoRunnable with zero delay restarts the rotation at once, and its first line
                // drops any pending tick.
                isDialogShown=queuePos;
                mediaController.sendCommand("QueueToggle",bundledData,resultReceiver);
                infoHandler.postDelayed(infoRunnable,0);
                if (isDialogShown)labels[0]="Queue:";
                else labels[0]="Track:";
            }
            if (skip)mediaController.getTransportControls().skipToNext();

        }
    };
    private final BroadcastReceiver headsetReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resultReceiver = new ServiceResultReceiver(new Handler((Looper) Objects.requireNonNull(Looper.myLooper())));
            mediaController.sendCommand("scanMedia",null,resultReceiver);
            Log.d("RefreshBroadcast", "onReceive:Invoked ");
        }
    };
    private final  BroadcastReceiver networkReceiver = new  BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bitmap bitmap = null;
            Bundle Extras1 = intent.getBundleExtra("BUNDLE");
            // Tags are applied only when a BUNDLE extra exists and its SONGPATH matches the value
            // the controller gives for that key. In every case the rescan below still runs.
            if (Extras1!=null  && mediaController.getMetadata().getString("SONGPATH").equals(Extras1.getString("SONGPATH"))){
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
                    Extras1.putParcelable("IMAGE",bitmap);
                    Log.d("BitmapReceivedSuccess", "onReceive: ");
                }else Log.d("NullBitmapReceived", "onReceive: ");
                updateTags(Extras1);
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
            resultReceiver = new ServiceResultReceiver(new Handler((Looper) Objects.requireNonNull(Looper.myLooper())));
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
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

}
