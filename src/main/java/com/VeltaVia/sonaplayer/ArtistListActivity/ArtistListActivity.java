/*
 * Shows the music library grouped by artist in an expandable RecyclerView, with search, a menu for
 * each song and a multi-select option panel. Tapping a song outside selection mode returns its
 * media id to the caller. Deletes try a direct file delete first and fall back to an SD-card
 * document tree; a missing grant opens the tree picker, and onActivityResult request code 1
 * resumes the pending single or batch delete. After a delete or a tag save, a placeholder list and
 * a loading dialog cover the screen until onDialogDismissed reports the reloaded library. Cover
 * editing chains an image pick (code 2) and a crop (code 3).
 */
package com.VeltaVia.sonaplayer.ArtistListActivity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.VeltaVia.sonaplayer.ApplicationContextProvider;
import com.VeltaVia.sonaplayer.GlideImageLoader;
import com.VeltaVia.sonaplayer.InfoDialogFragment;
import com.VeltaVia.sonaplayer.PlaybackQueue;
import com.VeltaVia.sonaplayer.ToastUtil;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.roger.catloadinglibrary.CatLoadingView;
import com.roger.catloadinglibrary.GraduallyTextView;
import com.techno.fx.video.media.player.ad.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.jaudiotagger.tag.TagOptionSingleton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class ArtistListActivity extends AppCompatActivity implements InfoDialogFragment.MediaInfoListener, PlaybackQueue.QueueListener {
   /**
    * SD-card tree URI granted through the document-tree picker. onCreate restores it from
    * preferences, and deleteMediaFile and DeleteRunnable read it. It is static, so it outlives one
    * activity instance and the helper classes can reach it without a reference.
    */
   static Uri sdCardUri;
   /**
    * Replaced by each showDeletingProgress call. deleteMediaFile dismisses it on failure and
    * onDeleteComplete updates and dismisses it, so every delete path must show it before either of
    * those runs.
    */
   ProgressDialog progressDialog;
   SharedPreferences preferences;
   /**
    * The builder and dialog are built once by showSdCardPermissionDialog and then reused.
    * onDeleteComplete, onSaveTagResult and onDestroy set both to null, so the next request builds
    * a new dialog.
    */
   AlertDialog.Builder dialogBuilder = null;
   AlertDialog dialog = null;
   private InputMethodManager inputManager;
   /**
    * Set by DeleteRunnable when a delete from the popup menu needs the SD tree. After a grant,
    * onActivityResult reopens the confirm dialog for pendingDeletePath and pendingDeleteId instead
    * of running the batch delete. deleteMediaFile clears all three on success, and
    * deleteSelectedFiles clears them when it starts.
    */
   boolean singleDeletePending = false;
   String pendingDeletePath = null;
   String pendingDeleteId = null;
   private ArtistAdapter adapter;
   private RecyclerView recyclerView;
   private InfoDialogFragment infoDialog;
   private CheckBox markAllBox;
   private RelativeLayout noMusicView;
   private RelativeLayout optionPanel;
   private PopupWindow popupWindow;
   private ConstraintLayout listParent;
   private ImageButton layoutUpDownButton;
   private ImageButton layoutUpButton;
   private CatLoadingView loadingDialog;
   private TextView headerText;
   private SearchView searchView;
   private VerticalRecyclerViewFastScroller fastScroller;
   private Handler mHandler = new Handler();
   /**
    * True only when deleteSelectedFiles stopped on a file the SD fallback could not remove. It
    * decides whether onDeleteComplete runs after the loop.
    */
   private boolean deletePending = false;

   /**
    * Views inside the option panel. bindOptionViews looks them up each time the panel is inflated,
    * and exitSelectionMode sets some of them to null when the panel is removed.
    */
   TextView markCountText;
   Button closeOptionButton;
   LinearLayout sendOptionLayout;
   LinearLayout deleteOptionLayout;
   LinearLayout playlistOptionLayout;
   LinearLayout queueOptionLayout;
   /**
    * Full artist list taken from ArtistData.artistList in onCreate. filterArtists searches it,
    * closing the search view shows it again, and setArtistAdapter checks it for emptiness.
    */
   static List<ArtistItem> artists = Collections.emptyList();

   /**
    * Arguments of the last onAlbumImagePickRequested. They are static so the info dialog can be rebuilt after
    * the pick and crop activities return. onAlbumImagePickRequested and the showInfoDialog calls that read
    * them must keep the same argument order.
    */
   private static Bundle pendingInfoBundle;
   private static String pendingFilePath;
   private static boolean pendingVideoFlag;
   private static String pendingMediaId;
   private static Bundle pendingTagBundle;
   private static Bundle pendingEditedTags;
   /**
    * True while the option panel is shown. While it is set, item taps toggle marks instead of
    * returning a song. Because it is static it could still be set from an earlier instance, so
    * onCreate resets it.
    */
   private static boolean selectionMode = false;
   /**
    * Set when the info dialog asks for SD access. A tree grant then ends with a confirmation toast
    * and does not resume a delete. showInfoDialog clears it.
    */
   private static boolean permissionRequested = false;

   /**
    * Decodes the cropped image and then deletes the file at the URI's path, so the crop output
    * does not remain on disk. Returns null when the URI cannot be opened.
    */
   private Bitmap readBitmapAndDelete(Uri uri) {
      try {
         ContentResolver resolver = this.getContentResolver();
         InputStream stream = resolver.openInputStream(uri);
         Bitmap bitmap = BitmapFactory.decodeStream(stream);
         (new File(uri.getPath())).delete();
         return bitmap;
      } catch (FileNotFoundException e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Asks the user to confirm deleting one song chosen from the popup menu; the count in the
    * message is always 1. DeleteConfirmListener carries the path and id on to DeleteRunnable,
    * which does the delete.
    */
   private void showDeleteConfirm(String path, String id) {
      ((Vibrator)this.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20L);
      AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
      confirmDialogBuilder.setTitle("Confirm Delete ?");
      confirmDialogBuilder.setMessage("         Selected: 1");
      confirmDialogBuilder.setCancelable(true);
      confirmDialogBuilder.setIcon(R.drawable.delete_icons);
      confirmDialogBuilder.setPositiveButton("DELETE", new DeleteConfirmListener(this, path, id));
      confirmDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
         }
      });
      Dialog dialog = confirmDialogBuilder.create();
      // The animation style is set on the created dialog's window, before show, so it applies to
      // how the dialog enters and leaves.
      dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
      dialog.show();
   }

   /**
    * Deletes one file through the granted SD-card document tree, then removes its media-store row
    * by ID. It returns false after dismissing the progress dialog when the tree or a path segment
    * cannot be found, when the delete fails, or when anything throws. The missing-tree and
    * exception cases also open the permission dialog, so the user can grant access and have the
    * delete resumed.
    */
   final boolean deleteMediaFile(Uri sdCardUri, File media, String ID) {
      try {
         androidx.documentfile.provider.DocumentFile pickedDir = null;
         if (sdCardUri != null) {
            pickedDir = androidx.documentfile.provider.DocumentFile.fromTreeUri(this, sdCardUri);
         }

         String[] segments = media.getPath().split("\\/");

         // Walks down the tree by file name, skipping the volume prefix. For
         // /storage/card/Music/a.mp3 the split gives "", storage, card, Music and a.mp3, so the
         // walk starts at index 3 and looks up Music, then a.mp3, below the tree root. Any segment
         // that is not found leaves pickedDir null for the rest of the walk.
         for(int i = 3; i < segments.length; ++i) {
            if (pickedDir != null) {
               pickedDir = pickedDir.findFile(segments[i]);
            }
         }

         if (pickedDir == null) {
            this.progressDialog.dismiss();
            this.showSdCardPermissionDialog();
            return false;
         } else {
            // The media-store row is removed only when delete() returns true; a failed delete ends
            // here with a failure toast and false.
            if (pickedDir.delete()) {
               // ID is the media-store _id as text. A non-numeric value throws here and ends in
               // the catch below, which reports a permission problem.
               long mediaId = Long.valueOf(ID);
               Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId);
               this.getContentResolver().delete(contentUri, null, null);
               // A single delete that finished here no longer needs its saved path and id.
               if (this.singleDeletePending) {
                  this.singleDeletePending = false;
                  this.pendingDeleteId = null;
                  this.pendingDeletePath = null;
               }
            } else {
               this.progressDialog.dismiss();
               ToastUtil.show(this.getApplicationContext(), "Operation Failed! Something Went Wrong", Toast.LENGTH_LONG);
               return false;
            }

            return true;
         }
      } catch (Throwable throwable) {
         throwable.printStackTrace();
         this.progressDialog.dismiss();
         this.showSdCardPermissionDialog();
         return false;
      }
   }

   // Reads the bitrate with JAudioTagger first, falling back to MediaMetadataRetriever.
   private String getBitrate(String audioPath, boolean isVideo) {
      // The result is kbps as text. A video, or a tag read that leaves zero, goes through
      // MediaMetadataRetriever instead.
      int bitrateKbps = 0;

      if (!isVideo) {
          try {
              TagOptionSingleton.getInstance().setAndroid(true);
              File audioFile = new File(audioPath);
              bitrateKbps = (int) org.jaudiotagger.audio.AudioFileIO.read(audioFile).getAudioHeader().getBitRateAsNumber();
              Log.d("JAudioTaggerBitrateMeta", "getBitRate: SetByJAudioTagger");
          } catch (Throwable throwable) {
              throwable.printStackTrace();
          }
      }

      if (isVideo || bitrateKbps == 0) {
          try {
              MediaMetadataRetriever retriever = new MediaMetadataRetriever();
              retriever.setDataSource(audioPath);
              String bitrateString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
              retriever.release();
              // The retriever reports bits per second, so "320000" becomes 320. A null or
              // unparsable value ends in the catch, which falls back to 128.
              bitrateKbps = Integer.parseInt(bitrateString) / 1000;
              Log.d("Bitrate:", String.valueOf(bitrateKbps));
          } catch (Throwable throwable) {
              bitrateKbps = 128;
              Log.d("BitRate Exception: " + throwable, String.valueOf(bitrateKbps));
          }
      }

          return String.valueOf(bitrateKbps);

   }

   /**
    * Collects technical details for the info dialog. Frame rate, sample rate and channel start
    * from the defaults 24, 48.0 and Stereo, and keep them if MediaExtractor fails. The whole
    * method returns null when the retriever cannot open the path or reports no duration, because
    * Integer.valueOf(null) throws.
    */
   private Bundle getMediaInfo(String mediaPath, boolean isVideo) {
      try {
         Bundle info = new Bundle();
         MediaFormat format = null;
         int frameRate = 24;
         float sampleRate = 48.0F;
         String channel = "Stereo";

         try {
            MediaExtractor mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(mediaPath);
            // For video, track 0 supplies the frame rate and track 1 the audio format. Audio files
            // use track 0 for everything.
            if (isVideo) {
               frameRate = mediaExtractor.getTrackFormat(0).getInteger("frame-rate");
               format = mediaExtractor.getTrackFormat(1);
            } else {
               format = mediaExtractor.getTrackFormat(0);
            }

            // Converts Hz to kHz, so 44100 becomes 44.1.
            sampleRate = format.getInteger("sample-rate") / 1000.0F;
            int channelCount = format.getInteger("channel-count");
            // Two or more channels count as Stereo, and one counts as Mono.
            if (channelCount >= 2) {
               channel = "Stereo";
            } else {
               channel = "Mono";
            }
            mediaExtractor.release();
         } catch (Throwable throwable) {
            throwable.printStackTrace();
         }

         MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         retriever.setDataSource(mediaPath);
         String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
         // The file name is the text after the last slash. A path without a slash gives the whole
         // string.
         String fileName = mediaPath.substring(mediaPath.lastIndexOf("/") + 1);
         if (isVideo) {
            try {
               // The resolution is the size of a decoded frame. When no frame can be taken, the
               // RESOLUTION key is left out of the bundle.
               Bitmap frame = retriever.getFrameAtTime();
               info.putString("RESOLUTION", frame.getWidth() + "x" + frame.getHeight());
            } catch (Throwable throwable) {
               throwable.printStackTrace();
            }
         }

         info.putString("FILENAME", fileName);
         info.putString("FRAMERATE", frameRate + "FPS");
         info.putString("BITRATE", this.getBitrate(mediaPath, isVideo) + "Kbps");
         info.putString("SAMPLERATE", sampleRate + "KHz");
         // FORMAT is the extension in upper case, so song.flac gives FLAC.
         info.putString("FORMAT", mediaPath.substring(mediaPath.lastIndexOf(".") + 1).toUpperCase());
         info.putString("CHANNEL", channel);
         info.putString("SIZE", this.formatFileSize(mediaPath));
         retriever.release();
         info.putInt("DURATION", Integer.valueOf(duration));
         return info;
      } catch (Throwable throwable) {
         throwable.printStackTrace();
         return null;
      }
   }

   /**
    * Builds the tag bundle the info dialog edits. Each blank argument is filled from the file's
    * own metadata, so media-store values take priority when present; genre always comes from the
    * file. Returns null if the retriever cannot open the file.
    */
   private Bundle buildTagBundle(String path, String albumID, String title, String album, String artist, String composer, String year) {
      try {
         MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         retriever.setDataSource(path);
         if (title == null || TextUtils.isEmpty(title)) {
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
         }

         if (album == null || TextUtils.isEmpty(album)) {
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
         }

         if (artist == null || TextUtils.isEmpty(artist)) {
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
         }

         if (composer == null || TextUtils.isEmpty(composer)) {
            composer = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
         }

         if (year == null || TextUtils.isEmpty(year)) {
            year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
         }

         String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
         retriever.release();
         Bundle tagBundle = new Bundle();
         tagBundle.putString("TITLE", title);
         tagBundle.putString("ALBUM", album);
         tagBundle.putString("ARTIST", artist);
         tagBundle.putString("COMPOSER", composer);
         tagBundle.putString("YEAR", year);
         tagBundle.putString("GENRE", genre);
         tagBundle.putString("ALBUM_ID", albumID);
         return tagBundle;
      } catch (Throwable throwable) {
         throwable.printStackTrace();
         return null;
      }
   }

   /**
    * Explains the grant and launches the document-tree picker under request code 1;
    * onActivityResult saves the result as sdCardUri. When the dialog already exists it is shown
    * again, and nothing happens while it is already on screen.
    */
   private void showSdCardPermissionDialog() {
      if (this.dialogBuilder == null) {
         this.dialogBuilder = new AlertDialog.Builder(this);
         this.dialogBuilder.setTitle("Need SDCard Write Permission");
         this.dialogBuilder.setMessage("Open File Manager > Choose SDCard > Tap SELECT to Grant Permission");
         this.dialogBuilder.setPositiveButton("Open File Manager", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.cancel();
               Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
               // Persistable and prefix grants let the chosen tree URI be kept across restarts and
               // cover every document below it.
               intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
               ArtistListActivity.this.startActivityForResult(intent, 1);
            }
         });
         this.dialog = this.dialogBuilder.create();
         this.dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
         this.dialog.show();
      } else {
         if (this.dialog.isShowing()) {
            return;
         }

         this.dialog.show();
      }

   }


   /**
    * Returns the text after the last dot in upper case. A path with no dot returns the whole path
    * in upper case.
    */
   private static String getFileExtension(String path) {
      return path.substring(path.lastIndexOf(".") + 1).toUpperCase();
   }

   /**
    * Reads one song's media-store row by _id. Indexes 0 to 7 follow the projection: title, album,
    * artist, composer, year, size, duration, display name. Entries stay null when no row matches
    * or the query throws, and buildTagBundle then falls back to the file's own tags.
    */
   private String[] queryMediaTags(String ID) {
      long MediaID = Long.parseLong(ID);
      String[] mediaStoreData = new String[8];
      String selection = "is_music != 0 and _id = " + MediaID;
      final String[] projection = new String[]{"title", "album", "artist", "composer", "year", "_size", "duration", "_display_name"};
      Cursor cursor = null;

      try {
         Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
         ContentResolver resolver = ApplicationContextProvider.getContext().getContentResolver();
         cursor = resolver.query(mediaUri, projection, selection, null, null);
         if (cursor != null) {
            cursor.moveToFirst();

            // _id is unique, so the loop normally runs once. If there were several rows, the last
            // one would win.
            while(!cursor.isAfterLast()) {
               mediaStoreData[0] = cursor.getString(0);
               mediaStoreData[1] = cursor.getString(1);
               mediaStoreData[2] = cursor.getString(2);
               mediaStoreData[3] = cursor.getString(3);
               mediaStoreData[4] = cursor.getString(4);
               mediaStoreData[5] = cursor.getString(5);
               mediaStoreData[6] = cursor.getString(6);
               mediaStoreData[7] = cursor.getString(7);
               Log.d("MediaStore Retrieved", "Title:" + cursor.getString(0));
               Log.d("MediaStore Retrieved", "Album:" + cursor.getString(1));
               Log.d("MediaStore Retrieved", "Artist:" + cursor.getString(2));
               Log.d("MediaStore Retrieved", "Filename:" + cursor.getString(7));
               cursor.moveToNext();
            }
         }
      } catch (Exception e) {
         Log.e("Media", e.toString());
      } finally {
         if (cursor != null) {
            cursor.close();
         }

      }

      return mediaStoreData;
   }

   /**
    * Uses the font file from assets unless the app is set to the default font. The popup texts are
    * drawn with it.
    */
   private Typeface getTypeface() {
      return !ApplicationContextProvider.useDefaultFont ? Typeface.createFromAsset(this.getAssets(), ApplicationContextProvider.getFontPath()) : Typeface.DEFAULT;
   }

   /**
    * Shows the tag and info dialog; its callbacks come back through MediaInfoListener. Clearing
    * permissionRequested means a later tree result counts as resuming a delete, unless the dialog
    * asks for access again.
    */
   private void showInfoDialog(Context context, Bundle propertyBundle, String path, boolean isVideo, boolean showDetails, String ID, Bundle tagBundle, boolean isEdit, Bitmap receivedBitmap, Bundle editedTagBundle) {
      permissionRequested = false;
      this.inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
      FragmentManager fm = this.getSupportFragmentManager();
      this.infoDialog = InfoDialogFragment.newInstance("Info Tag Dialog", context, propertyBundle, path, isVideo, showDetails, this.inputManager, ID, tagBundle, isEdit, receivedBitmap, editedTagBundle);
      this.infoDialog.show(fm, "Fx Fonts");
   }

   /**
    * Adds the selection option panel to the bottom of the list layout and slides it up.
    * bindOptionViews must run after the inflate, because the views it looks up live inside this
    * panel. exitSelectionMode removes the panel again.
    */
   private void showOptionPanel() {
      this.listParent = findViewById(R.id.artist_list_parent);
      View dialogView = this.getLayoutInflater().inflate(R.layout.list_option_dialog, this.listParent, false);
      ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
      dialogView.setVisibility(View.INVISIBLE);
      this.listParent.addView(dialogView, params);
      // The constraints are cloned and applied only after addView, so the new panel is a child of
      // the layout when they take effect.
      ConstraintSet constraintSet = new ConstraintSet();
      constraintSet.clone(this.listParent);
      constraintSet.connect(dialogView.getId(), ConstraintSet.END, this.listParent.getId(), ConstraintSet.END, 25);
      constraintSet.connect(dialogView.getId(), ConstraintSet.START, this.listParent.getId(), ConstraintSet.START, 0);
      constraintSet.connect(dialogView.getId(), ConstraintSet.BOTTOM, this.listParent.getId(), ConstraintSet.BOTTOM, 15);
      constraintSet.applyTo(this.listParent);
      Animation animation = AnimationUtils.loadAnimation(ApplicationContextProvider.getContext(), R.anim.bottom_up);
      ViewGroup dialogLayout = this.findViewById(R.id.list_option_parent);
      dialogLayout.startAnimation(animation);
      dialogLayout.setVisibility(View.VISIBLE);
      bindOptionViews();
   }

   /**
    * Shows the menu for one song in the middle of the screen: mark, share, delete, set as ringtone
    * and info. Each action dismisses the popup itself, except the ringtone choice, which dismisses
    * it only on YES.
    */
   private void showPopupWindow(final Context context, String title, String subtitle, String meta, final String path, final String albumId, final int position, final String fileId, final com.thoughtbot.expandablerecyclerview.models.ExpandableGroup item) {
      final Typeface typeface = this.getTypeface();
      this.listParent = findViewById(R.id.artist_list_parent);
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View popupView = inflater.inflate(R.layout.popup_window_layout, null);
      TextView popTitle = popupView.findViewById(R.id.popup_header_title);
      TextView subTitle = popupView.findViewById(R.id.popup_header_subtitle);
      TextView metaText = popupView.findViewById(R.id.popup_header_meta);
      TextView delete = popupView.findViewById(R.id.popup_delete_text);
      TextView shareText = popupView.findViewById(R.id.popup_send_text);
      final TextView markText = popupView.findViewById(R.id.popup_mark_text);
      TextView infoText = popupView.findViewById(R.id.popup_info_text);
      TextView ringTone = popupView.findViewById(R.id.popup_ringtone_text);
      final ImageView popHeaderIcon = popupView.findViewById(R.id.popup_header_icon);
      popTitle.setTypeface(typeface);
      subTitle.setTypeface(typeface);
      metaText.setTypeface(typeface);
      delete.setTypeface(typeface);
      shareText.setTypeface(typeface);
      markText.setTypeface(typeface);
      infoText.setTypeface(typeface);
      ringTone.setTypeface(typeface);
      popTitle.setText(title);
      subTitle.setText(subtitle);
      metaText.setText(meta);
      popTitle.setSelected(false);
      subTitle.setSelected(false);
      (new Handler()).postDelayed(new Runnable() {
         @Override
         public void run() {
            subTitle.setSelected(true);
            popTitle.setSelected(true);
         }
      }, 2000L);
      this.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      this.popupWindow.setElevation(5.0F);
      this.popupWindow.setFocusable(true);
      this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      this.popupWindow.setOutsideTouchable(true);
      this.popupWindow.setAnimationStyle(R.style.dialog_animation);
      this.popupWindow.showAtLocation(this.listParent, Gravity.CENTER, 0, 0);
      com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder builder = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder();
      builder.setCrossFadeEnabled(true);
      com.bumptech.glide.request.transition.DrawableCrossFadeFactory options = builder.build();
      // The Glide signature is the file's modification time, so a changed file gets a new cache
      // key instead of showing an older cached cover.
      GlideImageLoader.with(popHeaderIcon.getContext()).asBitmap().load(path).transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade(options)).signature(new com.bumptech.glide.signature.ObjectKey(new File(path).lastModified())).placeholder(R.drawable.albumgroup).error(R.drawable.albumgroup).diskCacheStrategy(DiskCacheStrategy.DATA).into(popHeaderIcon);
      markText.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            ArtistListActivity.this.popupWindow.dismiss();
            ArtistListActivity.this.selectItem(item, position);
         }
      });
      shareText.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            ((Vibrator)ArtistListActivity.this.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20L);
            ArtistListActivity.this.popupWindow.dismiss();
            ArtistListActivity.this.shareFile(path);
         }
      });
      delete.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            ((Vibrator)ArtistListActivity.this.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20L);
            ArtistListActivity.this.popupWindow.dismiss();
            ArtistListActivity.this.showDeleteConfirm(path, fileId);
         }
      });
      ringTone.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            AlertDialog.Builder ringToneBuilder = new AlertDialog.Builder(new ContextThemeWrapper(ArtistListActivity.this, R.style.myDialog));
            ringToneBuilder.setMessage("Confirm set as ringtone?");
            ringToneBuilder.setCancelable(true);
            ringToneBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  ArtistListActivity.this.popupWindow.dismiss();
                  // Builds the same URI that withAppendedId would: the audio collection URI, a
                  // slash, then the _id.
                  Uri uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + fileId);
                  RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                  ToastUtil.show(ArtistListActivity.this.getApplicationContext(), "Ringtone Set", Toast.LENGTH_SHORT);
               }
            });
            ringToneBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  dialog.cancel();
               }
            });
            Dialog ringToneDialog = ringToneBuilder.create();
            ringToneDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
            ringToneDialog.show();
         }
      });
      infoText.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            // Gets the media-store tags first, then the file details and the merged tag bundle.
            // The dialog opens for viewing: showDetails true, isEdit false, no image.
            String[] tags = ArtistListActivity.this.queryMediaTags(fileId);
            Bundle infoBundle = ArtistListActivity.this.getMediaInfo(path, false);
            Bundle tagBundle = ArtistListActivity.this.buildTagBundle(path, albumId, tags[0], tags[1], tags[2], tags[3], tags[4]);
            ((Vibrator)ArtistListActivity.this.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20L);
            ArtistListActivity.this.showInfoDialog(ArtistListActivity.this.getApplicationContext(), infoBundle, path, false, true, fileId, tagBundle, false, null, null);
            ArtistListActivity.this.popupWindow.dismiss();
         }
      });
   }

   /**
    * Replaces the adapter with one built over artistList and binds all four listeners again, so
    * each caller gets fresh click handling. The header and empty-state views then follow the
    * library state: not loaded, loaded with artists, or loaded but empty.
    */
   private void setArtistAdapter(List<ArtistItem> artistList) {
      recyclerView.setAdapter(null);
      this.adapter = null;
      this.adapter = new ArtistAdapter(artistList);
      recyclerView.setAdapter(adapter);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      recyclerView.setHasFixedSize(true);
      recyclerView.setItemViewCacheSize(50);
      recyclerView.setDrawingCacheEnabled(true);
      recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
      if (!PlaybackQueue.libraryLoaded) {
         this.fastScroller.setEnabled(false);
         this.recyclerView.setVisibility(View.INVISIBLE);
         this.headerText.setText("Artists ( N/A )");
      } else if (!artists.isEmpty()) {
         this.noMusicView.setVisibility(View.GONE);
         recyclerView.setVisibility(View.VISIBLE);
         this.fastScroller.setEnabled(true);
         this.headerText.setText("Artists ( " + artistList.size() + " )");
      } else {
         this.fastScroller.setEnabled(false);
         recyclerView.setVisibility(View.INVISIBLE);
         this.noMusicView.setVisibility(View.VISIBLE);
         this.headerText.setText("Artists ( N/A )");
      }

      adapter.setOnGroupLongClickListener(new ArtistAdapter.GroupLongClickListener() {
         @Override
         public void onGroupLongClick(final com.thoughtbot.expandablerecyclerview.models.ExpandableGroup groupItem, int itemPosition) {
            ((Vibrator)ArtistListActivity.this.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
            // The first long press enters selection mode and shows the panel. Every long press
            // marks the whole group and unticks mark-all.
            if (!ArtistListActivity.selectionMode) {
               ArtistListActivity.selectionMode = true;
               adapter.setSelectionMode(true);
               showOptionPanel();
            }

            adapter.selectGroup(groupItem);
            if (markAllBox.isChecked()) {
               markAllBox.setChecked(false);
            }
            markCountText.setText(adapter.getMarkCountText());
            Log.d("GroupLongClick", "OnGroupLongClick:On AlbumListActivity ");
         }
      });
      adapter.setOnItemClickListener(new ArtistAdapter.ItemClickListener() {
         @Override
         public void onItemClick(com.thoughtbot.expandablerecyclerview.models.ExpandableGroup groupItem, final int childPosition) {
            List<SongItem> songs =  ((ArtistItem) groupItem).getItems();
            // Outside selection mode, a tap hides the keyboard, returns the song's media id as the
            // RESULT_OK extra "mediaId" and closes the screen. In selection mode the tap only
            // toggles that song's mark.
            if (!ArtistListActivity.selectionMode) {
               inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
               inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
               Intent intent = new Intent();
               intent.putExtra("mediaId", songs.get(childPosition).getId());
               setResult(RESULT_OK, intent);
               finish();
            } else {
               ArtistListActivity.this.adapter.toggleSelection(groupItem, childPosition);
               ArtistListActivity.this.markCountText.setText(ArtistListActivity.this.adapter.getMarkCountText());
               if (ArtistListActivity.this.markAllBox.isChecked()) {
                  ArtistListActivity.this.markAllBox.setChecked(false);
               }
            }
         }
      });
      adapter.setOnItemLongClickListener(new ArtistAdapter.ItemLongClickListener() {
         @Override
         public void onItemLongClick(final com.thoughtbot.expandablerecyclerview.models.ExpandableGroup groupItem, final int childPosition) {
            ((Vibrator)ArtistListActivity.this.getApplicationContext().getSystemService(VIBRATOR_SERVICE)).vibrate(50L);
            if (!ArtistListActivity.selectionMode) {
               ArtistListActivity.selectionMode = true;
               adapter.setSelectionMode(true);
               showOptionPanel();
            }

            // The first long press on a song also starts selection mode. Each long press then
            // toggles that song and unticks mark-all.
            adapter.toggleSelection(groupItem, childPosition);
            markCountText.setText(ArtistListActivity.this.adapter.getMarkCountText());
            if (ArtistListActivity.this.markAllBox.isChecked()) {
               ArtistListActivity.this.markAllBox.setChecked(false);
            }
         }
      });
      adapter.setOnItemMenuListener(new ArtistAdapter.ItemMenuListener() {
         @Override
         public void onItemMenuClick(com.thoughtbot.expandablerecyclerview.models.ExpandableGroup groupItem, final int childPosition) {
            // Opening a song's menu ends selection mode first, so the popup's actions apply to
            // that one song.
            if (ArtistListActivity.selectionMode) {
               exitSelectionMode();
            }

            Vibrator vibrator = (Vibrator)ArtistListActivity.this.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
               vibrator.vibrate(30L);
            }
            ArtistItem artistItem =  (ArtistItem) groupItem;

            List<SongItem> songs = artistItem.getItems();
            String title =  songs.get(childPosition).getTitle();
            String subTitle =  songs.get(childPosition).getAlbum() + " - " + artistItem.getTitle();
            // Produces a header line such as "03:25 | MP3 | 4.70 MB".
            String headerMeta = ArtistListActivity.this.formatDuration(songs.get(childPosition).getDuration()) + " | " + ArtistListActivity.getFileExtension(songs.get(childPosition).getPath()) + " | " + ArtistListActivity.this.formatFileSize(songs.get(childPosition).getPath());
            ArtistListActivity.this.showPopupWindow(ArtistListActivity.this.getApplicationContext(), title, subTitle, headerMeta, songs.get(childPosition).getPath(), songs.get(childPosition).getAlbumId(), childPosition, songs.get(childPosition).getId(), groupItem);
         }
      });
   }

   /**
    * After 500 ms, once the loading dialog's window exists, shrinks its text view to 220 by 100
    * px. PlaybackQueue.skipLoadingResize turns this off, and any failure, such as the dialog being
    * gone, is only logged.
    */
   private void fixLoadingDialogSize() {
      (new Handler()).postDelayed(new Runnable() {
         @Override
         public void run() {
            if (!PlaybackQueue.skipLoadingResize) {
               try {
                  View dialogView = ArtistListActivity.this.loadingDialog.getDialog().getWindow().getDecorView();
                  GraduallyTextView catLoadingText = dialogView.findViewById(R.id.graduallyTextView);
                  ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)catLoadingText.getLayoutParams();
                  params.width = 220;
                  params.height = 100;
                  catLoadingText.setLayoutParams(params);
                  Log.d("CatLoadingMargin", "run: MarginSetInvoked ");
               } catch (Throwable throwable) {
                  Log.e("ExceptionRaised!", "run: AlbumListActivity");
               }

            }
         }
      }, 500L);
   }

   /**
    * Looks up the option panel's views and wires them. Mark-all marks or clears every song, then
    * expands or collapses all groups through the header buttons; a long press on it always clears.
    * Playlist and queue only show a not-available toast.
    */
   private void bindOptionViews() {
      this.markAllBox = findViewById(R.id.mark_all);
      this.markCountText = findViewById(R.id.mark_count);
      this.closeOptionButton = findViewById(R.id.close_list_option);
      this.sendOptionLayout = findViewById(R.id.option_send_parent);
      this.deleteOptionLayout = findViewById(R.id.option_delete_parent);
      this.playlistOptionLayout = findViewById(R.id.add_playlist_parent);
      this.queueOptionLayout = findViewById(R.id.add_queue_parent);
      markCountText.setText(adapter.getMarkCountText());
      markAllBox.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            ((Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
            boolean isChecked = ((CheckBox)v).isChecked();

            adapter.selectAll(isChecked);
            markCountText.setText(adapter.getMarkCountText());
            ImageButton clickButton;
            if (isChecked) {
               clickButton = layoutUpDownButton;
            } else {
               clickButton = layoutUpButton;
            }

            // Reuses the header buttons' handlers: checked expands every group and unchecked
            // collapses them.
            clickButton.performClick();
         }
      });
      markAllBox.setLongClickable(true);
      markAllBox.setOnLongClickListener(new View.OnLongClickListener() {
         @Override
         public boolean onLongClick(View view) {
            ((Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
            markAllBox.setChecked(false);
            adapter.selectAll(false);
            markCountText.setText(adapter.getMarkCountText());
            layoutUpButton.performClick();
            return true;
         }
      });
      closeOptionButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            ((Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
            exitSelectionMode();
         }
      });
      playlistOptionLayout.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            ((Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
            ToastUtil.show(getApplicationContext(), "Currently Not Available", Toast.LENGTH_SHORT);
         }
      });
      queueOptionLayout.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            ((Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
            ToastUtil.show(getApplicationContext(), "Currently Not Available", Toast.LENGTH_SHORT);
         }
      });
      sendOptionLayout.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            // Share and delete both need at least one marked song; with none, a short vibration
            // and a toast are shown instead.
            if (adapter.getSelectedCount() > 0) {
               shareSelectedMedia();
            } else {
               ((Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20L);
               ToastUtil.show(getApplicationContext(), "Please Select media First", Toast.LENGTH_SHORT);
            }
         }
      });
      deleteOptionLayout.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if (adapter.getSelectedCount() == 0) {
               ((Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20L);
               ToastUtil.show(getApplicationContext(), "Please Select media First", Toast.LENGTH_SHORT);
            } else {
               Log.e("DeleteButtonClicked", "onClick: Invoked");
               AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(ArtistListActivity.this, R.style.myDialog));
               confirmDialogBuilder.setTitle("Confirm Delete ?");
               confirmDialogBuilder.setMessage("         Selected: " + ArtistListActivity.this.adapter.getSelectedCount());
               confirmDialogBuilder.setCancelable(true);
               confirmDialogBuilder.setIcon(R.drawable.delete_icons);
               confirmDialogBuilder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     // The progress dialog is shown first, and deleteSelectedFiles runs on this
                     // same thread 500 ms later.
                     ArtistListActivity.this.showDeletingProgress();
                     (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                           ArtistListActivity.this.deleteSelectedFiles();
                        }
                     }, 500L);
                  }
               });
               confirmDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.cancel();
                  }
               });
               Dialog deleteDialog = confirmDialogBuilder.create();
               deleteDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
               deleteDialog.show();
            }
         }
      });
   }

   /**
    * Loads an image with its longer side capped near 1000 px. A first pass reads only the bounds,
    * and the scale is then passed through the density fields. A 2000 by 1500 image gives scale
    * 0.5, inDensity 10000 and inTargetDensity 5000, so the second decode yields 1000 by 750.
    * Images within the limit keep their size. Returns null if the file cannot be opened.
    */
   private Bitmap decodeScaledBitmap(String imagePath) {
      Uri imageUri = Uri.fromFile(new File(imagePath));
      final int IMAGE_MAX_SIZE = 1000;
      ContentResolver resolver = this.getApplicationContext().getContentResolver();

      InputStream stream1;
      try {
         stream1 = resolver.openInputStream(imageUri);
      } catch (FileNotFoundException e) {
         Log.e("ExceptionRaised", "Image not found.", e);
         return null;
      }

      BitmapFactory.Options optionsBounds = new BitmapFactory.Options();
      optionsBounds.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(stream1, null, optionsBounds);
      float scale = Math.min((float)IMAGE_MAX_SIZE / optionsBounds.outWidth, (float)IMAGE_MAX_SIZE / optionsBounds.outHeight);
      if (scale < 1.0F) {
         optionsBounds.inDensity = 10000;
         optionsBounds.inTargetDensity = (int)(10000.0F * scale);
      }

      optionsBounds.inJustDecodeBounds = false;

      try {
         stream1.close();
      } catch (IOException e) {
      }

      InputStream stream2;
      try {
         // A second stream is opened because the bounds pass has already read the first one.
         stream2 = resolver.openInputStream(imageUri);
      } catch (FileNotFoundException e) {
         Log.e("ExceptionRaised", "Image not found.", e);
         return null;
      }

      Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, optionsBounds);

      try {
         stream2.close();
      } catch (IOException e) {
      }

      return bitmap;
   }

   /**
    * Sends the picked image to a crop activity under request code 3. It asks for a 768 by 768
    * square JPEG written to cropTempImage.jpg in the cache directory. Every app that can take the
    * intent gets read and write access to that output URI. With no crop app, the picked image is
    * scaled and handed straight back to the info dialog in edit mode.
    */
   private void startCrop(Uri resultUri, String imagePath) {
      try {
         Uri dstUri = FileProvider.getUriForFile(ApplicationContextProvider.getContext(), "com.VeltaVia.sonaplayer", new File(ApplicationContextProvider.getContext().getCacheDir(), "cropTempImage.jpg"));
         Uri fileUri = FileProvider.getUriForFile(ApplicationContextProvider.getContext(), "com.techno.fx.video.media.player.ad", new File(resultUri.getPath()));
         ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
         builder.setStream(fileUri);
         Intent intent = builder.getIntent();
         intent.setAction("com.android.camera.action.CROP");
         intent.setDataAndType(fileUri, "image/*");
         intent.putExtra("crop", true);
         intent.putExtra("noFaceDetection", true);
         intent.putExtra("scale", true);
         intent.putExtra("scaleUpIfNeeded", true);
         intent.putExtra("aspectX", 1);
         intent.putExtra("aspectY", 1);
         intent.putExtra("outputX", 768);
         intent.putExtra("outputY", 768);
         intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
         List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

         for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            this.grantUriPermission(packageName, dstUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
         }

         intent.putExtra("output", dstUri);
         this.startActivityForResult(intent, 3);
      } catch (ActivityNotFoundException e) {
         e.printStackTrace();
         ToastUtil.show(this.getApplicationContext(), "Whoops - your device doesn't support the crop action!", Toast.LENGTH_LONG);
         Bitmap pendingBitmap = this.decodeScaledBitmap(imagePath);
         this.showInfoDialog(this.getApplicationContext(), pendingInfoBundle, pendingFilePath, pendingVideoFlag, false, pendingMediaId, pendingTagBundle, true, pendingBitmap, pendingEditedTags);
      } catch (Exception e) {
         e.printStackTrace();
         ToastUtil.show(this.getApplicationContext(), "Gallery not supported", Toast.LENGTH_LONG);
      }

   }

   /**
    * Marks one song from the popup menu, entering selection mode and showing the panel if it is
    * not active yet.
    */
   private void selectItem(final com.thoughtbot.expandablerecyclerview.models.ExpandableGroup groupItem, final int childPosition) {
      ((Vibrator)this.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
      if (!selectionMode) {
         selectionMode = true;
         this.adapter.setSelectionMode(true);
         this.showOptionPanel();
      }

      this.adapter.toggleSelection(groupItem, childPosition);
      this.markCountText.setText(this.adapter.getMarkCountText());
   }

   /**
    * Deletes every marked song; the map goes from media id to path. Each file gets a direct
    * delete, or the SD tree when that fails. The first file the tree cannot delete stops the loop
    * and hands over to the permission flow, and after a grant onActivityResult calls this method
    * again with the same marks. onDeleteComplete runs only when the loop finishes.
    */
   private void deleteSelectedFiles() {
      // Clearing single-delete state keeps a later grant from being taken as a popup-menu delete.
      if (this.singleDeletePending) {
         this.singleDeletePending = false;
         this.pendingDeleteId = null;
         this.pendingDeletePath = null;
      }

      HashMap<String, String> deleteMap = this.adapter.getSelectedMedia();
      if (deleteMap != null && deleteMap.size() != 0) {
         for (Map.Entry<String, String> entry : deleteMap.entrySet()) {
            String path = entry.getValue();
            String ID = entry.getKey();
            File media = new File(path);
            // Direct delete first; the SD tree is the fallback. A file already gone, deleted before an
            // earlier run of this batch stopped, counts as deleted.
            if (media.delete() || !media.exists()) {
               long mediaId = Long.valueOf(ID);
               Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId);
               this.getContentResolver().delete(contentUri, null, null);
            } else {
               Log.d("FilePacked", "path:" + path);
               if (!this.deleteMediaFile(sdCardUri, media, ID)) {
                  this.deletePending = true;
                  break;
               }
            }

            // Reset after every file removed; only the break path leaves it true.
            this.deletePending = false;
         }

         // Example: with three marked files, the second fails in the SD tree and the loop breaks.
         // The flag is reset here for the next run, and onDeleteComplete waits for that run to
         // finish.
         if (!this.deletePending) {
            this.onDeleteComplete();
         } else {
            this.deletePending = false;
         }

      } else {
         Log.e("Empty Media List", "shareMedia: Returned!!");
         ToastUtil.show(this.getApplicationContext(), "Operation Failed! Something Went Wrong", Toast.LENGTH_LONG);
      }
   }


   /**
    * Searches without regard to case. An artist stays when its name contains the query; otherwise
    * it stays if any of its song titles does. The query "bea" keeps an artist named "The Beatles"
    * without checking the songs.
    */
   private void filterArtists(String query) {
      List<ArtistItem> filteredArtistList = new ArrayList<>();

      try {
         for (ArtistItem artistItem : artists) {

            List<SongItem> songs = artistItem.getItems();
            if (!artistItem.getTitle().toLowerCase().contains(query.toLowerCase())) {
               // If artist title of the group doesn't match the query, then check for the matching child items
               for (SongItem child : songs) {
                  if (child.getTitle().toLowerCase().contains(query.toLowerCase())) {
                     filteredArtistList.add(artistItem);
                     Log.d("SearchingChilds", "processQuery: Iinvoked");
                     break; // Break the loop once matching child is found
                  }
               }
            }else {
               filteredArtistList.add(artistItem);
            }
               // The adapter is rebuilt after each artist is checked, so the final pass shows the
               // whole filtered list. With an empty library this line is never reached and the
               // list stays as it was.
               setArtistAdapter(filteredArtistList);

               if (selectionMode) {
                  markCountText.setText(adapter.getMarkCountText());
               }
               if (filteredArtistList.size() == 0) {
                  this.fastScroller.setEnabled(false);
               } else {
                  this.fastScroller.setEnabled(true);
               }
            }

      } catch (Throwable throwable) {
         // Any failure during the search closes the search view.
         if (!this.searchView.isIconified()) {
            this.searchView.onActionViewCollapsed();
         }
      }

   }

   /**
    * Leaves selection mode: slides the panel down, removes it from the layout and drops some of
    * its view references, which bindOptionViews looks up again next time. notifyDataSetChanged
    * then redraws every row under the adapter's new mode.
    */
   private void exitSelectionMode() {
      selectionMode = false;
      this.slideDown(this.optionPanel = findViewById(R.id.list_option_parent));
      this.listParent.removeView(this.optionPanel);
      this.markAllBox = null;
      this.markCountText = null;
      this.closeOptionButton = null;
      this.adapter.setSelectionMode(false);
      this.adapter.notifyDataSetChanged();
   }

   /**
    * Shares one file through a FileProvider URI whose authority is the package name, using a
    * chooser.
    */
   private void shareFile(String filePath) {
      Intent shareIntent = new Intent();
      shareIntent.setAction(Intent.ACTION_SEND);
      shareIntent.setType("*/*");
      File fileWithinMyDir = new File(filePath);
      Log.d("FilePacked", "path:" + filePath);
      Uri fileUri = FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName(), fileWithinMyDir);
      this.grantUriPermission(this.getPackageManager().toString(), fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
      this.startActivity(Intent.createChooser(shareIntent, "Share Media via"));
   }

   /**
    * The header is hidden while the search is open. Typing and submitting both filter, and submit
    * also drops focus. Closing the search shows the full list again and updates the mark count if
    * selection is active.
    */
   private void setupSearch() {
      this.searchView = findViewById(R.id.album_search);
      this.searchView.setOnSearchClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            headerText.setVisibility(View.GONE);
         }
      });
      this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
         @Override
         public boolean onQueryTextChange(String newText) {
            filterArtists(newText);
            return false;
         }

         @Override
         public boolean onQueryTextSubmit(String query) {
            ArtistListActivity.this.filterArtists(query);
            ArtistListActivity.this.searchView.clearFocus();
            return true;
         }
      });
      this.searchView.setOnCloseListener(new SearchView.OnCloseListener() {
         @Override
         public boolean onClose() {
            headerText.setVisibility(View.VISIBLE);
            setArtistAdapter(artists);
            if (selectionMode) {
               markCountText.setText(adapter.getMarkCountText());
            }
            return false;
         }
      });
   }

   /**
    * Shares every marked file in one ACTION_SEND_MULTIPLE chooser; each path becomes a
    * FileProvider URI. A null or empty selection shows a failure toast.
    */
   private void shareSelectedMedia() {
      HashMap<String, String> shareMap = adapter.getSelectedMedia();
      Log.d("Entered In adapter", "shareMedia: ListStyle 1 Invoked ");
      if (shareMap != null && shareMap.size() != 0) {
         Intent shareIntent = new Intent();
         shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
         shareIntent.setType("*/*");
         ArrayList<Uri> filesToSend = new ArrayList<>();

         for (Map.Entry<String, String> entry : shareMap.entrySet()) {
            String path = entry.getValue();
            File fileWithinMyDir = new File(path);
            Log.d("FilePacked", "path:" + path);
            Uri fileUri = FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName(), fileWithinMyDir);
            this.grantUriPermission(this.getPackageManager().toString(), fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            filesToSend.add(fileUri);
         }

         shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesToSend);
         this.startActivity(Intent.createChooser(shareIntent, "Share Media via"));
      } else {
         Log.e("Empty Media List", "shareMedia: Returned!!");
         ToastUtil.show(this.getApplicationContext(), "Operation Failed! Something Went Wrong", Toast.LENGTH_LONG);
      }
   }

   /**
    * Creates a new spinner dialog each time; deleteMediaFile and onDeleteComplete act on whichever
    * one is current.
    */
   final void showDeletingProgress() {
      this.progressDialog = new ProgressDialog(this);
      this.progressDialog.setTitle("Deleting Media File");
      this.progressDialog.setMessage("Please Wait...");
      this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      this.progressDialog.setIndeterminate(true);
      this.progressDialog.show();
   }

   /**
    * Formats milliseconds as mm:ss below an hour and hh:mm:ss from an hour up. 125000 gives 02:05.
    * 3725000 gives 01:02:05: 62 minutes less 60 is 2, and 3725 seconds less 62 times 60 is 5.
    */
   private String formatDuration(long duration) {
      if ((int)duration < 3600000) {
         return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((int)duration), TimeUnit.MILLISECONDS.toSeconds((int)duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((int)duration)));
      } else {
         return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours((int)duration), TimeUnit.MILLISECONDS.toMinutes((int)duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((int)duration)), TimeUnit.MILLISECONDS.toSeconds((int)duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((int)duration)));
      }
   }

   /**
    * After 2 s it shows the placeholder list and a loading dialog, then asks for a library refresh
    * through the "refreshLibrary" broadcast; onDialogDismissed, called once the library has
    * reloaded, swaps in the loaded artists. The dialog and builder are nulled so the permission
    * dialog is rebuilt next time.
    */
   final void onDeleteComplete() {
      if (!this.searchView.isIconified()) {
         this.searchView.onActionViewCollapsed();
      }

      this.headerText.setText("Artists ( N/A )");
      this.headerText.setVisibility(View.VISIBLE);
      // progressDialog must already exist here; both delete paths create it through
      // showDeletingProgress before they arrive.
      this.progressDialog.setMessage("Updating Library...");
      (new Handler()).postDelayed(new Runnable() {
         @Override
         public void run() {
            ArtistListActivity.this.exitSelectionMode();
            if (!ArtistListActivity.this.searchView.isIconified()) {
               ArtistListActivity.this.searchView.onActionViewCollapsed();
            }

            ArtistListActivity.this.progressDialog.dismiss();
            ArtistListActivity.this.setArtistAdapter(ArtistData.defaultList);
            ArtistListActivity.this.dialog = null;
            ArtistListActivity.this.dialogBuilder = null;
            Runtime.getRuntime().gc();
            ArtistListActivity.this.recyclerView.setVisibility(View.INVISIBLE);
            ArtistListActivity.this.loadingDialog = new CatLoadingView();
            ArtistListActivity.this.loadingDialog.setClickCancelAble(false);
            ArtistListActivity.this.loadingDialog.setCancelable(false);
            ArtistListActivity.this.loadingDialog.show(ArtistListActivity.this.getSupportFragmentManager(), "");
            ArtistListActivity.this.fixLoadingDialogSize();
            ArtistListActivity.this.sendBroadcast(new Intent("refreshLibrary"));
            ((Vibrator)ArtistListActivity.this.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20L);
            ToastUtil.show(ArtistListActivity.this.getApplicationContext(), "Media Files Deleted", Toast.LENGTH_LONG);
         }
      }, 2000L);
   }

   /**
    * Uses binary units with two decimals: 5242880 bytes gives 5.00 MB and 512 bytes gives 0.50 KB.
    * A missing file has length 0 and shows 0.00 KB. The limits are 1024 squared, cubed and to the
    * fourth power, and a size of 1 TB or more returns an empty string.
    */
   public String formatFileSize(String path) {
      long size = (new File(path)).length();
      DecimalFormat decimalFormat = new DecimalFormat("0.00");
      float fileSize = size;
      if (fileSize < 1048576.0F) {
         return decimalFormat.format(fileSize / 1024.0F) + " KB";
      } else if (fileSize < 1.07374182E9F) {
         return decimalFormat.format(fileSize / 1048576.0F) + " MB";
      } else if (fileSize < 1.0995116E12F) {
         return decimalFormat.format(fileSize / 1.07374182E9F) + " GB";
      } else {
         return "";
      }
   }

   /**
    * Wraps the base context with ViewPump, so view inflation in this activity passes through its
    * interceptors.
    */
   @Override
   protected void attachBaseContext(Context newBase) {
      super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
   }

   /**
    * At 400 ms the screen shows the placeholder list and the loading dialog, as after a delete. At
    * 500 ms any edited image is written to the private file "albumBitmap.png" and the result is
    * broadcast, upon which the library reloads and onDialogDismissed shows the list again. The
    * dialog must be up before the broadcast.
    */
   @Override
   public void onSaveTagResult(final String renameID, final Bundle newTagBundle) {
      ToastUtil.show(this.getApplicationContext(), "Updating...", Toast.LENGTH_LONG);
      Log.e("renameID", "onSaveTagResult: ID:" + renameID);
      (new Handler()).postDelayed(new Runnable() {
         @Override
         public void run() {
            // path stays null when there is no bundle, so the broadcast then carries no image file
            // name.
            String path = null;
            if (newTagBundle != null) {
               try {
                  Bitmap editedBitmap = newTagBundle.getParcelable("IMAGE");
                  path = "albumBitmap.png";
                  FileOutputStream stream = ArtistListActivity.this.openFileOutput("albumBitmap.png", Context.MODE_PRIVATE);
                  if (editedBitmap != null) {
                     editedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                     editedBitmap.recycle();
                  }

                  stream.close();
                  Log.d("BitmapWrittenToStream", "run:Invoked ");
               } catch (Exception e) {
                  e.printStackTrace();
               }

               // The bitmap was recycled above, so it is taken out of the bundle before the bundle
               // goes into the broadcast.
               try {
                  Bitmap recycledBitmap = newTagBundle.getParcelable("IMAGE");
                  if (recycledBitmap != null) {
                     newTagBundle.remove("IMAGE");
                  }
               } catch (Exception e) {
                  Log.e("ExceptionRaised", "run: " + e);
                  e.printStackTrace();
               }
            }

            // Receivers get the media id, the name of the private image file and the edited tags.
            Intent intent = new Intent("saveTagResult");
            intent.putExtra("renameId", renameID);
            intent.putExtra("albumImage", path);
            intent.putExtra("BUNDLE", newTagBundle);
            ArtistListActivity.this.sendBroadcast(intent);
         }
      }, 500L);
      (new Handler()).postDelayed(new Runnable() {
         @Override
         public void run() {
            if (!ArtistListActivity.this.searchView.isIconified()) {
               ArtistListActivity.this.searchView.onActionViewCollapsed();
            }

            ArtistListActivity.this.headerText.setText("Albums ( N/A )");
            ArtistListActivity.this.headerText.setVisibility(View.VISIBLE);
            ArtistListActivity.this.setArtistAdapter(ArtistData.defaultList);
            ArtistListActivity.this.dialog = null;
            ArtistListActivity.this.dialogBuilder = null;
            Runtime.getRuntime().gc();
            ArtistListActivity.this.recyclerView.setVisibility(View.INVISIBLE);
            ArtistListActivity.this.loadingDialog = new CatLoadingView();
            ArtistListActivity.this.loadingDialog.setClickCancelAble(false);
            ArtistListActivity.this.loadingDialog.setCancelable(false);
            ArtistListActivity.this.loadingDialog.show(ArtistListActivity.this.getSupportFragmentManager(), "");
            ArtistListActivity.this.fixLoadingDialogSize();
         }
      }, 400L);
   }

   /**
    * Continues three flows by request code: 1 is the SD-card tree grant, 2 the picked cover image
    * and 3 the cropped result. A cancelled result does nothing, and any other code is ignored.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      switch(requestCode) {
      case 1:
         if (resultCode == RESULT_OK) {
            sdCardUri = data.getData();
            if (sdCardUri != null) {

               // Keeps the read grant the picker returned and adds write.
               // takePersistableUriPermission then keeps that access for later deletes.
               int flags = (data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
               this.getContentResolver().takePersistableUriPermission(sdCardUri, flags);
               Log.d("SDcardUri", "onActivityResult: Uri:  " + sdCardUri.toString());
               // Saved under SDCardUri so onCreate can restore the tree in later sessions;
               // canReadSD is set along with it.
               this.preferences = this.getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE);
               SharedPreferences.Editor editor = this.preferences.edit();
               editor.putString("SDCardUri", sdCardUri.toString());
               editor.putBoolean("canReadSD", true);
               editor.commit();

               if (permissionRequested) {
                  ToastUtil.show(getApplicationContext(),"Permission Granted",Toast.LENGTH_SHORT);
                  permissionRequested = false;
               }else {
                  // A single delete shows progress itself when its confirm dialog is accepted
                  // again, so only the batch path needs the dialog here.
                  if (!singleDeletePending) {
                     this.showDeletingProgress();
                  }

                  (new Handler()).postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        if (singleDeletePending) {
                           showDeleteConfirm(pendingDeletePath, pendingDeleteId);
                        } else {
                           deleteSelectedFiles();
                        }
                     }
                  }, 500L);
               }
            }
         }
         break;
      case 2:
         if (resultCode == RESULT_OK && data != null) {
            Log.e("UriReceived", "onActivityResult: AlbumUri: " + data.getData().toString());
            Uri selectedImageUri = data.getData();
            // UriPathResolver turns the picked content URI into a file path for the crop step.
            String path = new com.VeltaVia.sonaplayer.UriPathResolver().getPath(ApplicationContextProvider.getContext(), selectedImageUri);
            Log.d("UriToPath", "onActivityResult: " + path);
            Uri resultUri = Uri.fromFile(new File(path));
            this.startCrop(resultUri, path);
         }
         break;
      case 3:
         if (resultCode == RESULT_OK && data != null) {
            try {
               // The open dialog is closed and rebuilt in edit mode with the cropped image, using
               // the arguments onAlbumImagePickRequested saved.
               if (this.infoDialog != null) {
                  this.infoDialog.dismiss();
               }

               Uri resultUri = data.getData();
               Log.e("CroppedUriReceived", "onActivityResult:Uri: " + resultUri.toString());
               Bitmap bitmap = this.readBitmapAndDelete(resultUri);
               this.showInfoDialog(this.getApplicationContext(), pendingInfoBundle, pendingFilePath, pendingVideoFlag, false, pendingMediaId, pendingTagBundle, true, bitmap, pendingEditedTags);
            } catch (Throwable throwable) {
               ToastUtil.show(this.getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT);
               this.showInfoDialog(this.getApplicationContext(), pendingInfoBundle, pendingFilePath, pendingVideoFlag, false, pendingMediaId, pendingTagBundle, true, null, pendingEditedTags);
            }
         }
         break;
      default:
         break;
      }
   }

   /**
    * Back leaves selection mode first; only a second press leaves the screen.
    */
   @Override
   public void onBackPressed() {
      if (selectionMode) {
         this.exitSelectionMode();
      } else {
         super.onBackPressed();
      }
   }

   /**
    * Loads the artists from ArtistData, restores the saved SD tree URI and picks one of three
    * starts. If the library is not loaded, a hidden placeholder list sits behind the loading
    * dialog until onDialogDismissed. Otherwise the list is either empty or full of artists. Search
    * and the expand and collapse buttons are wired afterwards.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.artist_list_activity);
      this.getWindow().setBackgroundDrawable(null);
      artists = ArtistData.artistList;
      this.preferences = this.getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE);
      String uriString = this.preferences.getString("SDCardUri", null);
      if (!TextUtils.isEmpty(uriString)) {
         sdCardUri = Uri.parse(uriString);
         Log.d("MediaListActivity", "onCreate: SdcardUri:" + uriString);
      }

      this.noMusicView = findViewById(R.id.no_mucic_view);
      this.headerText = findViewById(R.id.artist_list_header);
      this.recyclerView = findViewById(R.id.recycler_view_nested);
      this.fastScroller = findViewById(R.id.fast_scroller_artists);
      this.layoutUpDownButton = findViewById(R.id.layout_up_down);
      this.layoutUpButton = findViewById(R.id.layout_up);
      // A new screen starts without the panel, even if an earlier instance left the static flag
      // set.
      selectionMode = false;
      this.deletePending = false;
      if (!PlaybackQueue.libraryLoaded) {
         this.setArtistAdapter(ArtistData.defaultList);
         this.recyclerView.addOnScrollListener(this.fastScroller.getOnScrollListener());
         this.fastScroller.setRecyclerView(this.recyclerView);
         this.recyclerView.setVisibility(View.INVISIBLE);
         this.loadingDialog = new CatLoadingView();
         this.loadingDialog.setClickCancelAble(false);
         this.loadingDialog.setCancelable(false);
         this.loadingDialog.show(this.getSupportFragmentManager(), "");
         this.headerText.setText("Artists ( N/A )");
         this.fixLoadingDialogSize();
      } else if (artists.isEmpty()) {
         this.setArtistAdapter(ArtistData.defaultList);
         this.recyclerView.addOnScrollListener(this.fastScroller.getOnScrollListener());
         this.fastScroller.setRecyclerView(this.recyclerView);
         this.headerText.setText("Artists ( N/A )");
      } else {
         this.setArtistAdapter(artists);
         this.recyclerView.addOnScrollListener(this.fastScroller.getOnScrollListener());
         this.fastScroller.setRecyclerView(this.recyclerView);
      }

      this.getWindow().setBackgroundDrawable(null);
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
      this.setupSearch();
      this.layoutUpDownButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            ((Vibrator)getApplicationContext().getSystemService(VIBRATOR_SERVICE)).vibrate(20L);
            if (artists.size() != 0 && adapter != null) {
               // listItemCount is the adapter's count of visible rows, song rows included, so it
               // can be larger than the number of groups. Steps that throw are logged and the loop
               // goes on.
               int listItemCount = recyclerView.getAdapter().getItemCount();

               // First pass toggles every expanded row, second pass toggles every group that is not expanded.
               for(int i = listItemCount - 1; i >= 0; --i) {
                  try {
                     if (adapter.isGroupExpanded(i)) {
                        adapter.toggleGroup(i);
                        Log.d("ToatlItemCount", "Loop1: " + recyclerView.getAdapter().getItemCount());
                     }
                  } catch (Throwable throwable) {
                     Log.e("ExceptionRaised", "onClick: " + throwable);
                  }
               }

               // After this pass every group is expanded.
               int groupCount = adapter.getGroups().size();
               for(int i = groupCount - 1; i >= 0; --i) {
                  if (!adapter.isGroupExpanded(i)) {
                     adapter.toggleGroup(i);
                     Log.d("ToatlItemCount", "Loop2: " + recyclerView.getAdapter().getItemCount());
                  }
               }

            }
         }
      });
      this.layoutUpButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            ((Vibrator)getApplicationContext().getSystemService(VIBRATOR_SERVICE)).vibrate(20L);
            // Only the first pass of the up-down button runs here, followed by adapter.notifyDataSetChanged().
            if (artists.size() != 0 && adapter != null) {
               int listItemCount = recyclerView.getAdapter().getItemCount();

               for(int i = listItemCount - 1; i >= 0; --i) {
                  try {
                     if (adapter.isGroupExpanded(i)) {
                        adapter.toggleGroup(i);
                        Log.d("ToatlItemCount", "Loop3: " + recyclerView.getAdapter().getItemCount());
                     }
                  } catch (Throwable throwable) {
                     Log.e("ExceptionRaised", "onClick: " + throwable);
                  }
               }

               adapter.notifyDataSetChanged();
            }
         }
      });
   }

   /**
    * Detaches the adapter and clears the PlaybackQueue listener that onResume sets.
    */
   @Override
   public void onDestroy() {
      recyclerView.setAdapter(null);
      PlaybackQueue.setListener(null);
      this.adapter = null;
      this.recyclerView = null;
      this.dialog = null;
      this.dialogBuilder = null;
      Runtime.getRuntime().gc();
      System.gc();
      super.onDestroy();
   }

   /**
    * Sets the slide-in and slide-out animations for the transition that follows.
    */
   @Override
   public void onPause() {
      this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
      super.onPause();
   }

   /**
    * The adapter restores its own state from the bundle that onSaveInstanceState filled.
    */
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      this.adapter.onRestoreInstanceState(savedInstanceState);
   }

   @Override
   public void onResume() {
      super.onResume();
      PlaybackQueue.setListener(this);
   }

   /**
    * The adapter writes its own state into the bundle next to the activity's.
    */
   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      this.adapter.onSaveInstanceState(outState);
   }

   @Override
   public void onStart() {
      super.onStart();
   }

   /**
    * Called by the info dialog when it needs SD access. The flag makes the grant result end with a
    * toast instead of resuming a delete.
    */
   @Override
   public void onSdCardPermissionRequested() {
      ArtistListActivity.permissionRequested = true;
      this.showSdCardPermissionDialog();
   }

   /**
    * Moves the view down by its own height over 400 ms. Fill-after keeps it there, and the view is
    * marked GONE right away.
    */
   public void slideDown(View view) {
      try {
         TranslateAnimation animate = new TranslateAnimation(0.0F, 0.0F, 0.0F, view.getHeight());
         animate.setDuration(400L);
         animate.setFillAfter(true);
         view.startAnimation(animate);
         view.setVisibility(View.GONE);
      } catch (Throwable throwable) {
         Log.e("slideDownException", "slideDown:  " + throwable);
      }

   }

   @Override
   public void onDialogDismissed() {
      // With no loading dialog up (a reload the screen did not wait for), only the list is shown
      // anew. Otherwise the dialog is torn down, then the no-music view or the full list is shown.
      if (this.loadingDialog == null) {
         this.setArtistAdapter(artists);
         return;
      }
      if (artists.size() == 0) {
         // dismissAllowingStateLoss lets the dismissal go through even after the activity has
         // saved its state.
         this.loadingDialog.onStop();
         this.loadingDialog.dismissAllowingStateLoss();
         this.loadingDialog.onDestroy();
         this.loadingDialog = null;
         this.noMusicView.setVisibility(View.VISIBLE);
         this.headerText.setText("Artists ( N/A )");
      } else {
         this.loadingDialog.onStop();
         this.loadingDialog.dismissAllowingStateLoss();
         this.loadingDialog.onDestroy();
         this.loadingDialog = null;
         this.noMusicView.setVisibility(View.GONE);
         this.setArtistAdapter(artists);
      }

   }

   /**
    * Saves every argument before leaving for the gallery under request code 2. Case 2 then crops
    * the pick, and case 3 rebuilds the dialog from these saved values.
    */
   @Override
   public void onAlbumImagePickRequested(Bundle infoBundle, String mediaPath, boolean isVideo, String mediaId, Bundle tagBundle, Bundle editedTags) {
      pendingInfoBundle = infoBundle;
      pendingFilePath = mediaPath;
      pendingVideoFlag = isVideo;
      pendingMediaId = mediaId;
      pendingTagBundle = tagBundle;
      pendingEditedTags = editedTags;
      this.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
   }
}
