package com.VeltaVia.sonaplayer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;
import com.cleveroad.androidmanimation.LoadingAnimationView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.techno.fx.video.media.player.ad.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

import me.kaelaela.verticalviewpager.VerticalViewPager;

@SuppressLint({"SetTextI18n", "ApplySharedPref", "ClickableViewAccessibility", "InflateParams"})
public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, Visualizer.OnDataCaptureListener,
        FontChooserFragment.PlayerEventListener, MediaInfoDialog.MediaInfoListener, PlaybackQueue.ServiceBindingListener {

    ConstraintLayout rootLayout;
    static String[] equalizerNames;
    LinearLayout equalizerPanel;
    private static VerticalViewPager albumPager;
    Bitmap albumBitmap;
    // Static, so the selected page is shared across activity instances in the process.
    static int equalizerIndex = 0;
    static boolean isActivityAlive = false;
    static boolean autoHideVolume = false;
    private static boolean isSearchOpen = false;
    public static boolean autoPlay=true;
    // currentArtIndex is -1 when no art path was picked.
    private static int currentArtIndex, artIndex;
    public static ArrayList<String> albumArtPaths = new ArrayList<>();
    private static Animation bounceInAnimation;
    private static PresetReverb presetReverb = null;
    private static boolean effectsEnabled = false;
    private static Bitmap albumArtBitmap;
    private static int deltaWidth = 0, deltaHeight = 0;
    private static boolean confirmingDelete = false;
    private MediaControllerCompat mediaController = null;
    private Boolean hasStoragePermission;
    private SurfaceView surfaceView;
    private LoadingAnimationView loadingView;
    private TextSwitcher titleSwitcher, albumSwitcher, volumeLabelSwitcher, albumSwitcher2, trackSwitcher, artistSwitcher;
    private FrameLayout contentFrame;
    private ImageButton nextPageButton,bottomPanelButton;
    private RelativeLayout currentStatusLayout, metaLayout;
    private TextView albumText, durationView;
    private ImageView albumArtView, albumArt;
    private InputMethodManager inputMethodManager;
    private CustomVideoView videoView;
    private ConstraintLayout videoContainer;
    private CustomTextInputEditText searchInput;
    private SharedPreferences prefs;
    private LinearLayout controlsLayout, equalizerLayout;
    private PlaybackController playbackController;
    private ServiceResultReceiver resultReceiver;
    private ImageButton pointAButton, nextButton;
    private TextView pointATime, pointBTime;
    private Handler mainHandler, albumHideHandler;
    private Handler albumHandler;
    private boolean abEnabled, abRepeatSet;
    private int abStartPos, abEndPos;
    private String[] volumeLabels;
    private String[] currentLabels;
    private InterstitialAd interstitialAd;
    String currentAlbum;
    String currentGenre;
    private boolean fillWidthFlag;
    Runnable hideRunnable;
    Runnable autoVolumeRunnable;

    private void initViewPager(View container) {
        Log.d("Creating ViewPager", "initViewPager: ");
        albumPager = container.findViewById(R.id.equalizer_viewpager);
        albumPager.setPageTransformer(false,new me.kaelaela.verticalviewpager.transforms.DefaultTransformer());
        try {
            // Exactly ten pages are built, so equalizerNames must hold at least ten entries. Any
            // throw here switches the screen to the loading state instead of the equalizer.
            albumPager.setAdapter(new PresetPagerAdapter.PresetPagerBuilder(getSupportFragmentManager())
                    .addFragment(FxFragment.newInstance(equalizerNames[0], 0)).addFragment(FxFragment.newInstance(equalizerNames[1], 1))
                    .addFragment(FxFragment.newInstance(equalizerNames[2], 2)).addFragment(FxFragment.newInstance(equalizerNames[3], 3)).addFragment(FxFragment.newInstance(equalizerNames[4], 4))
                    .addFragment(FxFragment.newInstance(equalizerNames[5], 5)).addFragment(FxFragment.newInstance(equalizerNames[6], 6)).addFragment(FxFragment.newInstance(equalizerNames[7], 7)).
                            addFragment(FxFragment.newInstance(equalizerNames[8], 8)).addFragment(FxFragment.newInstance(equalizerNames[9], 9))
                    .build());
        } catch (Throwable throwable) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.snackbarLayout), "Player Not Initialized", Snackbar.LENGTH_SHORT);
            SnackbarHelper.configure(getApplicationContext(), snackbar);
            snackbar.show();
            slideDown(equalizerPanel);
            isActivityAlive = false;
            nextPageButton.clearAnimation();
            nextPageButton.setVisibility(View.GONE);
            bottomPanelButton.clearAnimation();
            bottomPanelButton.setVisibility(View.GONE);
            showLoadingAnimation();
        }
        albumPager.setClipToPadding(false);
        albumPager.setPageMargin(dpToPx(25, ApplicationContextProvider.getContext()));
        albumPager.setPadding(0, dpToPx(45, ApplicationContextProvider.getContext()),
                0, dpToPx(45, ApplicationContextProvider.getContext()));
        // A limit of 10 keeps all ten pages alive, so swiping never recreates a page.
        albumPager.setOffscreenPageLimit(10);
        albumPager.setPageMargin(-40);
        albumPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // equalizerIndex is static, so the page chosen earlier is restored when the activity is
        // recreated within the same process.
        albumPager.setCurrentItem(equalizerIndex);
        albumPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {
                albumHandler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("onPageSelected","OnselectedInvoked: ");
                albumHandler.removeCallbacks(hideRunnable);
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
                volumeLabelSwitcher.setText(volumeLabels[3]);
                albumSwitcher2.setText(currentLabels[3]);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.snackbarLayout),
                        formatSetLabel(equalizerNames[position]), Snackbar.LENGTH_SHORT);
                SnackbarHelper.configure(getApplicationContext(), snackbar);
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
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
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

    private void startVisualizer() {
        playbackController = new MediaBrowserCallback(this);
        // The callback is registered before connect, so callbacks fired while connecting still
        // reach it.
        playbackController.registerCallback(new MediaCallback());
        playbackController.connect();
    }

    private String pickRandomArtPath() {
        int artArraySize = albumArtPaths.size();
        Random r = new Random();
        int tempRandom = currentArtIndex;
        try {
            // With fewer than two paths, the result is an empty path and the index is reset to -1.
            if (artArraySize > 1) {
                // Above 50 entries it re-rolls until the pick differs from the current art. From 2
                // to 50 entries the same art may come up twice in a row.
                if (artArraySize>50){
                    while (tempRandom==currentArtIndex) {
                        tempRandom = r.nextInt(artArraySize);
                    }
                }else {
                    tempRandom = r.nextInt(artArraySize);
                }
                String artPath = albumArtPaths.get(tempRandom);
                currentArtIndex = tempRandom;
                Log.e("CurrentArtIndex", "randomArt: " + tempRandom+":"+currentArtIndex);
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
            metaLayout.removeView(controlsLayout);
            metaLayout.removeView(equalizerLayout);
            albumText.setVisibility(View.VISIBLE);
            durationView.setVisibility(View.VISIBLE);
            controlsLayout = null;
            equalizerLayout = null;
            pointAButton = null;
            nextButton = null;
            pointATime = null;
            pointBTime = null;
            // -1 marks both A-B points as unset.
            abStartPos = -1;
            abEndPos = -1;
            try {
                // Video position takes priority; the media controller is used only when no video
                // view exists.
                if (videoView != null) {
                    albumText.setText(formatDuration
                            (videoView.getCurrentPosition()));
                } else if (mediaController != null) {
                    albumText.setText(formatDuration
                            ((int) mediaController.getPlaybackState().getPosition()));
                }
            }catch (Throwable e){
                Log.e("ExceptionRaised", "removeRepeatAB: "+ e);
            }
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.snackbarLayout),
                            "  RepeatA-B Disabled  ", Snackbar.LENGTH_SHORT);
            SnackbarHelper.configure(getApplicationContext(), snackbar);
            snackbar.show();
        }
    }

    private void hideSearch() {
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        isSearchOpen = false;
        // Removes the search frame and restores the four switchers that search hides.
        currentStatusLayout.removeView(contentFrame);
        trackSwitcher.setVisibility(View.VISIBLE);
        artistSwitcher.setVisibility(View.VISIBLE);
        volumeLabelSwitcher.setVisibility(View.VISIBLE);
        albumSwitcher2.setVisibility(View.VISIBLE);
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
            videoView.setDimensions(rootLayout.getWidth(),rootLayout.getHeight());
            ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
            params.width = rootLayout.getWidth();
            params.height = rootLayout.getHeight();
            androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
            constraintSet.clone(rootLayout);
            // Sides: 1 left, 2 right, 3 top, 4 bottom
            constraintSet.connect(videoContainer.getId(), 1, rootLayout.getId(), 1, 0);
            constraintSet.connect(videoContainer.getId(), 2, rootLayout.getId(), 2, 0);
            constraintSet.connect(videoContainer.getId(), 3, rootLayout.getId(), 3, 0);
            constraintSet.connect(videoContainer.getId(), 4, rootLayout.getId(), 4, 0);
            constraintSet.applyTo(rootLayout);
            ConstraintLayout.LayoutParams params2 =
                    new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            videoView.setLayoutParams(params2);
            BitmapDrawable drawable = (BitmapDrawable)
                    getResources().getDrawable(R.drawable.video_back);
            drawable.setGravity(Gravity.FILL);
            videoContainer.setBackground(drawable);
            androidx.constraintlayout.widget.ConstraintSet webSet = new androidx.constraintlayout.widget.ConstraintSet();
            webSet.clone(videoContainer);
            webSet.connect(videoView.getId(), 1, videoContainer.getId(), 1, 0);
            webSet.connect(videoView.getId(), 2, videoContainer.getId(), 2, 0);
            webSet.applyTo(videoContainer);
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.snackbarLayout),
                            "Fit to height", Snackbar.LENGTH_SHORT);
            SnackbarHelper.configure(getApplicationContext(), snackbar);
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
            videoView.setDimensions(rootLayout.getWidth(),rootLayout.getHeight() );
            ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
            params.width = rootLayout.getWidth();
            params.height = rootLayout.getHeight();
            androidx.constraintlayout.widget.ConstraintSet constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
            constraintSet.clone(rootLayout);
            constraintSet.connect(videoContainer.getId(), 1, rootLayout.getId(), 1, 0);
            constraintSet.connect(videoContainer.getId(), 2, rootLayout.getId(), 2, 0);
            constraintSet.connect(videoContainer.getId(), 3, rootLayout.getId(), 3, 0);
            constraintSet.connect(videoContainer.getId(), 4, rootLayout.getId(), 4, 0);
            constraintSet.applyTo(rootLayout);
            ConstraintLayout.LayoutParams params2 =
                    new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            videoView.setLayoutParams(params2);
            androidx.constraintlayout.widget.ConstraintSet webSet = new androidx.constraintlayout.widget.ConstraintSet();
            webSet.clone(videoContainer);
            webSet.connect(videoView.getId(), 3, videoContainer.getId(), 3, 0);
            webSet.connect(videoView.getId(), 4, videoContainer.getId(), 4, 0);
            webSet.applyTo(videoContainer);
            videoContainer.setBackgroundColor(getResources().getColor(R.color.black));
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.snackbarLayout),
                            "Fit to width", Snackbar.LENGTH_SHORT);
            SnackbarHelper.configure(getApplicationContext(), snackbar);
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
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
        // The interstitial starts loading together with the banner, so showInterstitialAd can find
        // it ready.
        loadInterstitialAd();
    }
    private void showFontChooser() {
        androidx.fragment.app.FragmentManager fragmentManager=getSupportFragmentManager();
        FontChooserFragment.newInstance("Fx Font Chooser").show(fragmentManager,"Fx Fonts");
    }
    private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap;
        try {
           bitmap=BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
            String filePath=Objects.requireNonNull(uri.getPath());
            // After decoding, the file at the URI's path is removed; only a successful delete is
            // logged. A URI without a path throws from requireNonNull, which is not caught here.
            if (new File(filePath).delete()) {
                Log.d("ImageCacheDeleted", "decodeUriAsBitmap:Delete Successful ");
            }
            return bitmap;
        } catch (FileNotFoundException e) {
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
        Haptics.Companion.vibrate(20L);
        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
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
    ProgressDialog progressDialog;
    final void showDeletingProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Deleting Media File");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // The progress dialog is shown only when it has a window.
        if (progressDialog.getWindow() != null) {
            progressDialog.show();
        }
    }
    // Precondition: showDeletingProgress must have run first, since every failure path dismisses
    // progressDialog.
    final boolean deleteMediaFile(Uri treeUri, File copyFile,String mediaID) {
        try {
            androidx.documentfile.provider.DocumentFile directory=null;
            if (treeUri!=null) {
                directory = androidx.documentfile.provider.DocumentFile.fromTreeUri(this, treeUri);
            }
            // Walk down the granted tree, skipping the leading volume path segments
            String[] parts = copyFile.getPath().split("/");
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
                                Images.Media.EXTERNAL_CONTENT_URI,
                        songId);
                getContentResolver().delete(trackUri,null,null);
                currentAlbum=null;
                currentGenre=null;
            }
            return true;
        } catch (Throwable ignored) {
            ignored.printStackTrace();
            progressDialog.dismiss();
            showSdCardPermissionDialog();
            return false;
        }
    }
}
