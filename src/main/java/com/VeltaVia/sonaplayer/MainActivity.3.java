package com.VeltaVia.sonaplayer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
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
import androidx.fragment.app.FragmentManager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.techno.fx.video.media.player.ad.R;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * The player screen. It also acts as the listener for navigation, visualizer capture, action
 * dialogs, the info dialog and the children fragment.
 */
@SuppressLint({"SetTextI18n", "ApplySharedPref", "ClickableViewAccessibility", "InflateParams"})
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        Visualizer.OnDataCaptureListener,
        ActionDialog.ActionListener, InfoDialogFragment.PlaybackListener, ChildrenFragment.ChildrenListener {

    // This request code identifies the document-tree picker result when it comes back to this
    // activity.
    private static final int FILE_EXPLORER_SYSTEM_REQUEST = 5;

    private static Bitmap albumArtBitmap;
    private static int duration;
    private static Animation bounceOutAnimation;
    private static boolean albumAutoHide = true;
    private static boolean autoPlayFlag = false;
    public static boolean autoPlay = true;
    private static BassBoost mBassBoost = null;
    private static boolean confirmingDelete = false;
    private ImageButton pointAButton;
    private SeekBar seekBar;
    private ImageButton nextButton;
    private ImageView albumArtView;
    private ImageView albumArt;
    private ServiceResultReceiver resultReceiver;
    private LinearLayout controlsLayout;
    private LinearLayout equalizerLayout;
    private ConstraintLayout mainLayout;
    private TextSwitcher titleSwitcher;
    private FrameLayout contentFrame;
    private TextSwitcher volumeLabelSwitcher;
    private InputMethodManager inputMethodManager;
    private TextSwitcher albumSwitcher2;
    private TextSwitcher trackSwitcher;
    private TextSwitcher artistSwitcher;
    private PopupWindow popupWindow;
    Animation fadeInAnimation2;
    ProgressDialog progressDialog;
    Animation fadeOutAnimation2;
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
    private MediaControllerCompat mediaController = null;
    private Boolean hasStoragePermission;
    private Handler seekHandler;
    private Handler infoHandler;
    private Handler albumHideHandler;
    private Handler artHandler;
    private boolean abEnabled;
    private String[] albumDefaults;
    private String[] albumLabels;
    private String[] bitrateLabelsVideo;
    private int albumIndex;
    private SeekBar trackSeekBar;
    AlertDialog.Builder alertDialogListener;
    AlertDialog alertDialog;
    Runnable seekUpdater, infoRunnable, albumHider;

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
        // The cast applies to the millisecond value before the division, so the long is narrowed
        // to int first. For example, 245000 ms gives 245 seconds.
        fileInfoBundle.putInt("DURATION", (int) mediaController.getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION) / 1000);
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
        if (alertDialogListener == null) {
            alertDialogListener = new AlertDialog.Builder(this);
            alertDialogListener.setTitle("Need SDCard Write Permission");
            alertDialogListener.setMessage("Open File Manager > Choose SDCard > Tap SELECT to Grant Permission");
            alertDialogListener.setPositiveButton("Open File Manager", new DialogInterface.OnClickListener() {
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
            alertDialog = alertDialogListener.create();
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

    private String formatSetLabel(String address) {
        // Values of seven or more characters get one space of padding, and shorter ones get four.
        // For example, "01:02:03" gives "* 01:02:03 Set *" and "12:34" gives "*    12:34 Set
        // *".
        return address.length() >= 7 ? "* " + address + " Set *" : "*    " + address + " Set    *";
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
                Haptics.sleeper.vibrate(20L);
                ToastUtil.show(getApplicationContext(), "Media Files Deleted", 1);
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
                    fadeInAnimation2.cancel();
                    fadeOutAnimation2.cancel();
                    albumArt.setVisibility(View.GONE);
                }
            } else {
                albumArtView.setImageBitmap(albumArtBitmap);
                if (albumArt != null) {
                    albumArt.setImageBitmap(albumArtBitmap);
                    albumArt.setVisibility(View.VISIBLE);
                    albumArt.setAnimation(fadeInAnimation2);
                    setAnimationListeners();
                    if (albumAutoHide) {
                        // The overlay hides after 7000 ms when auto-hide is on. Each call posts
                        // another hider and leaves earlier posts in place.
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
                                   boolean isLocal, String mediaId, Bundle videoTracksBundle, boolean isAlbumEmbedded, Bitmap albumArt, Bundle metadataBundle) {
        // Any pending delete confirmation is dropped whenever the info dialog opens.
        confirmingDelete = false;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        FragmentManager fManager = getSupportFragmentManager();
        infoTagDialog = InfoDialogFragment.newInstance("Info Tag Dialog", context, infoBundle, mediaPath, isVideo, isLocal, inputMethodManager, mediaId, videoTracksBundle, isAlbumEmbedded, albumArt, metadataBundle);
        infoTagDialog.show(fManager, "Fx Fonts");
    }

    /* SHOWS THE OPTIONS POPUP (SEND, DELETE, INFO, RINGTONE) FOR A MEDIA FILE */
    private void showTrackPopup(final Context context, final String fileName, final String mediaDuration,
                                String mediaSize, final String mediaPath, final String mediaId, final boolean isVideo,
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
        headerTitle.setText(fileName);
        headerSubtitle.setText(mediaDuration);
        headerMeta.setText(mediaSize);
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
                Haptics.sleeper.vibrate(20L);
                popupWindow.dismiss();
                shareFile(mediaPath);
            }
        });
        deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Haptics.sleeper.vibrate(20L);
                popupWindow.dismiss();
                showDeleteConfirm(mediaPath, mediaId);
            }
        });
        // Audio needs a YES/NO confirmation before the default ringtone is replaced.
        ringtoneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVideo) {
                    Haptics.sleeper.vibrate(20L);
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
                            Uri uri_ = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + mediaId);
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri_);
                            ToastUtil.show(getApplicationContext(), "Ringtone Set", 0);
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
                Haptics.sleeper.vibrate(20L);
                popupWindow.dismiss();
                showInfoTagDialog(getApplicationContext(), infoBundle, mediaPath, isVideo, true, mediaId, metadataBundle,false,null,null);
            }
        });
    }

    // Each call inflates and adds new A and B views to metaLayout. The time labels are hidden so
    // those views can take their place below the seek bar.
    private void enableRepeatAB() {
        durationView.setVisibility(View.GONE);
        elapsedTimeView.setVisibility(View.GONE);

        View view = getLayoutInflater().
                inflate(R.layout.repeat_point_a, metaLayout, false);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Point A sits below the seek bar at the start edge, and point B goes to the end edge.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.seekbar_wrapper);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        metaLayout.addView(view, layoutParams);
        View view2 = getLayoutInflater().
                inflate(R.layout.repeat_point_b, metaLayout, false);
        RelativeLayout.LayoutParams newParam2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        newParam2.addRule(RelativeLayout.BELOW, R.id.seekbar_wrapper);
        newParam2.addRule(RelativeLayout.ALIGN_PARENT_END);

        metaLayout.addView(view2, newParam2);

        // The flag is set before setupAbRepeatButtons runs, so that setup sees A-B mode as
        // enabled.
        abEnabled = true;
        controlsLayout = findViewById(R.id.point_a_parent);
        equalizerLayout = findViewById(R.id.point_b_parent);
        pointAButton = findViewById(R.id.point_a_button);
        nextButton = findViewById(R.id.point_b_button);
        pointATime = findViewById(R.id.point_a_time);
        pointBTime = findViewById(R.id.point_b_time);
        controlsLayout.startAnimation(bounceOutAnimation);
        equalizerLayout.startAnimation(bounceOutAnimation);
        // The inner buttons and labels are not clickable, so taps fall through to the clickable
        // parent layouts.
        pointAButton.setClickable(false);
        nextButton.setClickable(false);
        pointATime.setClickable(false);
        pointBTime.setClickable(false);
        controlsLayout.setClickable(true);
        equalizerLayout.setClickable(true);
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
        autoPlayFlag = true;
        trackSwitcher.setVisibility(View.GONE);
        artistSwitcher.setVisibility(View.GONE);
        volumeLabelSwitcher.setVisibility(View.GONE);
        albumSwitcher2.setVisibility(View.GONE);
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
}
