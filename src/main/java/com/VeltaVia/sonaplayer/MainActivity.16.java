package com.VeltaVia.sonaplayer;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.cleveroad.androidmanimation.LoadingAnimationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.techno.fx.video.media.player.ad.R;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

@SuppressLint({"SetTextI18n", "ApplySharedPref", "ClickableViewAccessibility", "InflateParams"})
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        Visualizer.OnDataCaptureListener, ActionEvents.ActionListener, PlaybackEvents.PlaybackListener,
        ChildrenEvents.ChildrenListener {
    static short equalizerPreset;
    static int equalizerIndex = 0;
    static short equalizerLevel = 1500;
    private static Animation fadeInAnimation;
    private static Animation fadeOutAnimation;
    private static Animation bounceOutAnimation;
    private static boolean albumAutoHide = true;
    private static boolean albumRefreshPending = false;
    public static boolean autoPlay = true;
    Animation fadeInAnimation2;
    Animation fadeOutAnimation2;
    private MediaControllerCompat mediaController = null;
    private MediaBrowserConnection playbackController;
    private SharedPreferences prefs;
    private ServiceResultReceiver resultReceiver;
    private TextInputLayout trackNumberLayout;
    private TextSwitcher artistSwitcher;
    private RelativeLayout currentStatusLayout;
    private Handler seekHandler, artHandler, sleepHandler, infoHandler;
    Runnable seekUpdater, loadRunnable, infoRunnable, albumArtTask;
    private static Animation queueInNextAnimation, queueOutNextAnimation, fadeInAnim, fadeOutAnim;

    private static PresetReverb presetReverb = null;
    private static boolean effectsEnabled = false;
    private LoadingAnimationView loadingView;
    private ImageButton shuffleButton, repeatButton, playPauseButton, prevButton, equalizerButton, nextButton2, playButton, playPauseButton2;
    private int albumIndex;
    private boolean isDialogShown;
    private TextSwitcher trackSwitcher, titleSwitcher, nextTitleSwitcher;
    private TextView durationText;
    private SeekBar seekBar;
    private ImageView albumArt;
    private Button actionButton;
    static String[] equalizerNames;

    private String[] labels, counts;
    private String[] albumDefaults, albumLabels;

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
                albumRefreshPending = prefs.getBoolean("customAlbum", false);
                mediaController = getMediaController();
                if (albumRefreshPending) {
                    fadeInAnimation2 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_in);
                    fadeOutAnimation2 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_out);
                } else {
                    fadeInAnimation2 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_in_default);
                    fadeOutAnimation2 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_out_default);
                }
                setAnimationListeners();
                mediaController.getTransportControls().prepare();
                mediaController.getTransportControls().play();
                // seekUpdater starts at once, and loadRunnable runs 1000 ms later.
                seekHandler.postDelayed(seekUpdater, 0);
                durationText.setVisibility(View.VISIBLE);
                sleepHandler.postDelayed(loadRunnable, 1000);
                // Controls are enabled only when the playlist is non-empty; otherwise they stay as
                // they were and a "No Media Found" snackbar is built.
                if (SonaHeartService.playlistSize > 0) {
                    shuffleButton.setEnabled(true);
                    repeatButton.setEnabled(true);
                    equalizerButton.setEnabled(true);
                    playButton.setEnabled(true);
                    playPauseButton.setEnabled(true);
                    playPauseButton2.setEnabled(true);
                    nextButton2.setEnabled(true);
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
                    prefs = getSharedPreferences("com.VeltaVia.sonaplayer", 0);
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
                    artistSwitcher.setCurrentText(counts[0]);
                    if (isDialogShown) {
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
                    artistSwitcher.setCurrentText(counts[2]);
                    prefs = getSharedPreferences("com.VeltaVia.sonaplayer", 0);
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
                    artistSwitcher.setCurrentText(counts[0]);
                    prefs = getSharedPreferences("com.VeltaVia.sonaplayer", 0);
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
                        equalizerPreset = resultData.getShort("Eqnum");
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
                        durationText.setText(formatDuration((int) resultData.getLong("sleepVal")));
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
                            PendingIntent pi = PendingIntent.getService(MainActivity.this, 0, intent, 0);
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
                        // loadRunnable is dropped.
                        durationText.setText("Running");
                        durationText.setVisibility(View.INVISIBLE);
                        sleepHandler.removeCallbacks(loadRunnable);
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
                    albumRefreshPending = prefs.getBoolean("customAlbum", false);
                    albumAutoHide = prefs.getBoolean("albumAutoHide", true);
                    Log.d("CustomAlbumValue", "onChoosePath:MainActivity :  " + albumRefreshPending);
                    if (albumRefreshPending) {
                        fadeInAnimation2 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_in);
                        fadeOutAnimation2 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_out);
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
                        fadeInAnimation2 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_in_default);
                        fadeOutAnimation2 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_out_default);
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
                    titleSwitcher.setInAnimation(fadeInAnimation);
                    titleSwitcher.setOutAnimation(fadeOutAnimation);
                    nextTitleSwitcher.setInAnimation(fadeInAnim);
                    nextTitleSwitcher.setOutAnimation(fadeOutAnim);
                    // Removing before reposting keeps at most one infoRunnable pending and
                    // restarts its 3000 ms delay on every new result.
                    infoHandler.removeCallbacks(infoRunnable);
                    albumDefaults[6] = resultData.getString("nextSong");
                    // albumDefaults and albumLabels must both have at least 7 entries for index 6.
                    albumIndex = 6;
                    nextTitleSwitcher.setText(albumLabels[albumIndex]);
                    titleSwitcher.setText(albumDefaults[albumIndex]);
                    titleSwitcher.setInAnimation(queueInNextAnimation);
                    titleSwitcher.setOutAnimation(queueOutNextAnimation);
                    nextTitleSwitcher.setInAnimation(fadeInAnim);
                    nextTitleSwitcher.setOutAnimation(fadeOutAnim);
                    infoHandler.postDelayed(infoRunnable, 3000);
                    break;
            }
            super.onReceiveResult(resultCode, resultData);
        }
    }

}
