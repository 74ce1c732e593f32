package com.VeltaVia.sonaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;
import com.cleveroad.androidmanimation.LoadingAnimationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.techno.fx.video.media.player.ad.R;
import java.util.Objects;

import me.kaelaela.verticalviewpager.VerticalViewPager;

/**
 * Main screen activity. It wires the A-B repeat buttons, the vertical reverb page selector and the
 * sleep timer panel, and builds the status labels. Playback commands go through the media
 * controller as named custom commands ("Reverb", "SleepTimer", "SleepStop").
 */
@SuppressLint({"SetTextI18n", "ApplySharedPref", "ClickableViewAccessibility", "InflateParams"})
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        Visualizer.OnDataCaptureListener,PlayerDialogs.Listener,MediaList.Callback,SettingsPanel.Listener {

     private MediaControllerCompat mediaController = null;
     private static VerticalViewPager mainPager;
     static AudioManager audioManager;
     private static Animation bounceOutAnimation;
     private SharedPreferences prefs;
     private boolean abEnabled, abRepeatSet;
     private int abStartPos, abEndPos;
     private static PresetReverb presetReverb = null;
     private static LoudnessEnhancer loudnessEnhancer = null;
     private static boolean effectsEnabled = false;
     private TextView durationText;
     private int rightBalance;
     private Handler sleepHandler,albumHandler;
     private Button sleep_stop;
     private CustomVideoView videoView;

     public static boolean isShuffleMode = false;
     public static boolean autoPlay = true;

     // For Equailizer
     static int equalizerIndex = 0;
     static String equalizerNames[];

     // For Reverb Pager
     private int currentVolume;
     static String reverbNames[]={"None", "Room", "Scene","Hall", "Studio", "Stadium","Plate"};

     private String volumeLabels[];
     private String currentLabels[];

     private static long sleepTimeMillis = 0;
     private LinearLayout equalizerLayout,controlsLayout;
     private TextView pointATime, pointBTime;
     private SurfaceView surfaceView;
     private TextSwitcher titleSwitcher,artistSwitcher,albumSwitcher2,statusSwitcher,volumeLabelSwitcher;
     private LoadingAnimationView loadingView;
     private TextView sleepLabel;
     private SeekBar sleepSeekBar;
     private boolean controlsVisible;
     private float minScale;
     private Croller bassCroller;
     private Boolean hasStoragePermission;
     private int CurrentPageIndex;
     ConstraintLayout controlsLayout2;
     private ServiceResultReceiver resultReceiver;
     Runnable loadRunnable;
     Runnable hideRunnable;




     // Listeners are attached only if abEnabled is already true when this runs; enabling it later
     // has no effect until this is called again. Both points use -1 for "unset", and abRepeatSet
     // becomes true only once both are set with A before B.
     private void setupAbRepeatButtons() {

          if (abEnabled) {

               controlsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                         controlsLayout.startAnimation(bounceOutAnimation);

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
                              // isShuffleMode is set. Otherwise the value comes from the media
                              // controller. If neither is available, abStartPos keeps its old
                              // value.
                              if (videoView != null && isShuffleMode)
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
                             if (videoView != null && isShuffleMode) videoView.seekTo(abStartPos);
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

            equalizerLayout.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {

                    equalizerLayout.startAnimation(bounceOutAnimation);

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

                            if (videoView != null && isShuffleMode)
                            {
                             pointBTime.setText(formatDuration(videoView.getCurrentPosition()));
                             abEndPos = videoView.getCurrentPosition();
                        }
                        else if(mediaController != null){
                            pointBTime.setText(formatDuration((int) mediaController.getPlaybackState().getPosition()));
                            abEndPos = (int) mediaController.getPlaybackState().getPosition();
                   }
                             if (abStartPos > -1 && abEndPos > 0 && abEndPos > abStartPos) {
                                 if (videoView != null && isShuffleMode) videoView.seekTo(abStartPos);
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
     public static void applyReverbPreset(short reverb,MediaPlayer mMediaPlayer) {
          releasePresetReverb();
          if (reverb != PresetReverb.PRESET_NONE) {
               try {
                    presetReverb = new PresetReverb(1, mMediaPlayer.getAudioSessionId());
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

          mainPager = view.findViewById(R.id.reverb_pager);
          mainPager.setPageTransformer(false, new me.kaelaela.verticalviewpager.transforms.DefaultTransformer());
          PresetPagerAdapter.PresetPagerBuilder pagerBuilder = new PresetPagerAdapter.PresetPagerBuilder(getSupportFragmentManager());
          pagerBuilder.addFragment(FxFragment.newInstance(reverbNames[0], 0));
          pagerBuilder.addFragment(FxFragment.newInstance(reverbNames[1], 1));
          pagerBuilder.addFragment(FxFragment.newInstance(reverbNames[2], 2));
          pagerBuilder.addFragment(FxFragment.newInstance(reverbNames[3], 3));
          pagerBuilder.addFragment(FxFragment.newInstance(reverbNames[4], 4));
          pagerBuilder.addFragment(FxFragment.newInstance(reverbNames[5], 5));
          pagerBuilder.addFragment(FxFragment.newInstance(reverbNames[6], 6));
          mainPager.setAdapter(pagerBuilder.build());
          mainPager.setClipToPadding(false);
          // This dp margin is overridden by the setPageMargin(-40) call below. Only the -40 px
          // margin takes effect.
          mainPager.setPageMargin(dpToPx(25, ApplicationContextProvider.getContext()));
          // With clipToPadding off, the 45 dp top and bottom padding leaves room for the
          // neighbouring pages to show above and below the current one.
          mainPager.setPadding(0, dpToPx(45, ApplicationContextProvider.getContext()), 0, dpToPx(45, ApplicationContextProvider.getContext()));
          // A limit of 10 is above the seven pages, so every fragment stays attached while paging.
          mainPager.setOffscreenPageLimit(10);
          mainPager.setPageMargin(-40);
          mainPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
          // currentVolume holds the selected reverb page index here, not a volume level.
          mainPager.setCurrentItem(currentVolume);

          mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
               @Override
               public void onPageScrolled(int i, float v, int i1) {
               }
               @Override
               public void onPageScrollStateChanged(int position) {
                    // Cancels the pending hideRunnable while the user pages, so the view is not
                    // hidden mid-gesture.
                    albumHandler.removeCallbacks(hideRunnable);
               }
               @Override
               public void onPageSelected(int position) {

                 // Handle page changes here
                 albumHandler.removeCallbacks(hideRunnable);
                 currentVolume = position;
                 Log.d("onPageSelected", "OnselectedInvoked: index- " + position);

                 Bundle params = new Bundle();
                 params.putShort("reverb", (short) position);

                 // Send the result back to the MainActivity
                 resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                 mediaController.sendCommand( "Reverb", params,resultReceiver);

                 // Slot 8 of currentLabels and volumeLabels is the reverb entry, so both arrays
                 // need at least nine elements.
                 currentLabels[8] =  reverbNames[position];
                 volumeLabelSwitcher.setText(volumeLabels[8]);
                 albumSwitcher2.setText(currentLabels[8]);
                 Snackbar snackBar = Snackbar.make(findViewById(R.id.snackbarLayout),formatSetLabel(reverbNames[position]),Snackbar.LENGTH_SHORT);
                 SnackbarHelper.style(getApplicationContext(),snackBar);
                 snackBar.show();
               }

          });
     }

     private void setupSleepTimer() {

          controlsLayout2 = findViewById(R.id.sleep_view);
          sleepLabel = findViewById(R.id.sleep_label);
          Button sleep_ok = findViewById(R.id.sleep_ok);
          Button sleep_cancel = findViewById(R.id.sleep_cancel);
          sleep_stop = findViewById(R.id.sleep_stop);

          sleep_ok.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {

                    slideDown(controlsLayout2);

                    // sleepTimeMillis is static and starts at 0. Nothing is sent until the seek
                    // bar has set a duration. A value chosen earlier carries over to later
                    // instances of this activity.
                    if (sleepTimeMillis > 0) {
                         resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                         Bundle bundle = new Bundle();
                         bundle.putLong("time",sleepTimeMillis);
                         mediaController.sendCommand("SleepTimer", bundle, resultReceiver);

                         // Starts the one-second countdown display handled by loadRunnable.
                         sleepHandler.postDelayed(loadRunnable,1000);
                         durationText.setVisibility(View.VISIBLE);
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
                    controlsLayout2.setVisibility(View.GONE);
                    controlsVisible = false;

                    if (isShuffleMode) {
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

                    slideDown(controlsLayout2);
                    controlsLayout2.setVisibility(View.GONE);
                    controlsVisible = false;

                    if (isShuffleMode) {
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

                    durationText.setText("Running");
                    durationText.setVisibility(View.INVISIBLE);
                    slideDown(controlsLayout2);

                    // Removing loadRunnable stops the countdown display before the service is told
                    // to stop the timer.
                    sleepHandler.removeCallbacks(loadRunnable);
                    resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                    mediaController.sendCommand("SleepStop", null, resultReceiver);

                    controlsLayout2.setVisibility(View.GONE);
                    controlsVisible = false;

                    if (isShuffleMode) {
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
                         Haptics.Sleeper.vibrate(20L);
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
           // This throws if currentVolume is outside 0 to 6. The catch below absorbs it, and the
           // remaining labels are left unchanged.
           currentLabels[8] = reverbNames[currentVolume];
           currentLabels[6] = "L" + CurrentPageIndex + "  R" + rightBalance;
           currentLabels[7] = minScale + "x";
       } catch (Throwable ex) {
           Log.e("StatusViewException", "initStatusView: Strings " +ex);
       }
   }

}
