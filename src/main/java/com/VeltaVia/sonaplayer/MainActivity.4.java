package com.VeltaVia.sonaplayer;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.VeltaVia.sonaplayer.haptics.HapticFeedback;
import com.cleveroad.androidmanimation.LoadingAnimationView;
import com.facebook.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.sdsmdg.harjot.crollerTest.OnCrollerChangeListener;
import java.util.Objects;

/**
 * Lint checks suppressed for the whole class. ApplySharedPref covers the synchronous commit()
 * calls in the knob listeners.
 */
@SuppressLint({"SetTextI18n", "ApplySharedPref", "ClickableViewAccessibility", "InflateParams"})
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        Visualizer.OnDataCaptureListener, FontChooserFragment.ActionListener, InfoDialogFragment.PlaybackListener,
        PlaybackQueue.ChildrenListener {
    static int screenDensityDpi;
    static short equalizerLevel = 1500;
    static boolean autoHideVolume = false;
    public static boolean autoPlay = true;
    private ServiceResultReceiver resultReceiver;
    private int leftReading;
    private int rightReading;
    private LoadingAnimationView loadingView;
    private TextSwitcher titleSwitcher;
    private TextSwitcher labelSwitcher;
    private TextSwitcher valueSwitcher;
    private TextSwitcher artistSwitcher;
    private Croller trebleKnob;
    private Croller tempoKnob;
    private InterstitialAd interstitialAd;
    private Button actionButton;
    private SharedPreferences prefs;
    private boolean isPlaying;
    private MediaControllerCompat mediaController = null;
    private Handler hideHandler;
    private String[] volumeLabels;
    private String[] currentLabels;
    private float leftVolume;
    private float rightVolume;
    private int channelProgress;
    private float tempo;
    private int tempoProgress;
    Runnable hideRunnable;
    final Runnable fadeRunnable;

    private void setupEffectKnobs(View view) {
        LinearLayout bassWrapper = (LinearLayout) view.findViewById(com.techno.fx.video.media.player.ad.R.id.bass_wrapper);
        trebleKnob = (Croller) view.findViewById(com.techno.fx.video.media.player.ad.R.id.trableKnob);
        Croller bassKnob = (Croller) view.findViewById(com.techno.fx.video.media.player.ad.R.id.bassKnob);
        Croller virtualKnob = (Croller) view.findViewById(com.techno.fx.video.media.player.ad.R.id.virtualKnob);
        prefs = getSharedPreferences("com.VeltaVia.sonaplayer", 0);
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
                // This cancels a pending hideRunnable so it does not fire while the knob is being
                // touched.
                hideHandler.removeCallbacks(hideRunnable);
                // Label slots are shared by index: 1 is bass, 2 virtualizer, 5 treble, 6 balance
                // and 7 tempo. The same index must be used in volumeLabels and currentLabels.
                labelSwitcher.setText(volumeLabels[1]);
                valueSwitcher.setText(currentLabels[1]);
            }

            @Override
            public void onStopTrackingTouch(Croller croller) {}

            @Override
            public void onProgressChanged(Croller croller, int progress) {
                hideHandler.removeCallbacks(hideRunnable);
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
                hideHandler.removeCallbacks(hideRunnable);
                labelSwitcher.setText(volumeLabels[2]);
                valueSwitcher.setText(currentLabels[2]);
            }

            @Override
            public void onStopTrackingTouch(Croller croller) {}

            @Override
            public void onProgressChanged(Croller croller, int progress) {
                hideHandler.removeCallbacks(hideRunnable);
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
                hideHandler.removeCallbacks(hideRunnable);
                labelSwitcher.setText(volumeLabels[5]);
                valueSwitcher.setText(currentLabels[5]);
            }

            @Override
            public void onStopTrackingTouch(Croller croller) {}

            @Override
            public void onProgressChanged(Croller croller, int progress) {
                hideHandler.removeCallbacks(hideRunnable);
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
        LinearLayout channelView = (LinearLayout) view.findViewById(com.techno.fx.video.media.player.ad.R.id.channel_view);
        Croller channelKnob = (Croller) view.findViewById(com.techno.fx.video.media.player.ad.R.id.channel_knob);
        tempoKnob = (Croller) view.findViewById(com.techno.fx.video.media.player.ad.R.id.tempo_knob);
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
                hideHandler.removeCallbacks(hideRunnable);
                if (!isPlaying) {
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
                hideHandler.removeCallbacks(hideRunnable);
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
                    HapticFeedback.vibrate(20L);
                }
                resultReceiver = new ServiceResultReceiver(new Handler(Objects.requireNonNull(Looper.myLooper())));
                Bundle bundle = new Bundle();
                bundle.putFloat("left", leftVolume);
                bundle.putFloat("right", rightVolume);
                // The balance is sent only while playing. It is still shown and stored in the
                // preferences below, so the position survives either way.
                if (isPlaying) {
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
                prefs = getSharedPreferences("com.VeltaVia.sonaplayer", 0);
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
                if (Build.VERSION.SDK_INT < 23) {
                    Snackbar snackbar = Snackbar.make(findViewById(com.techno.fx.video.media.player.ad.R.id.snackbarLayout),
                            "Unsupported Feature!", Snackbar.LENGTH_SHORT);
                    SnackbarHelper.style(getApplicationContext(), snackbar);
                    snackbar.show();
                    HapticFeedback.vibrate(20L);
                    tempoKnob.setEnabled(false);
                    return;
                }
                hideHandler.removeCallbacks(hideRunnable);
                // This is called only when nothing is playing at touch start.
                if (!isPlaying) {
                    mediaController.getTransportControls().play();
                }
                labelSwitcher.setText(volumeLabels[7]);
                valueSwitcher.setText(currentLabels[7]);
            }

            @Override
            public void onStopTrackingTouch(Croller croller) {
                if (Build.VERSION.SDK_INT < 23) {
                    tempoKnob.setEnabled(false);
                }
                labelSwitcher.setCurrentText(volumeLabels[7]);
                valueSwitcher.setCurrentText(currentLabels[7]);
            }

            @Override
            public void onProgressChanged(Croller croller, int progress) {
                hideHandler.removeCallbacks(hideRunnable);
                if (Build.VERSION.SDK_INT < 23) {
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
                        HapticFeedback.vibrate(20L);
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
                if (isPlaying) {
                    Log.e("TempoInvoked", "onProgressChanged: " + tempo);
                    mediaController.sendCommand("Tempo", bundle, resultReceiver);
                }
                currentLabels[7] = tempo + "x";
                labelSwitcher.setCurrentText(volumeLabels[7]);
                valueSwitcher.setCurrentText(currentLabels[7]);
                prefs = getSharedPreferences("com.VeltaVia.sonaplayer", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("tempoProgress", progress);
                editor.commit();
            }
        });
    }

    private void loadInterstitialAd() {
        (interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID")).loadAd();
    }
}
