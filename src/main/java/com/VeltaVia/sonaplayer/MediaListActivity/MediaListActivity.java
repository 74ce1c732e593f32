/*
 * Shows every item of PlaybackQueue.allMedia in one of three switchable RecyclerView layouts, each
 * backed by its own adapter chosen by the static listStyle, and lets the user search, mark, queue,
 * share, delete or set a ringtone. A plain tap returns the item's mediaId as the activity result;
 * a long press or the popup's mark option enters selection mode, which adds a bottom option bar.
 * Deletion first tries a plain file delete, then falls back to a persisted SD card document-tree
 * grant requested with request code 1. Album art editing runs a gallery pick (code 2), then a crop
 * (code 3), then reopens InfoDialogFragment from the static pending fields.
 */
package com.VeltaVia.sonaplayer.MediaListActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.VeltaVia.sonaplayer.ApplicationContextProvider;
import com.VeltaVia.sonaplayer.Haptics;
import com.VeltaVia.sonaplayer.GlideImageLoader;
import com.VeltaVia.sonaplayer.GlideRequest;
import com.VeltaVia.sonaplayer.InfoDialogFragment;
import com.VeltaVia.sonaplayer.ItemClickListener;
import com.VeltaVia.sonaplayer.MediaFileEntry;
import com.VeltaVia.sonaplayer.MediaItem;
import com.VeltaVia.sonaplayer.PlaybackQueue;
import com.VeltaVia.sonaplayer.RecyclerItemTouchListener;
import com.VeltaVia.sonaplayer.ToastUtil;
import com.VeltaVia.sonaplayer.UriPathResolver;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.techno.fx.video.media.player.ad.R;

import org.jaudiotagger.tag.TagOptionSingleton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * Implements InfoDialogFragment.MediaInfoListener so the info dialog can call back for SD
 * permission, album image picking and tag saving. Nearly every action is written out three times,
 * one branch per listStyle value, and only the adapter that matches listStyle is used.
 */
public class MediaListActivity extends AppCompatActivity implements InfoDialogFragment.MediaInfoListener
{

    RecyclerView recyclerView;
    private VerticalRecyclerViewFastScroller fastScroller;
    /**
     * Only the adapter that matches listStyle is created in onCreate. The others stay null until
     * the layout button cycles to them, so every access goes through a listStyle check.
     */
    MediaListAdapter listAdapter;
    MediaGridAdapter gridAdapter;
    MediaSmallGridAdapter smallGridAdapter;
    private SearchView searchView;
    private TextView allMediaHeader;
    TextView markCount;
    private PopupWindow popupWindow;
    private ImageButton layoutStyleButton;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Static, so it outlives a single instance. onCreate points it at PlaybackQueue.allMedia.
     * Search rebinds adapters from it after filtering, so it holds the unfiltered list while an
     * adapter may hold a filtered copy.
     */
    static List<MediaItem> mediaList = Collections.emptyList();
    /**
     * Index in mediaList of the item whose id matches the searchId preference. It keeps its last
     * value, 0 at start, when no item matches.
     */
    int searchPosition = 0;
    private static int listStyle = 1;   // 0 = list, 1 = grid, 2 = small grid
    /**
     * Taken from the first visible item just before a layout switch, and used to scroll the new
     * layout to that same item.
     */
    private static int savedScrollPosition = 0;
    /**
     * Static selection flag, true while the option bar is shown. onCreate resets it to false and
     * hideListOptions clears it.
     */
    private static boolean selectionMode = false;
    /**
     * Read from the marqueeFlag preference. When false, no marquee scroll listener is added and
     * marqueeRunnable is never posted.
     */
    private static boolean marqueeEnabled = true;
    /**
     * Records why the SD tree picker was opened: true when the info dialog asked for it, false
     * when a delete needed it. In onActivityResult this decides whether a grant only shows a toast
     * or retries the delete.
     */
    private static boolean sdCardPermissionRequested = false;
    /**
     * Anchor for long-press range selection. -1 means no anchor, so the next long press toggles
     * only the pressed item.
     */
    int lastClickedPosition = -1;
    ProgressDialog progressDialog;
    /**
     * Tree Uri persisted under the SDCardUri preference. While it is null, deleteViaDocumentTree
     * cannot resolve a document and asks for the grant instead.
     */
    static Uri sdCardUri;
    /**
     * Built on first use and then reused, so showSdCardPermissionDialog never stacks a second copy
     * of the dialog.
     */
    androidx.appcompat.app.AlertDialog.Builder permissionDialogBuilder = null;
    androidx.appcompat.app.AlertDialog permissionDialog = null;
    private InputMethodManager inputMethodManager;
    private InfoDialogFragment infoDialog;
    /**
     * Set when a document-tree delete fails inside a batch, so deleteSelectedMedia skips
     * refreshAfterDelete. It is reset before that method returns.
     */
    private boolean deleteFailed = false;
    /**
     * Main-thread handler that schedules marqueeRunnable. Removing its callbacks before each
     * repost keeps at most one run pending.
     */
    private Handler mainHandler = new Handler();
    /**
     * When true, a fresh SD grant replays the single-item delete held in pendingDeletePath and
     * pendingDeleteMediaId instead of running the batch delete.
     */
    boolean hasPendingDelete =false;
    String pendingDeletePath = null;
    String pendingDeleteMediaId = null;
    /**
     * Read from the MARK intent extra. When true, the activity opens straight into selection mode
     * and back returns to the player.
     */
    private boolean markMode = false;
    private FrameLayout recyclerWrapper;

    // Info dialog state kept while an album image is picked and cropped
    private static Bundle pendingInfoBundle;
    private static String pendingFilePath;
    private static boolean pendingVideoFlag;
    private static String pendingMediaId;
    private static Bundle pendingMetaBundle;
    private static Bundle pendingExtras;


    private RelativeLayout listOptionParent ;
    Button closeListOption;
    private CheckBox markAll;
    LinearLayout optionSendParent , optionDeleteParent , addPlaylistParent, addQueueParent;


    /**
     * Wraps the base context with ViewPumpContextWrapper so that views inflated by this activity
     * pass through ViewPump's inflation interceptors.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(context));
    }


    /**
     * Formats the file size with two decimals in binary units: below 1024*1024 bytes as KB, below
     * 1024^3 as MB, below 1024^4 as GB. For example, 1536 bytes gives 1.50 KB and 5242880 bytes
     * gives 5.00 MB. A missing file has length 0 and gives 0.00 KB. A file of 1024^4 bytes or more
     * matches no branch and returns an empty string. The decimal separator follows the default
     * locale.
     */
    public String getFileSize(String path) {
        String sizeText = "";
        File file = new File(path);
        long length = file.length();
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (length < 1048576.0f) {
            sizeText = decimalFormat.format(length / 1024.0f) + " KB";
        } else if (length < 1.0737418E9f) {
            sizeText = decimalFormat.format(length / 1048576.0f) + " MB";
        } else if (length < 1.09951162E12f) {
            sizeText = decimalFormat.format(length / 1.0737418E9f) + " GB";
        }
        return sizeText;
    }


    /**
     * Appends the current adapter's selected items to PlaybackQueue.queue, notifies queue
     * listeners, clears the selection and broadcasts QueueToggle. startPlayer is true for a long
     * press on the queue option, which also finishes the activity; a plain click stays on this
     * screen.
     */
    private void addToQueue(final boolean startPlayer)
    {
        // Haptic feedback on every call, even when nothing is selected.
        Vibrator vibs = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibs.vibrate(50);
        // With an empty selection, a long press still returns to the player through QueueToggle,
        // but with StartQueue and QueueSwitch false so the queue is not switched on. A plain click
        // only shows a toast.
        if(getSelectedCount() == 0)
        {
            if(startPlayer)
            {
                Intent toggleQueue = new Intent("QueueToggle");
                toggleQueue.putExtra("StartActivity", true);
                toggleQueue.putExtra("StartQueue", false);
                toggleQueue.putExtra("QueueSwitch" , false);
                sendBroadcast(toggleQueue);
                finish();
            }
            else
                ToastUtil.show(getApplicationContext(), "Please Select media First", Toast.LENGTH_SHORT);
            return;
        }

        else if(listStyle == 0)
        {
            // The count is read before selectAll(false) clears it, so the toast reports how many
            // items were queued.
            ToastUtil.show(getApplicationContext(), "" + listAdapter.getSelectedCount() + " Items Added", Toast.LENGTH_SHORT);
            PlaybackQueue.queue.addAll(listAdapter.getSelectedItems());
            PlaybackQueue.notifyQueueChanged();
            listAdapter.selectAll(false);
            markCount.setText(listAdapter.getSelectionText());
        }

        else if(listStyle == 1)
        {
            ToastUtil.show(getApplicationContext(), "" + gridAdapter.getSelectedCount() + " Items Added", Toast.LENGTH_SHORT);
            PlaybackQueue.queue.addAll(gridAdapter.getSelectedItems());
            PlaybackQueue.notifyQueueChanged();
            gridAdapter.selectAll(false);
            markCount.setText(gridAdapter.getSelectionText());
        }

        else if(listStyle == 2)
        {
            ToastUtil.show(getApplicationContext(), "" + smallGridAdapter.getSelectedCount() + " Items Added", Toast.LENGTH_SHORT);
            PlaybackQueue.queue.addAll(smallGridAdapter.getSelectedItems());
            PlaybackQueue.notifyQueueChanged();
            smallGridAdapter.selectAll(false);
            markCount.setText(smallGridAdapter.getSelectionText());
        }

        // StartQueue and QueueSwitch are true here because items were just added; StartActivity
        // mirrors startPlayer.
        Intent toggleQueue = new Intent("QueueToggle");
        toggleQueue.putExtra("StartActivity" ,startPlayer);
        toggleQueue.putExtra("StartQueue", true);
        toggleQueue.putExtra("QueueSwitch", true);
        sendBroadcast(toggleQueue);

        if(startPlayer)
            finish();
    }



    /**
     * Resets sdCardPermissionRequested, so a later SD grant counts as delete-driven unless the
     * dialog asks again through onSdCardPermissionRequested. Then shows a new InfoDialogFragment
     * carrying all file, tag and edit data. The crop flow calls it with isEdit true and the new
     * bitmap.
     */
    private void showInfoDialog(final Context context, Bundle fileInfo, String mediaPath, boolean fromVideo, boolean showDetails, String mediaId, Bundle mediaTagInfo, boolean isEdit, Bitmap newBitmap, Bundle editedTags)
    {
        sdCardPermissionRequested = false;
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        FragmentManager fm = getSupportFragmentManager();
        infoDialog = InfoDialogFragment.newInstance("Info Tag Dialog",context, fileInfo, mediaPath, fromVideo, showDetails, inputMethodManager, mediaId, mediaTagInfo, isEdit, newBitmap,editedTags);
        infoDialog.show(fm, "Fx Fonts");
    }

    /**
     * Builds the file info bundle shown in the info dialog. Track formats come from
     * MediaExtractor, duration and video size from MediaMetadataRetriever, bitrate from getBitrate
     * and size from getFileSize. Any failure outside the extractor block, such as an unreadable
     * path or a missing duration, returns null rather than a partial bundle.
     */
    private Bundle getFileInfo(String path, boolean fromVideo)
    {
        try {
            String bitRateText;
            // Defaults kept when the extractor block fails: 24 FPS, 48.0 KHz and Stereo.
            int fps = 24;
            float samplingRate = 48.0f;
            String channel = "Stereo";
            Bundle infoBundle = new Bundle();
            try {
                MediaExtractor extractor = new MediaExtractor();
                extractor.setDataSource(path);
                MediaFormat format;
                // For video, track 0 is read as the video track for its frame rate and track 1 as
                // the audio track. A file with another track order throws here and keeps the
                // defaults.
                if (fromVideo)
                {
                    fps = extractor.getTrackFormat(0).getInteger(MediaFormat.KEY_FRAME_RATE);
                    format = extractor.getTrackFormat(1);
                } else
                    format = extractor.getTrackFormat(0);
                // The cast applies before the division, so 44100 Hz becomes 44.1 rather than 44.
                samplingRate = (float) format.getInteger(MediaFormat.KEY_SAMPLE_RATE) / 1000;
                // One channel gives Mono; two or more give Stereo.
                channel = (format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) < 2) ? "Mono" : "Stereo";
                extractor.release();
            }catch (Throwable e)
            {
                e.printStackTrace();
            }

            // Created outside the extractor's try, so a setDataSource failure reaches the outer
            // catch and the method returns null.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            // Takes the name after the last slash; a path with no slash is returned whole.
            String fileName = path.substring(path.lastIndexOf("/") + 1);

            String fileSize = getFileSize(path);
            if (fromVideo) {
                try {
                    // Decodes one frame to measure the resolution. When that returns null or
                    // fails, RESOLUTION is left out of the bundle.
                    Bitmap bmp = retriever.getFrameAtTime();
                    int width = bmp.getWidth();
                    int height = bmp.getHeight();
                    infoBundle.putString("RESOLUTION", width + "x" + height);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            bitRateText = getBitrate(path, fromVideo) + "Kbps";

            infoBundle.putString("FILENAME", fileName);
            infoBundle.putString("FRAMERATE", fps + "FPS");
            infoBundle.putString("BITRATE", bitRateText);
            infoBundle.putString("SAMPLERATE", samplingRate + "KHz");
            infoBundle.putString("FORMAT", getFileExtension(path));
            infoBundle.putString("CHANNEL", channel);
            infoBundle.putString("SIZE", fileSize);
            retriever.release();
            // Integer.valueOf throws when the retriever has no duration. That sends the whole
            // method to the outer catch, which returns null.
            infoBundle.putInt("DURATION", Integer.valueOf(duration));
            return infoBundle;

        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads title, album, artist, composer, year, size, duration and display name for an audio id
     * from MediaStore into slots 0 to 7 of an eight-element array. If no row matches or the query
     * fails, every slot stays null; callers read slots 0 to 4. mediaId must parse as a long,
     * otherwise NumberFormatException is thrown before the try.
     */
    private String[] getAudioMetadata(String mediaId) {

        long songId = Long.parseLong(mediaId);
        String titleRetrieved = "" , albumRetrieved = "" , artistRetrieved = "" , nameRetrieved = "";
        String[] mediaMetaData = new String[8];
        // The selection matches the id only among rows with IS_MUSIC set.
        String selection = MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0 and " + MediaStore.Audio.AudioColumns._ID  +" = " + songId;

        android.database.Cursor cursor = null;
        String[] projection = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.COMPOSER,
                MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DISPLAY_NAME,
        };
        try
        {
            Uri songUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            cursor = ApplicationContextProvider.getContext().getContentResolver().query(songUri, projection ,selection , null , null );
            if(cursor != null)
            {
                cursor.moveToFirst();
                // MediaStore ids are unique, so at most one row matches and the slots are written
                // once. If several rows came back, the last one would win.
                while ( !cursor.isAfterLast() ) {
                    mediaMetaData[0] = titleRetrieved = cursor.getString(0);
                    mediaMetaData[1] = albumRetrieved = cursor.getString(1);
                    mediaMetaData[2]  = artistRetrieved = cursor.getString(2);
                    mediaMetaData[3]  = cursor.getString(3);
                    mediaMetaData[4]  = cursor.getString(4);
                    mediaMetaData[5]  = cursor.getString(5);
                    mediaMetaData[6]  = cursor.getString(6);
                    mediaMetaData[7]  = nameRetrieved = cursor.getString(7);
                    Log.d("MediaStore Retrieved", "Title:" + titleRetrieved);
                    Log.d("MediaStore Retrieved", "Album:" + albumRetrieved);
                    Log.d("MediaStore Retrieved", "Artist:" + artistRetrieved);
                    Log.d("MediaStore Retrieved", "Filename:" + nameRetrieved);
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            Log.e("Media", e.toString());
        }
        finally
        {
            if ( cursor != null )
            {
                cursor.close();
            }
        }
        return mediaMetaData;
    }

    /**
     * Uses the same array layout as getAudioMetadata so callers can treat both alike. Slots 3 and
     * 4, composer and year, are set to empty strings because this query has no such columns. Size,
     * duration and name go to slots 5 to 7. Unlike the audio query, there is no IS_MUSIC filter.
     */
    private String[] getVideoMetadata(String mediaId) {

        long songId = Long.parseLong(mediaId);
        String titleRetrieved = "" , albumRetrieved = "" , artistRetrieved = "" , nameRetrieved = "";
        String[] mediaMetaData = new String[8];
        String selection = MediaStore.Video.VideoColumns._ID  +" = " + songId;

        android.database.Cursor cursor = null;
        String[] projection = {
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DISPLAY_NAME,
        };
        try
        {
            Uri songUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            cursor = ApplicationContextProvider.getContext().getContentResolver().query(songUri, projection ,selection , null , null );
            if(cursor != null)
            {
                cursor.moveToFirst();
                while ( !cursor.isAfterLast() ) {
                    mediaMetaData[0] = titleRetrieved = cursor.getString(0);
                    mediaMetaData[1] = albumRetrieved = cursor.getString(1);
                    mediaMetaData[2] = artistRetrieved = cursor.getString(2);
                    // These empty strings make getTagInfo fall back to the file's own composer and
                    // year tags.
                    mediaMetaData[3] = "";
                    mediaMetaData[4] = "";
                    mediaMetaData[5] = cursor.getString(3);
                    mediaMetaData[6] = cursor.getString(4);
                    mediaMetaData[7] = nameRetrieved = cursor.getString(5);
                    Log.d("MediaStore Retrieved", "Title:" + titleRetrieved);
                    Log.d("MediaStore Retrieved", "Album:" + albumRetrieved);
                    Log.d("MediaStore Retrieved", "Artist:" + artistRetrieved);
                    Log.d("MediaStore Retrieved", "Filename:" + nameRetrieved);
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            Log.e("Media", e.toString());
        }
        finally
        {
            if ( cursor != null )
            {
                cursor.close();
            }
        }
        return mediaMetaData;
    }

    /**
     * Returns the bitrate in kbps as text. For audio, JAudioTagger is tried first, and its header
     * value is already in kbps. Video, or audio where that read gives 0 or throws, uses
     * MediaMetadataRetriever instead. Its value is in bits per second and is divided by 1000, so
     * 320000 becomes 320. If that also fails, the method returns 128.
     */
    private String getBitrate(String path , boolean videoSelected)
    {
        int bitRate = 0;

        if(!videoSelected)
        {
            try {
                // Sets JAudioTagger's Android option on its shared singleton before the header is
                // read.
                TagOptionSingleton.getInstance().setAndroid(true);
                bitRate = (int) org.jaudiotagger.audio.AudioFileIO.read(new File(path)).getAudioHeader().getBitRateAsNumber();
                Log.d("JAudioTaggerBitrateMeta", "getBitRate: SetByJAudioTagger");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (videoSelected || bitRate == 0)
        {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                // A missing METADATA_KEY_BITRATE makes parseInt throw, which lands in the catch
                // and yields 128.
                bitRate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)) / 1000;
                retriever.release();
                Log.d("Bitrate:" , String.valueOf(bitRate));
            }
            catch (Throwable e) {
                bitRate = 128;
                Log.d("BitRate Exception: " + e, String.valueOf(bitRate));
            }
        }
        return String.valueOf(bitRate);
    }

    /**
     * Builds the tag bundle for the info dialog. Each MediaStore value passed in is kept when
     * non-empty; null or empty ones are filled from the file's embedded tags through
     * MediaMetadataRetriever. Genre always comes from the file. Returns null when the file cannot
     * be opened.
     */
    private Bundle getTagInfo(String path, String albumId , String defaultTitle, String defaultAlbum , String defaultArtist, String defaultComposer , String defaultYear)
    {
        try {

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);

            String title = defaultTitle , album  = defaultAlbum , artist = defaultArtist, composer = defaultComposer , year = defaultYear , genre = "";

            // For example, a MediaStore title of Track 01 is kept as it is, while an empty
            // composer is replaced by the file's composer tag, which may itself be null.
            if(title == null || TextUtils.isEmpty(title))
               title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if(album == null || TextUtils.isEmpty(album))
               album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            if(artist == null || TextUtils.isEmpty(artist))
               artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if(composer == null || TextUtils.isEmpty(composer))
               composer = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
            if(year == null || TextUtils.isEmpty(year))
               year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            retriever.release();


            Bundle tagInfo = new Bundle();
            tagInfo.putString("TITLE", title);
            tagInfo.putString("ALBUM", album);
            tagInfo.putString("ARTIST", artist);
            tagInfo.putString("COMPOSER", composer);
            tagInfo.putString("YEAR", year);
            tagInfo.putString("GENRE", genre);
            tagInfo.putString("ALBUM_ID", albumId);
            return tagInfo;

        }catch (Throwable e)
        {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returns the text after the last dot, upper-cased: /music/song.mp3 gives MP3. With no dot,
     * lastIndexOf is -1 and the whole path comes back upper-cased. A dot in a folder name, with
     * none in the file name, returns everything from that dot on.
     */
    private static String getFileExtension(String path)
    {
        return path.substring(path.lastIndexOf(".") + 1).toUpperCase();
    }

    /**
     * Marks one item from the popup's mark option. On first use it puts the current adapter into
     * selection mode and shows the option bar before toggling, so markCount exists when it is
     * written. The marked item becomes the anchor for later long-press range selection.
     */
    private void selectItem(int position)
    {
        Vibrator vibs = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibs.vibrate(50);
        if(!selectionMode)
        {
            selectionMode = true;
            if (listStyle == 0)
                listAdapter.setSelectionMode(true);
            else if (listStyle == 1)
                gridAdapter.setSelectionMode(true);
            else if (listStyle == 2)
                smallGridAdapter.setSelectionMode(true);
            showListOptions();
        }

        if(listStyle == 0)
        {
            listAdapter.toggleSelection(position);
            lastClickedPosition = position;
            listAdapter.notifyDataSetChanged();
            markCount.setText(listAdapter.getSelectionText());
        }

        else if(listStyle == 1)
        {
            gridAdapter.toggleSelection(position);
            lastClickedPosition = position;
            gridAdapter.notifyDataSetChanged();
            markCount.setText(gridAdapter.getSelectionText());
        }

        else if(listStyle == 2)
        {
            smallGridAdapter.toggleSelection(position);
            lastClickedPosition = position;
            smallGridAdapter.notifyDataSetChanged();
            markCount.setText(smallGridAdapter.getSelectionText());
        }
    }

    /**
     * Returns the selected count of the adapter for listStyle, or 0 for any other listStyle value.
     */
    private int getSelectedCount()
    {
        if(listStyle == 0)
            return listAdapter.getSelectedCount();

        else if(listStyle == 1)
            return gridAdapter.getSelectedCount();

        else if(listStyle == 2)
            return smallGridAdapter.getSelectedCount();

        return 0;
    }

    /**
     * Starts the system crop action on the picked image with request code 3. The crop writes to
     * cropTempImage.jpg in the cache dir, shared through FileProvider, and every activity that
     * resolves the intent is granted access to it. The request asks for a square 768 by 768 JPEG.
     * If no app handles the crop action, the picked image is loaded scaled down and the info
     * dialog is reopened with it from the pending fields.
     */
    private void cropAlbumImage(Uri albumUri , String sourcePath)
    {
        Uri sourceUri = null;
        Intent intent=null;
        File file = null;
        try
        {
            file = new File(ApplicationContextProvider.getContext().getCacheDir(), "cropTempImage.jpg");
            Uri destinationUri = FileProvider.getUriForFile(ApplicationContextProvider.getContext(),"com.VeltaVia.sonaplayer", file);
            File sourceFile = new File(albumUri.getPath());
            sourceUri = FileProvider.getUriForFile(ApplicationContextProvider.getContext(),"com.techno.fx.video.media.player.ad", sourceFile);

            //Begin Crop
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
            builder.setStream(sourceUri);
            intent = builder.getIntent();
            // The action is set after getIntent, so it replaces the share builder's send action;
            // the builder only supplies the stream extra.
            intent.setAction("com.android.camera.action.CROP");
            intent.setDataAndType(sourceUri, "image/*");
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

            //GRANT URI PERMISSION TO TARGET APP DESTINATION
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, destinationUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            // The output extra tells the crop activity where to write. Case 3 of onActivityResult
            // then reads the Uri returned in the result data.
            intent.putExtra("output", destinationUri);
            startActivityForResult(intent, 3);

        }
        catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtil.show(getApplicationContext(), "Whoops - your device doesn't support the crop action!", Toast.LENGTH_LONG);
            Bitmap bitmap = loadBitmapFromPath(sourcePath);
            showInfoDialog(getApplicationContext(), pendingInfoBundle, pendingFilePath, pendingVideoFlag, false, pendingMediaId, pendingMetaBundle, true, bitmap, pendingExtras);
        }
        catch (Exception e)
        {
            // Any other failure, such as FileProvider rejecting a path outside its configured
            // roots, only shows a toast and does not reopen the info dialog.
            e.printStackTrace();
            ToastUtil.show(getApplicationContext(), "Gallery not supported", Toast.LENGTH_LONG);
        }
    }

    /**
     * Decodes the cropped image at full size, then removes the temporary file named by the Uri's
     * path. Returns null when the stream cannot be opened; a failed decode also yields null from
     * BitmapFactory.
     */
    private Bitmap loadCroppedBitmap(Uri imageUri)
    {
        try {
            Bitmap bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri));
            File file = new File(imageUri.getPath());
            file.delete(); //Delete After Picked
            return bmp;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes an image file scaled to fit within 1000 by 1000 pixels. A first, bounds-only pass
     * reads the size, then the stream is reopened because that pass consumed it. For a 4000 by
     * 3000 image the scale is min(0.25, 0.333) = 0.25 and the target density is 2500 against
     * 10000, so the bitmap decodes at 1000 by 750. Images already within bounds keep their size.
     */
    private Bitmap loadBitmapFromPath(String sourcePath)
    {
        Uri imageUri = Uri.fromFile(new File(sourcePath));
        android.content.ContentResolver res = getApplicationContext().getContentResolver();
        java.io.InputStream is = null;
        try {
            is = res.openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            Log.e("ExceptionRaised", "Image not found.", e);
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // In bounds-only mode decodeStream returns null and only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        //noinspection ResultOfMethodCallIgnored
        BitmapFactory.decodeStream(is, null, options);

        final int IMAGE_MAX_SIZE = 1000;

        // Scale down through density so the image fits inside 1000 x 1000
        float curScale = Math.min(IMAGE_MAX_SIZE / (float)options.outWidth, IMAGE_MAX_SIZE / (float)options.outHeight);
        // Only shrinks: a scale of 1 or more leaves the densities unset, so small images are never
        // enlarged.
        if (curScale < 1) {
            options.inDensity = 10000;
            options.inTargetDensity = (int)(options.inDensity * curScale);
        }

        options.inJustDecodeBounds = false;
        try {
            is.close();
        } catch (IOException ignored) {}

        try {
            is = res.openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            Log.e("ExceptionRaised", "Image not found.", e);
            return null;
        }

        final Bitmap subsampledBitmap = BitmapFactory.decodeStream(is, null, options);

        try {
            is.close();
        } catch (IOException ignored) {}

        return subsampledBitmap;
    }

    /**
     * Handles the three request codes this activity starts: 1 from the SD card tree picker, 2 from
     * the gallery image pick and 3 from the crop action. Results other than RESULT_OK are ignored,
     * which leaves any pending state as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 1:
                if (resultCode == RESULT_OK)
                {
                    sdCardUri = data.getData(); // OPEN SDCARD URI RECEIVED
                    if(sdCardUri != null)
                    {
                        int takeFlags = data.getFlags();
                        // Java groups this as (flags & READ) | WRITE. Write is therefore always
                        // part of the persisted grant, while read is included only if the result
                        // granted it.
                        takeFlags = takeFlags & Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                        // Persisting the grant keeps the tree Uri usable after a restart, which is
                        // why it is also stored in preferences and read back in onCreate.
                        getContentResolver().takePersistableUriPermission(sdCardUri, takeFlags);
                        Log.d("SDcardUri", "onActivityResult: Uri:  " + sdCardUri.toString());
                        prefs = getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE);
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("SDCardUri", sdCardUri.toString()); //STORE SDCARD URI TO PREFERENCES
                        prefsEditor.putBoolean("canReadSD", true);
                        prefsEditor.commit();

                       // A grant requested by the info dialog only confirms with a toast. A grant
                       // requested after a failed delete retries that delete 500 ms later on the
                       // main thread.
                       if(sdCardPermissionRequested)
                       {
                        ToastUtil.show(getApplicationContext(), "Permission Granted", Toast.LENGTH_SHORT);
                        sdCardPermissionRequested = false;
                       }
                       else
                       {
                           // A pending single delete goes back through confirmDelete, which asks
                           // the user again, so no progress dialog is shown for it here. The batch
                           // path needs a fresh one, because deleteViaDocumentTree dismissed the
                           // old one before asking for permission.
                           if(!hasPendingDelete)
                                showDeleteProgress();

                           new Handler().postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                   if(hasPendingDelete)
                                   {
                                       confirmDelete(pendingDeletePath,pendingDeleteMediaId);
                                   }
                                   else
                                       deleteSelectedMedia();
                               }
                           }, 500);
                       }
                    }
                }
                break;
            // The picked gallery Uri is turned into a file path with UriPathResolver and handed to
            // the crop step. Both a file Uri and the plain path are passed, so the no-crop
            // fallback can decode the path directly.
            case 2:
                if (resultCode == RESULT_OK && data != null)
                {
                    Log.e("UriReceived", "onActivityResult: AlbumUri: " + data.getData().toString());
                    android.net.Uri albumUri = data.getData();
                    UriPathResolver pathResolver = new UriPathResolver();
                    String albumPath = pathResolver.getPath(ApplicationContextProvider.getContext(), albumUri);
                    Log.d("UriToPath" , "onActivityResult: " +albumPath);
                    cropAlbumImage(Uri.fromFile(new File(albumPath)) , albumPath);

                }
                break;
            // A successful crop replaces any open info dialog with a new one built from the
            // pending fields and the cropped bitmap. If loading fails, for example when the crop
            // app returns no data Uri, the dialog is reopened without an image. With a null result
            // intent, nothing is reopened.
            case 3:
                if(resultCode == RESULT_OK)
                {
                    try
                    {
                        if (data  != null)
                    {

                        if(infoDialog != null)
                        infoDialog.dismiss();

                        Uri newUri = data.getData();
                        Log.e("CroppedUriReceived", "onActivityResult:Uri: "+ newUri.toString());
                        Bitmap bitmap = loadCroppedBitmap(newUri);
                        showInfoDialog(getApplicationContext(), pendingInfoBundle, pendingFilePath, pendingVideoFlag, false, pendingMediaId, pendingMetaBundle, true, bitmap , pendingExtras);

                    }
                    }
                    catch (Throwable e)
                    {
                        ToastUtil.show(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT);
                        showInfoDialog(getApplicationContext(), pendingInfoBundle, pendingFilePath, pendingVideoFlag, false, pendingMediaId, pendingMetaBundle, true, null , pendingExtras);
                    }
                }
                break;
        }
    }

    /**
     * Called by the info dialog. Marks the request as dialog-driven, so a grant in case 1 only
     * shows a toast.
     */
    @Override
    public void onSdCardPermissionRequested() {
       sdCardPermissionRequested = true;
       showSdCardPermissionDialog();
    }

    /**
     * Copies every argument into the static pending fields before opening the gallery. The info
     * dialog is rebuilt from these fields only after the pick and crop results arrive in
     * onActivityResult.
     */
    @Override
    public void onAlbumImagePickRequested(Bundle infoBundle, String mediaPath, boolean fromVideo, String mediaId, Bundle metaBundle, Bundle newBundle)
    {
        pendingInfoBundle = infoBundle;
        pendingFilePath = mediaPath;
        pendingVideoFlag = fromVideo;
        pendingMediaId = mediaId;
        pendingMetaBundle = metaBundle;
        pendingExtras = newBundle;
        Intent intent = new Intent(Intent.ACTION_PICK , android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);
    }

    /**
     * Saves edited tags from the info dialog. After 500 ms, the bundle's IMAGE bitmap, if any, is
     * written to the private file albumBitmap.png and removed from the bundle. A saveTagResult
     * broadcast then carries the id, that file name and the remaining bundle. After 2500 ms, the
     * search is collapsed and the current adapter is reloaded from mediaList, positioned on the
     * searchId item.
     */
    @Override
    public void onSaveTagResult(final String renameId, final Bundle renameTagBundle) {

        ToastUtil.show(getApplicationContext(), "Updating...", Toast.LENGTH_LONG);
        Log.e("renameID", "onSaveTagResult: ID:"+ renameId);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                 String albumImagePath = null;
                Bundle bundle = renameTagBundle;
                if(bundle != null)
                {
                    try {
                        Bitmap bitmap = bundle.getParcelable("IMAGE");
                        // The name is set before the write, so albumImage is non-null in the
                        // broadcast whenever the bundle is, even if the bundle held no bitmap.
                        albumImagePath = "albumBitmap.png";
                        try {
                            FileOutputStream fileOutputStream = openFileOutput(albumImagePath, MODE_PRIVATE);
                            if(bitmap != null) {
                                // The image is compressed as JPEG at quality 100 despite the .png
                                // name. The bitmap is recycled right after, so it must not be
                                // drawn again.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                bitmap.recycle();
                            }
                            fileOutputStream.close();
                            Log.d("BitmapWrittenToStream", "run:Invoked ");
                        }catch (Exception e){ e.printStackTrace(); }
                    } catch (Exception e) { e.printStackTrace();}

                    // The image is passed through the file written above, not the bundle
                    try {
                        Bitmap newBitmap = bundle.getParcelable("IMAGE");
                        if (newBitmap != null)
                            bundle.remove("IMAGE");
                    }catch (Exception ex) {
                        Log.e("ExceptionRaised", "run: " + ex);
                        ex.printStackTrace(); }

                }
                Intent saveResult = new Intent("saveTagResult");
                saveResult.putExtra("renameId" , renameId);
                saveResult.putExtra("albumImage" , albumImagePath);
                saveResult.putExtra("BUNDLE" , bundle);
                sendBroadcast(saveResult);
            }
        }, 500);
        //Refresh SearchView
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Collapsing the search view makes the adapter show the full mediaList again
                // rather than a filtered copy.
                if (!searchView.isIconified())
                    searchView.onActionViewCollapsed();

                // Same lookup as restoreScrollPosition: searchPosition keeps its old value when no
                // id matches.
                String scrollId = getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE).getString("searchId", "");
                int listSize = mediaList.size();
                for (int i = 0; i < listSize; i++)
                {
                    if (mediaList.get(i).id.equals(scrollId)) {
                        searchPosition = i;
                        break;
                    }
                }

                if (listStyle == 0) {
                    listAdapter.setCurrentPosition(searchPosition);
                    listAdapter.updateList(mediaList);
                } else if (listStyle == 1) {
                    gridAdapter.setCurrentPosition(searchPosition);
                    gridAdapter.updateList(mediaList);
                } else if (listStyle == 2) {
                    smallGridAdapter.setCurrentPosition(searchPosition);
                    smallGridAdapter.updateList(mediaList);
                }

                allMediaHeader.setText("All Media ( " + mediaList.size() + " )");
                allMediaHeader.setVisibility(View.VISIBLE);
            }
        }, 2500);
    }

    /**
     * Wires the SearchView. Opening it hides the header, every text change and submit refilters,
     * and closing it restores the full mediaList to the current adapter and reschedules the
     * marquee.
     */
    private void setupSearch()
    {
       searchView = (SearchView)findViewById(R.id.song_search);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allMediaHeader.setVisibility(View.GONE);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {

                filterMedia(query);
                // Returning false leaves the SearchView's default handling in place. Submit
                // returns true after clearing focus, which also hides the keyboard.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                filterMedia(query);
                searchView.clearFocus();
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                allMediaHeader.setVisibility(View.VISIBLE);
                if (listStyle == 0)
                {
                    listAdapter.updateList(mediaList);
                    if(selectionMode)
                        markCount.setText(listAdapter.getSelectionText());
                }
                else if (listStyle == 1)
                {
                    gridAdapter.updateList(mediaList);
                    if(selectionMode)
                        markCount.setText(gridAdapter.getSelectionText());
                }

               else if (listStyle == 2)
                {
                    smallGridAdapter.updateList(mediaList);
                    if(selectionMode)
                        markCount.setText(smallGridAdapter.getSelectionText());
                }

                if(marqueeEnabled)
                {
                    mainHandler.removeCallbacks(marqueeRunnable);
                    mainHandler.postDelayed(marqueeRunnable, 3000);
                }

                return false;
            }
        });
    }

    /**
     * Does a case-insensitive substring match over title, album and artist joined with no
     * separator, so a query can span two fields. For title Blue, album Sky and artist Ann the text
     * is blueskyann, and the query esky matches. An empty query keeps every item. A null field
     * joins as the text null. The fast scroller is disabled when nothing matches.
     */
    private void filterMedia(String query)
    {
        List<MediaItem> newFilterList = new ArrayList<>();
        for (MediaItem item : mediaList)
        {
            String itemText = (item.title+item.album+item.artist).toLowerCase();

            query = query.toLowerCase();
            if(itemText.contains(query))
                newFilterList.add(item);
        }

        if (listStyle == 0)
        {
            listAdapter.updateList(newFilterList);
            if(selectionMode)
                markCount.setText(listAdapter.getSelectionText());
        }

        else if (listStyle == 1)
        {
            gridAdapter.updateList(newFilterList);
            if(selectionMode)
                markCount.setText(gridAdapter.getSelectionText());
        }
        else if (listStyle == 2)
        {
            smallGridAdapter.updateList(newFilterList);
            if(selectionMode)
                markCount.setText(smallGridAdapter.getSelectionText());
        }

        if (newFilterList.size() == 0)
        {
            fastScroller.setEnabled(false);
        }
        else {
            fastScroller.setEnabled(true);
        }

        // Each refilter restarts the 3 s marquee delay, because the visible rows have changed.
        if(marqueeEnabled)
        {
            mainHandler.removeCallbacks(marqueeRunnable);
            mainHandler.postDelayed(marqueeRunnable, 3000);
        }
    }

    /**
     * Confirmation for a single item from the popup. The positive action is a
     * DeleteConfirmListener built with this activity, the file path and the media id.
     */
    private void confirmDelete(String songFilePath, String mediaId)
    {
        Vibrator vibs = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibs.vibrate(20);
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(
                new android.view.ContextThemeWrapper(this, R.style.myDialog));
        dialogBuilder.setTitle("Confirm Delete ?");
        dialogBuilder.setMessage("         Selected: 1");
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.delete_icons);
        dialogBuilder.setPositiveButton("DELETE",
                new DeleteConfirmListener(this,songFilePath,mediaId));
        dialogBuilder.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        Dialog deleteDialog = dialogBuilder.create();
        deleteDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        deleteDialog.show();
    }

    /**
     * Confirmation for the batch selection. DELETE shows the progress dialog at once and starts
     * deleteSelectedMedia 500 ms later on the main thread, so the dialog is on screen before the
     * deletion work begins.
     */
    private void confirmDelete()
    {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(
                new android.view.ContextThemeWrapper(this, R.style.myDialog));
        dialogBuilder.setTitle("Confirm Delete ?");
        dialogBuilder.setMessage("         Selected: " + getSelectedCount());
        dialogBuilder.setCancelable(true);
        dialogBuilder.setIcon(R.drawable.delete_icons);
        dialogBuilder.setPositiveButton("DELETE",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showDeleteProgress();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                deleteSelectedMedia();
                            }
                        }, 500);
                    }
                });
        dialogBuilder.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        Dialog deleteDialog = dialogBuilder.create();
        deleteDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        deleteDialog.show();
    }

    /**
     * Shows the prompt that opens the system document-tree picker with request code 1. The builder
     * and dialog are created on the first call only. Later calls reuse the dialog and return early
     * while it is already showing, so repeated delete failures do not stack dialogs.
     */
    private void showSdCardPermissionDialog() {

        if (permissionDialogBuilder == null) {
            permissionDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
            permissionDialogBuilder.setTitle("Need SDCard Write Permission");
            permissionDialogBuilder.setMessage("Open File Manager > Choose SDCard > Tap SELECT to Grant Permission");
            permissionDialogBuilder.setPositiveButton("Open File Manager",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            // The read, write and persistable flags let the result be kept with
                            // takePersistableUriPermission. The prefix flag extends the grant to
                            // everything under the chosen tree.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                            startActivityForResult(intent, 1);
                        }
                    });
            permissionDialog = permissionDialogBuilder.create();
            permissionDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        } else if (permissionDialog.isShowing()) {
            return;
        }
        permissionDialog.show();
    }

    /**
     * Builds and shows the per-item popup centred over the list: header text and thumbnail, then
     * the mark, send, delete, ringtone and details actions. Each action dismisses the popup; for
     * ringtone this happens only after the user confirms.
     */
    private void showPopupMenu(final Context context, final String musicTitleText, final String musicAlbumText, final String musicPathText, final String albumId, final String musicInfoText, final int position, final String mediaId) {
        android.graphics.Typeface typeface = getTypeface();
        final boolean isVideo = isVideoFile(musicPathText);

        recyclerWrapper = ( FrameLayout )findViewById(R.id.recycler_view_wrapper);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") final View popupView = layoutInflater.inflate(R.layout.popup_window_layout, null);
        final TextView popupMusicTitle = (TextView) popupView.findViewById(R.id.popup_header_title);
        final TextView popupMusicAlbum = (TextView) popupView.findViewById(R.id.popup_header_subtitle);
        final TextView popupMusicInfo = (TextView) popupView.findViewById(R.id.popup_header_meta);
        final TextView popupMusicDelete = (TextView) popupView.findViewById(R.id.popup_delete_text);
        final TextView popupMusicSend = (TextView) popupView.findViewById(R.id.popup_send_text);
        final TextView popupMusicMark = (TextView) popupView.findViewById(R.id.popup_mark_text);
        final TextView popupMusicDetails = (TextView) popupView.findViewById(R.id.popup_info_text);
        final TextView popupMusicRingtone = (TextView) popupView.findViewById(R.id.popup_ringtone_text);
        final ImageView popupHeaderImage = (ImageView) popupView.findViewById(R.id.popup_header_icon);

        popupMusicTitle.setTypeface(typeface);
        popupMusicAlbum.setTypeface(typeface);
        popupMusicInfo.setTypeface(typeface);
        popupMusicDelete.setTypeface(typeface);
        popupMusicSend.setTypeface(typeface);
        popupMusicMark.setTypeface(typeface);
        popupMusicDetails.setTypeface(typeface);
        popupMusicRingtone.setTypeface(typeface);

        popupMusicTitle.setText(musicTitleText);
        popupMusicAlbum.setText(musicAlbumText);
        popupMusicInfo.setText(musicInfoText);
        // Titles start unselected and are selected 2 s later, which starts their marquee only
        // after the popup has appeared.
        popupMusicAlbum.setSelected(false);
        popupMusicTitle.setSelected(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                popupMusicAlbum.setSelected(true);
                popupMusicTitle.setSelected(true);
            }
        }, 2000);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setElevation(5.0f);
        // Focusable, with a transparent background and outside touches enabled, so a tap outside
        // or back dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.dialog_animation);
        popupWindow.showAtLocation(recyclerWrapper, Gravity.CENTER, 0, 0);

        com.bumptech.glide.request.transition.DrawableCrossFadeFactory crossFadeFactory = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder()
                .setCrossFadeEnabled(true)
                .build();
        GlideRequest<Bitmap> glideRequest;
        // Video thumbnails load from a file Uri. Audio art loads from the path, with the file's
        // last-modified time as the cache signature, so a file changed by a tag edit gets a new
        // cached image instead of the old one.
        if(isVideo)
        {
            // The ringtone text is dimmed for videos, and its click handler also rejects them with
            // a toast.
            popupMusicRingtone.setTextColor(Color.parseColor("#004D68"));
            glideRequest = GlideImageLoader.with(popupHeaderImage.getContext())
                .asBitmap()
                .load(Uri.fromFile(new File(musicPathText)))
                    .transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade(crossFadeFactory))
                .placeholder(R.drawable.default_album);

        }
        else
        {
            glideRequest = GlideImageLoader.with(popupHeaderImage.getContext())
                    .asBitmap()
                    .load(musicPathText)
                    .placeholder(R.drawable.default_album)
                    .transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade(crossFadeFactory))
                    .signature(new com.bumptech.glide.signature.ObjectKey(new File(musicPathText).lastModified()));
        }
        // DiskCacheStrategy.DATA caches the source data before decoding. The default album image
        // is shown both while loading and on error.
        glideRequest.error(R.drawable.default_album).diskCacheStrategy(DiskCacheStrategy.DATA).into(popupHeaderImage);
        popupMusicMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                selectItem(position);
            }
        });

        popupMusicSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrator vibs = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibs.vibrate(20);
                popupWindow.dismiss();
                shareSingleFile(musicPathText);
            }
        });

        popupMusicDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrator vibs = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibs.vibrate(20);
                popupWindow.dismiss();
                confirmDelete(musicPathText,mediaId);
            }
        });

        popupMusicRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(isVideoFile(musicPathText))
                {
                    Vibrator vibs = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibs.vibrate(50);
                    ToastUtil.show(getApplicationContext(), "Unavailable for Videos", Toast.LENGTH_SHORT);
                }
                else {
                    androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(
                            new android.view.ContextThemeWrapper(MediaListActivity.this, R.style.myDialog));
                    dialogBuilder.setMessage("Confirm set as ringtone?");
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveButton("YES",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    popupWindow.dismiss();
                                    // Builds the audio content Uri by appending the media id, so
                                    // the ringtone refers to the MediaStore row rather than the
                                    // file path.
                                    Uri uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + mediaId);
                                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                                    ToastUtil.show(getApplicationContext(), "Ringtone Set", Toast.LENGTH_SHORT);
                                }
                            });

                    dialogBuilder.setNegativeButton("NO",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    Dialog questionDialog = dialogBuilder.create();
                    questionDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

                    questionDialog.show();
                }
            }
        });


        // Details gathers MediaStore values by id, file info and tag info, then opens the info
        // dialog in details mode; all of these reads run on the main thread. getTagInfo takes
        // slots 0 to 4, which stay null when MediaStore has no row, letting the file's own tags
        // fill them in.
        popupMusicDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String stringMetaInfo[] = null;
                if(isVideoFile(musicPathText))
                {
                    stringMetaInfo = getVideoMetadata(mediaId);
                }
                else
                {
                    stringMetaInfo = getAudioMetadata(mediaId);
                }
                // getFileInfo may return null, and that null is passed to the dialog unchanged.
                Bundle bundleFileInfo = getFileInfo(musicPathText ,isVideoFile(musicPathText));
                Bundle bundleTagInfo = getTagInfo(musicPathText , albumId , stringMetaInfo[0], stringMetaInfo[1] , stringMetaInfo[2] , stringMetaInfo[3] , stringMetaInfo[4]);

                Vibrator vibs = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibs.vibrate(20);

                showInfoDialog(getApplicationContext(), bundleFileInfo, musicPathText, isVideoFile(musicPathText), true, mediaId, bundleTagInfo, false, null, null);
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Decides video from the MIME type guessed from the file-name extension alone. clip.mp4 gives
     * video/mp4 and true; song.mp3 gives an audio type and false; an unknown extension gives null
     * and false.
     */
    private static boolean isVideoFile(String path)
    {
        try {
            String mimeType = java.net.URLConnection.guessContentTypeFromName(path);
            return mimeType != null && mimeType.startsWith("video");
        }
        catch (Throwable e)
        {
            return false;
        }
    }

    /**
     * Uses the custom font from assets when the app setting asks for one, otherwise the system
     * default. createFromAsset runs again on every call.
     */
    private Typeface getTypeface()
    {
        Typeface typeface;
        if(!ApplicationContextProvider.useDefaultFont)
        {
            typeface = Typeface.createFromAsset(getAssets(), ApplicationContextProvider.getFontPath());
        }
        else
        {
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }

    /**
     * Inflates a fresh option bar into the list wrapper at the bottom, animates it up and binds
     * its buttons. Each call adds a new view, so callers guard it with selectionMode, and
     * hideListOptions removes it.
     */
    private void showListOptions()
    {
        recyclerWrapper = (FrameLayout) findViewById(R.id.recycler_view_wrapper);
        LayoutInflater inflater = getLayoutInflater();
        View child = inflater.inflate(R.layout.list_option_dialog, recyclerWrapper, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = 8;
        child.setVisibility(View.INVISIBLE);
        recyclerWrapper.addView(child, layoutParams);
        Animation slideBottomUp = AnimationUtils.loadAnimation(ApplicationContextProvider.getContext(), R.anim.bottom_up);
        final ViewGroup listOptionLayout = (ViewGroup) findViewById(R.id.list_option_parent);
        listOptionLayout.startAnimation(slideBottomUp);
        listOptionLayout.setVisibility(View.VISIBLE);

        // Buttons are bound only after the view is added, because bindOptionButtons looks them up
        // with findViewById on the activity.
        bindOptionButtons();
    }

    /**
     * Leaves selection mode. It slides the bar out, removes it from the wrapper, drops the
     * references to its views, clears the range anchor and turns selection mode off in the current
     * adapter. markCount is null afterwards, so it is written elsewhere only while selectionMode
     * is true or from the bar's own buttons.
     */
    private void hideListOptions()
    {
        selectionMode = false;
        listOptionParent = (RelativeLayout) findViewById(R.id.list_option_parent);
        slideDown(listOptionParent);
        recyclerWrapper.removeView(listOptionParent);

        markAll = null;
        markCount = null;
        closeListOption = null;
        lastClickedPosition = -1;

        if (listStyle == 0)
        {
            listAdapter.setSelectionMode(false);
            listAdapter.notifyDataSetChanged();
        }

        else if (listStyle == 1)
        {
            gridAdapter.setSelectionMode(false);
            gridAdapter.notifyDataSetChanged();
        }

        else if (listStyle == 2)
        {
            smallGridAdapter.setSelectionMode(false);
            smallGridAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Looks up the option bar's views and wires them. Mark all follows the checkbox state, while a
     * long press on it always clears the selection. A queue click adds items; a long press adds
     * them and returns to the player. Send and delete act on the current selection and only show a
     * toast when it is empty.
     */
    private void bindOptionButtons()
    {

        markAll = (CheckBox) findViewById(R.id.mark_all);
        markCount = (TextView)findViewById(R.id.mark_count);
        closeListOption = (Button)findViewById(R.id.close_list_option);
        optionSendParent =(LinearLayout)findViewById(R.id.option_send_parent);
        optionDeleteParent =(LinearLayout)findViewById(R.id.option_delete_parent);
        addPlaylistParent =(LinearLayout)findViewById(R.id.add_playlist_parent);
        addQueueParent =(LinearLayout)findViewById(R.id.add_queue_parent);


        // The counter is filled at once, so it is correct when the bar reopens over an existing
        // selection.
        if(listStyle == 0)
            markCount.setText(listAdapter.getSelectionText());
        else if(listStyle == 1)
            markCount.setText(gridAdapter.getSelectionText());
        else if(listStyle == 2)
            markCount.setText(smallGridAdapter.getSelectionText());

        markAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View buttonView) {

                Vibrator vibs = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibs.vibrate(50);
                // Mark all resets the range anchor, so the next long press selects a single item.
                lastClickedPosition = -1;
                boolean state = ((CheckBox)buttonView).isChecked();

                if (listStyle == 0) {
                    listAdapter.selectAll(state);
                    markCount.setText(listAdapter.getSelectionText());
                }
                else if (listStyle == 1) {
                    gridAdapter.selectAll(state);
                    markCount.setText(gridAdapter.getSelectionText());
                }
                else if (listStyle == 2) {
                    smallGridAdapter.selectAll(state);
                    markCount.setText(smallGridAdapter.getSelectionText());
                }
            }
        });

        markAll.setLongClickable(true);
        markAll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View buttonView)
            {
                Vibrator vibs = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibs.vibrate(50);
                lastClickedPosition = -1;
                // The checkbox is forced off to match the cleared selection.
                markAll.setChecked(false);
                if (listStyle == 0) {
                    listAdapter.selectAll(false);
                    markCount.setText(listAdapter.getSelectionText());
                }
                else if (listStyle == 1) {
                    gridAdapter.selectAll(false);
                    markCount.setText(gridAdapter.getSelectionText());
                }
                else if (listStyle == 2) {
                    smallGridAdapter.selectAll(false);
                    markCount.setText(smallGridAdapter.getSelectionText());
                }
                    return true;
            }
        });


        closeListOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Vibrator vibs = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibs.vibrate(50);
                hideListOptions();
            }
        });

        addPlaylistParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Vibrator vibs = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibs.vibrate(50);
                ToastUtil.show(getApplicationContext(), "Currently Not Available", Toast.LENGTH_SHORT);
            }
        });

        addQueueParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                addToQueue(false);
            }
        });

        addQueueParent.setLongClickable(true);
        addQueueParent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                addToQueue(true);
                return true;
            }
        });

        optionSendParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(getSelectedCount() > 0)
                    shareSelectedMedia();
                else
                {
                    Haptics.INSTANCE.vibrate(20L);
                    ToastUtil.show(getApplicationContext(), "Please Select media First", Toast.LENGTH_SHORT);
                }
            }
        });

        optionDeleteParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(getSelectedCount() == 0)
                {
                    Vibrator vibs = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibs.vibrate(20);
                    ToastUtil.show(getApplicationContext(), "Please Select media First", Toast.LENGTH_SHORT);
                }
                else {
                    Log.e("DeleteButtonClicked", "onClick: Invoked");
                    confirmDelete();
                }
            }
        });
    }

    /**
     * Formats milliseconds as mm:ss below one hour and as hh:mm:ss from one hour on: 125000 gives
     * 02:05 and 3725000 gives 01:02:05. The value is first cast to int, so durations above
     * Integer.MAX_VALUE milliseconds, about 24.8 days, wrap around.
     */
    @SuppressLint("DefaultLocale")
    private String formatDuration(long duration) {
        int millis = (int) duration;
        if (millis < 60 * 60 * 1000) {
            return String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millis),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
            );
        } else {
            return String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
            );
        }
    }


    /**
     * Shares every selected file through one ACTION_SEND_MULTIPLE chooser. Each path becomes a
     * FileProvider content Uri with the package name as the authority, so every path must lie
     * inside the provider's configured roots or getUriForFile throws.
     */
    private void shareSelectedMedia()
    {
        List<MediaFileEntry> mediaFileList = new ArrayList<>();

        //Get Shared Selection
        Log.d("Entered In ShareMedia", "shareMedia: Current ListStyle : " + listStyle);

        if (listStyle == 0)
        {
            mediaFileList = listAdapter.getSelectedFiles();
            Log.d("Entered In adapter", "shareMedia: ListStyle 1 Invoked ");
        }
        else if (listStyle == 1)
        {
            mediaFileList = gridAdapter.getSelectedFiles();
            Log.d("Entered In adapter", "shareMedia: ListStyle 1 Invoked ");
        }
        else if (listStyle == 2)
        {
            mediaFileList = smallGridAdapter.getSelectedFiles();
            Log.d("Entered In adapter", "shareMedia: ListStyle 1 Invoked ");
        }

        // A null or empty file list shows a failure toast rather than an empty chooser.
        if(mediaFileList != null && mediaFileList.size() != 0)
        {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("*/*");
            ArrayList<Uri> fileUris = new ArrayList<>();

            // Each selected entry's path is converted on its own; a single path outside the
            // provider roots throws and stops the whole share.
            for (MediaFileEntry item : mediaFileList)
            {
                String filePath = item.path;
                File shareFile = new File(filePath);
                Log.d("FilePacked", "path:" + filePath);
                Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName(), shareFile);
                grantUriPermission(getPackageManager().toString(), fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                fileUris.add(fileUri);
            }

            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,fileUris);
            startActivity(Intent.createChooser(shareIntent, "Share Media via"));
        }
        else
        {
            Log.e("Empty Media List", "shareMedia: Returned!!");
            ToastUtil.show(getApplicationContext(), "Operation Failed! Something Went Wrong", Toast.LENGTH_LONG);
        }
    }

    /**
     * Single-file variant used by the popup's send action, with the same FileProvider authority
     * and chooser title.
     */
    private void shareSingleFile(String songFilePath)
    {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("*/*");

        File shareFile = new File(songFilePath);
        Log.d("FilePacked", "path:" + songFilePath);
        Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName(), shareFile);
        grantUriPermission(getPackageManager().toString(), fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivity(Intent.createChooser(shareIntent, "Share Media via"));
    }



    /**
     * Deletes every selected file, stopping at the first one that cannot be removed. A plain
     * File.delete is tried first, and on success the MediaStore row is removed too. Otherwise the
     * SD card document tree is used, which on failure dismisses the progress dialog and asks for
     * the grant. Only a batch with no failure refreshes the list. Any pending single-item delete
     * is dropped first, since this run replaces it.
     */
    private void deleteSelectedMedia()
    {
       if(hasPendingDelete)
       {
           hasPendingDelete = false;
           pendingDeleteMediaId = null;
           pendingDeletePath = null;
       }

       List<MediaFileEntry> mediaFileList = new ArrayList<>();

        Log.d("Entered In ShareMedia", "shareMedia: Current ListStyle : " + listStyle);

        if (listStyle == 0)
        {
            mediaFileList = listAdapter.getSelectedFiles();
            Log.d("Entered In adapter", "shareMedia: ListStyle 1 Invoked ");
        }
        else if (listStyle == 1)
        {
            mediaFileList = gridAdapter.getSelectedFiles();
            Log.d("Entered In adapter", "shareMedia: ListStyle 1 Invoked ");
        }
        else if (listStyle == 2)
        {
            mediaFileList = smallGridAdapter.getSelectedFiles();
            Log.d("Entered In adapter", "shareMedia: ListStyle 1 Invoked ");
        }

        if(mediaFileList != null && mediaFileList.size() != 0)
        {
            for( MediaFileEntry item: mediaFileList ) {

                String filePath = item.path;
                String mediaId = item.id;
                File file = new File(filePath);
                // A file already gone, deleted before an earlier run of this batch stopped, counts as
                // deleted.
                if (file.delete() || !file.exists())
                {
                    // mediaId must be a numeric string; anything else throws NumberFormatException
                    // out of the loop.
                    long songId = Long.valueOf(mediaId);
                    // The row lives in the video or the audio table depending on the MIME guess
                    // from the file name, so the id is removed from the matching collection.
                    Uri newSongUri = ContentUris.withAppendedId(isVideoFile(filePath) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
                    getContentResolver().delete(newSongUri, null, null);
                }
                else {
                    Log.d("FilePacked", "path:" + filePath);
                    if (!deleteViaDocumentTree(sdCardUri, file, mediaId)) {
                        deleteFailed = true;
                        break;
                    }
                }
                // Reset after each successful item, so only a break leaves it true for the check
                // below.
                deleteFailed = false;
            }

            // On failure the flag is cleared for the next attempt and the list is not refreshed.
            // The progress dialog, already dismissed by deleteViaDocumentTree, stays closed and
            // the selection stays as it was.
            if(!deleteFailed)
                refreshAfterDelete();
            else
                deleteFailed = false;
        }
        else
        {
            Log.e("Empty Media List", "shareMedia: Returned!!");
            ToastUtil.show(getApplicationContext(), "Operation Failed! Something Went Wrong", Toast.LENGTH_LONG);
        }

    }

    /**
     * Deletes a file through the persisted SD card tree, starting the walk at the tree root. The
     * path is split on slashes and the first three parts are skipped.
     * /storage/ABCD-1234/Music/a.mp3 splits into an empty part, storage, ABCD-1234, Music and
     * a.mp3, so the walk calls findFile(Music), then findFile(a.mp3). Every failure branch
     * dismisses progressDialog, so showDeleteProgress must have run first.
     */
    final boolean deleteViaDocumentTree(Uri sdCardUri, File file, final String mediaId)
    {
        try {

            androidx.documentfile.provider.DocumentFile documentFile = null;
            if (sdCardUri != null)
                documentFile = androidx.documentfile.provider.DocumentFile.fromTreeUri(this, sdCardUri);

            String[] pathParts = file.getPath().split("\\/");
            String folderName;
            // Skip the storage root parts of the path and walk down from the granted tree
            int index = 3;
            while (index < pathParts.length) {
                folderName = pathParts[index];
                if (documentFile != null)
                    documentFile = documentFile.findFile(folderName);

                index++;
            }
            if (documentFile != null)
            {
                if (documentFile.delete())
                {

                    long songId = Long.valueOf(mediaId);
                    Uri newSongUri = ContentUris.withAppendedId(isVideoFile(file.getPath()) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);

                    getContentResolver().delete(newSongUri, null, null);

                    if(hasPendingDelete)
                    {
                        hasPendingDelete = false;
                        pendingDeleteMediaId = null;
                        pendingDeletePath = null;
                    }

                }
                else {
                    progressDialog.dismiss();
                    ToastUtil.show(getApplicationContext(), "Operation Failed! Something Went Wrong", Toast.LENGTH_LONG);
                    return false;
                }
                // Returns true once the document is deleted; the MediaStore row and the pending
                // single-delete state are cleared with it.
                return true;
            }
            else {
                // A null document means either no grant was stored or a path part was not found
                // under the tree; both cases ask the user for the tree again.
                progressDialog.dismiss();
                showSdCardPermissionDialog();
                return false;
            }

        } catch (Throwable e) {
            e.printStackTrace();
            progressDialog.dismiss();
            showSdCardPermissionDialog();
            return false;
        }

    }


    /**
     * Scrolls to the item whose id is stored under searchId, after first giving the current
     * adapter that position as its current item. An unknown listStyle returns without scrolling.
     */
    private void restoreScrollPosition()
    {
        String scrollId = getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE).getString("searchId", "");
        int listSize = mediaList.size();
        for (int i = 0; i < listSize; i++)
        {
            if (mediaList.get(i).id.equals(scrollId)) {
                searchPosition = i;
                break;
            }
        }

        if(listStyle == 0)
          listAdapter.setCurrentPosition(searchPosition);
        else if(listStyle == 1)
           gridAdapter.setCurrentPosition(searchPosition);
        else if(listStyle == 2)
           smallGridAdapter.setCurrentPosition(searchPosition);
        else
            return;

        recyclerView.scrollToPosition(searchPosition);
    }

    /**
     * Starts a 400 ms translation down by the view's height with fillAfter, then sets the view
     * GONE in the same call. Errors, such as a null view, are only logged.
     */
    public void slideDown(View view) {

        try {
            Animation slideDownAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) view.getHeight());
            int animationTime = 400;
            slideDownAnim.setDuration(animationTime);
            slideDownAnim.setFillAfter(true);
            view.startAnimation(slideDownAnim);
            view.setVisibility(View.GONE);
        } catch (Throwable e) {
            Log.e("slideDownException", "slideDown:  " + e);
        }

    }

    /**
     * Outside MARK mode, back in selection mode only leaves selection mode. In MARK mode back
     * returns to the player through the QueueToggle broadcast and finishes, instead of the default
     * back behaviour.
     */
    @Override
    public void onBackPressed()
    {

        // Any pending marquee run is dropped before leaving the screen or changing mode.
        if(marqueeEnabled)
            mainHandler.removeCallbacks(marqueeRunnable);

        if(selectionMode && !markMode) {
            hideListOptions();
            return;
        }
        // StartActivity is the only extra here; StartQueue and QueueSwitch are not part of this
        // broadcast.
        if(markMode)
        {
            Intent returnIntent = new Intent("QueueToggle");
            returnIntent.putExtra("StartActivity", true);
            sendBroadcast(returnIntent);
            finish();
        }
        else
           super.onBackPressed();
    }

    /**
     * Restarts the marquee of visible titles by selecting their title views: R.id.title for styles
     * 0 and 1, R.id.video_title for style 2. It first clears every message and callback on
     * mainHandler, which cancels any other pending run. If findViewByPosition returns null for a
     * position, the resulting exception ends the loop and is only printed.
     */
    final Runnable marqueeRunnable = new Runnable() {

        public void run()
        {
            mainHandler.removeCallbacksAndMessages(null);
            Log.d("MarqueeRunnableInvoked" , "run: Invoked");

            try {
                if( (listStyle == 0) || (listStyle == 1) )
                {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                    int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                    Log.e("FirstVisiblePosH", "onScrollStateChanged: " + firstVisible);
                    Log.e("lastVisiblePosH", "onScrollStateChanged: " + lastVisible);
                    for(int i = firstVisible ; i <= lastVisible + 1 ; i++)
                    {
                        TextView songTitle = (TextView) linearLayoutManager.findViewByPosition(i).findViewById(R.id.title);
                        songTitle.setSelected(true);
                        Log.d("loopValueH", "onScrollStateChanged: " + (i + 1));
                    }

                }
                else if(listStyle == 2)
                {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager)recyclerView.getLayoutManager();
                    int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();
                    int lastVisible = gridLayoutManager.findLastVisibleItemPosition();
                    Log.e("FirstVisiblePos", "onScrollStateChanged: " + firstVisible);
                    Log.e("lastVisiblePos", "onScrollStateChanged: " + lastVisible);
                    for(int i = firstVisible ; i <= lastVisible ; i++)
                    {
                        TextView songTitle = (TextView) gridLayoutManager.findViewByPosition(i).findViewById(R.id.video_title);
                        songTitle.setSelected(true);
                        Log.d("loopValue", "onScrollStateChanged: " + (i + 1));
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Creates a new indeterminate spinner on every call and stores it in progressDialog, which
     * deleteViaDocumentTree and refreshAfterDelete later dismiss.
     */
    final void showDeleteProgress()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Deleting Media File");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // The dialog is shown only when it has a window. It is stored either way, so later dismiss
        // calls do not meet null.
        if (progressDialog.getWindow() != null)
            progressDialog.show();
    }
    /**
     * Changes the dialog text and broadcasts refreshLibrary. After 2 s it leaves selection mode,
     * collapses the search, rebinds the current adapter to mediaList and updates the header count.
     * progressDialog must already exist from showDeleteProgress.
     */
    final void refreshAfterDelete() {

        progressDialog.setMessage("Updating Library...");
        sendBroadcast(new Intent("refreshLibrary"));

        //Refresh SearchView
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideListOptions();
                if (!searchView.isIconified())
                    searchView.onActionViewCollapsed();

                if (listStyle == 0)
                    listAdapter.updateList(mediaList);
                else if (listStyle == 1)
                    gridAdapter.updateList(mediaList);
                else if (listStyle == 2)
                    smallGridAdapter.updateList(mediaList);


                //Dismiss Progress Dialog
                progressDialog.dismiss();
                Vibrator vibs = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibs.vibrate(20);
                allMediaHeader.setText("All Media ( " + mediaList.size() + " )");
                allMediaHeader.setVisibility(View.VISIBLE);
                ToastUtil.show(getApplicationContext(), "Media Files Deleted", Toast.LENGTH_LONG);

            }
        }, 2000);
    }

    /**
     * Restores the saved layout, SD grant and marquee setting from preferences and binds mediaList
     * to the adapter for listStyle. Shows an empty-state stub when there is no media. Wires the
     * fast scroller, search, marquee scroll listener, item touch handling and layout button. In
     * MARK mode it finishes by opening selection mode.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);

        getWindow().setBackgroundDrawable(null);
        Intent intent = getIntent();
        sdCardPermissionRequested = false;
        fastScroller = (VerticalRecyclerViewFastScroller)findViewById(R.id.fast_scroller);
        allMediaHeader = (TextView)findViewById(R.id.all_media_header);
        prefs = getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE);
        listStyle = prefs.getInt("listStyle", 1); //Default- List Style(1)
        marqueeEnabled = prefs.getBoolean("marqueeFlag",true);
        String storedSdCardUri = prefs.getString("SDCardUri" , null);
        prefs.getInt("enterAnim", 6);
        prefs.getInt("exitAnim", 0);

        // An empty or missing preference leaves sdCardUri as it was; since the field is static, it
        // may still hold a grant from an earlier instance.
        if (!TextUtils.isEmpty(storedSdCardUri)) {
            sdCardUri = Uri.parse(storedSdCardUri);
            Log.d("MediaListActivity", "onCreate: SdcardUri:" + storedSdCardUri);
        }

        // mediaList becomes the same list object as PlaybackQueue.allMedia, so changes made there
        // show up whenever adapters are rebound from it.
        mediaList = PlaybackQueue.allMedia;
        selectionMode = false;
        deleteFailed = false;
        intent.getStringExtra("scrollId");
        markMode = intent.getBooleanExtra("MARK",false);
        allMediaHeader.setText("All Media ( " + mediaList.size() + " )");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        layoutStyleButton = (ImageButton)findViewById(R.id.layout_style);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(-1);

        // Styles 0 and 1 both use a vertical LinearLayoutManager and differ only in adapter; style
        // 2 uses a two-column grid.
        if (listStyle == 0)
        {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            listAdapter = new MediaListAdapter(mediaList, getApplication());
            listAdapter.setHasStableIds(true);
            recyclerView.setAdapter(listAdapter);
            layoutStyleButton.setImageResource(R.drawable.list_large_icon);
        }

        else if(listStyle == 1)
        {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            gridAdapter = new MediaGridAdapter(mediaList, getApplication());
            gridAdapter.setHasStableIds(true);
            recyclerView.setAdapter(gridAdapter);
            layoutStyleButton.setImageResource(R.drawable.list_grid_icon);
        }

        else if(listStyle == 2)
        {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            smallGridAdapter = new MediaSmallGridAdapter(mediaList, getApplication());
            smallGridAdapter.setHasStableIds(true);
            recyclerView.setAdapter(smallGridAdapter);
            layoutStyleButton.setImageResource(R.drawable.list_small_icon);
        }



        // With no media, the list is hidden, a no-media stub is inflated and layout switching is
        // disabled.
        if(mediaList.size() == 0)
        {
            fastScroller.setEnabled(false);
            recyclerView.setVisibility(View.GONE);
            ViewStub stub = (ViewStub)findViewById(R.id.viewStub_no_music);
            stub.inflate();
            stub.setVisibility(View.VISIBLE);
            layoutStyleButton.setEnabled(false);
        }

        xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator sectionTitleIndicator = (xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator)findViewById(R.id.fast_scroller_section_title_indicator);
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
        RecyclerView.ItemAnimator itemAnimator = new androidx.recyclerview.widget.DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        recyclerView.setItemAnimator(itemAnimator);
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setSectionIndicator(sectionTitleIndicator);
        getWindow().setBackgroundDrawable(null);

        setupSearch();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The marquee scroll listener is added only when the preference is on, so turning it on
        // later takes effect only in a new onCreate.
        if(marqueeEnabled)
        {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Stop the title marquee while the list is being dragged
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    {
                        try {
                            if( (listStyle == 0) || (listStyle == 1) )
                            {
                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                                int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
                                for(int i = firstVisible ; i <= lastVisible ; i++)
                                {
                                    TextView songTitle = (TextView) linearLayoutManager.findViewByPosition(i).findViewById(R.id.title);
                                    songTitle.setSelected(false);
                                }

                            }
                            else if(listStyle == 2)
                            {
                                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                                int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();
                                int lastVisible = gridLayoutManager.findLastVisibleItemPosition();
                                for(int i = firstVisible ; i <= lastVisible ; i++)
                                {
                                    TextView songTitle = (TextView) gridLayoutManager.findViewByPosition(i).findViewById(R.id.video_title);
                                    songTitle.setSelected(false);
                                }
                            }

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Every scroll step pushes the restart back, so the marquee resumes 3 s after
                    // the last scroll movement.
                    mainHandler.removeCallbacks(marqueeRunnable);
                    mainHandler.postDelayed(marqueeRunnable, 3000);

                }
            });
        }

        // Routes item taps. The row's image button, or in style 2 a text view, opens the popup.
        // Other taps return the item's mediaId as RESULT_OK outside selection mode, or toggle the
        // item inside it. Long presses select, extending a range from the anchor when one exists.
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this, recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position)
            {
                if(marqueeEnabled)
                    mainHandler.removeCallbacks(marqueeRunnable);

                // Opening the popup leaves selection mode first.
                if(view instanceof androidx.appcompat.widget.AppCompatImageButton || (listStyle == 2 && view instanceof androidx.appcompat.widget.AppCompatTextView))
                {
                    if(selectionMode)
                        hideListOptions();
                    String title = "";
                    String album = "";
                    String filePath = "";
                    String info = "";
                    String albumId = "";
                    String mediaId = "";
                    if (listStyle == 0)
                    {

                        // Titles longer than 15 characters are shown alone; shorter ones get the
                        // artist appended, so Song by Ann is shown as Song - Ann.
                        if(listAdapter.items.get(position).title.length() > 15)
                        { title = listAdapter.items.get(position).title; }
                        else
                        { title = listAdapter.items.get(position).title + " - " + listAdapter.items.get(position).artist; }
                        album = listAdapter.items.get(position).album;
                        // The info line joins duration, extension and size, e.g. 03:25 | MP3
                        // followed by the item's own size text.
                        info = formatDuration(listAdapter.items.get(position).duration) + " | " + getFileExtension(listAdapter.items.get(position).path) + " | " + listAdapter.items.get(position).size;
                        albumId = listAdapter.items.get(position).albumId;
                        filePath = listAdapter.items.get(position).path;
                        mediaId = listAdapter.items.get(position).id;
                    }
                    else if (listStyle == 1)
                    {

                        if(gridAdapter.items.get(position).title.length() > 15)
                        { title = gridAdapter.items.get(position).title; }
                        else
                        { title = gridAdapter.items.get(position).title + " - " + gridAdapter.items.get(position).artist; }

                        album = gridAdapter.items.get(position).album;
                        info = formatDuration(gridAdapter.items.get(position).duration) + " | " + getFileExtension(gridAdapter.items.get(position).path) + " | " + gridAdapter.items.get(position).size;
                        albumId = gridAdapter.items.get(position).albumId;
                        filePath = gridAdapter.items.get(position).path;
                        mediaId = gridAdapter.items.get(position).id;
                    }
                    else if (listStyle == 2)
                    {

                        if(smallGridAdapter.items.get(position).title.length() > 15)
                        { title = smallGridAdapter.items.get(position).title; }
                        else
                        { title = smallGridAdapter.items.get(position).title + " - " + smallGridAdapter.items.get(position).artist; }

                        album = smallGridAdapter.items.get(position).album;

                        info = formatDuration(smallGridAdapter.items.get(position).duration) + " | " + getFileExtension(smallGridAdapter.items.get(position).path) + " | " + smallGridAdapter.items.get(position).size;
                        albumId = smallGridAdapter.items.get(position).albumId;
                        filePath = smallGridAdapter.items.get(position).path;

                        mediaId = smallGridAdapter.items.get(position).id;
                    }


                    Vibrator vibs = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibs != null)
                        vibs.vibrate(30);
                    showPopupMenu(getApplicationContext(), title, album, filePath, albumId, info, position, mediaId);

                }
                else {
                    if (!selectionMode)
                    {
                        // The keyboard is hidden before finishing, so it does not remain open once
                        // this activity closes.
                        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                        Intent data = new Intent();
                        if (listStyle == 0)
                            data.putExtra("mediaId" , listAdapter.items.get(position).id);
                        else if (listStyle == 1)
                            data.putExtra("mediaId" , gridAdapter.items.get(position).id);
                        else if (listStyle == 2)
                            data.putExtra("mediaId" , smallGridAdapter.items.get(position).id);
                        // The caller receives the tapped item's id in the mediaId extra.
                        setResult(RESULT_OK, data);
                        finish();
                    }
                    else
                    {

                        if (listStyle == 0)
                        {
                            listAdapter.toggleSelection(position);
                            markCount.setText(listAdapter.getSelectionText());
                        }
                        else if (listStyle == 1)
                        {
                            gridAdapter.toggleSelection(position);
                            markCount.setText(gridAdapter.getSelectionText());
                        }
                        else if (listStyle == 2)
                        {
                            smallGridAdapter.toggleSelection(position);
                            markCount.setText(smallGridAdapter.getSelectionText());
                        }

                        // A tap also becomes the range anchor. Any tap unchecks Mark all, because
                        // the selection may no longer cover every item.
                        lastClickedPosition = position;
                        if(markAll.isChecked())
                            markAll.setChecked(false);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position)
            {
                Vibrator vibs = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibs.vibrate(50);

                // Enters selection mode the same way as selectItem before the toggle below.
                if(!selectionMode)
                {
                    selectionMode = true;
                    if (listStyle == 0)
                        listAdapter.setSelectionMode(true);
                    else if (listStyle == 1)
                        gridAdapter.setSelectionMode(true);
                    else if (listStyle == 2)
                        smallGridAdapter.setSelectionMode(true);
                    showListOptions();
                }

                if(listStyle == 0)
                {
                    // Range selection toggles each item from just past the anchor up to the
                    // pressed position. Anchor 3 and press 6 toggle 4, 5 and 6; anchor 6 and press
                    // 3 toggle 5, 4 and 3. The anchor itself is left unchanged. Toggling means
                    // items in the range that were already selected become unselected.
                    if(lastClickedPosition != -1 && lastClickedPosition < position)
                    {
                        for(int i = lastClickedPosition+1 ; i <=position ; i++)
                        listAdapter.toggleSelection(i);
                    }
                    else if(lastClickedPosition != -1 && lastClickedPosition > position)
                    {
                        for(int i = lastClickedPosition-1 ; i >=position ; i--)
                            listAdapter.toggleSelection(i);
                    }
                    else
                        listAdapter.toggleSelection(position);

                    if(markAll.isChecked())
                        markAll.setChecked(false);

                    lastClickedPosition = position;
                    listAdapter.notifyDataSetChanged();
                    markCount.setText(listAdapter.getSelectionText());
                }

                else if(listStyle == 1)
                {
                    if(lastClickedPosition != -1 && lastClickedPosition < position)
                    {
                        for(int i = lastClickedPosition+1 ; i <=position ; i++)
                            gridAdapter.toggleSelection(i);
                    }
                    else if(lastClickedPosition != -1 && lastClickedPosition > position)
                    {
                        for(int i = lastClickedPosition-1 ; i >=position ; i--)
                            gridAdapter.toggleSelection(i);
                    }
                    else
                        gridAdapter.toggleSelection(position);

                    if(markAll.isChecked())
                        markAll.setChecked(false);

                    lastClickedPosition = position;
                    gridAdapter.notifyDataSetChanged();
                    markCount.setText(gridAdapter.getSelectionText());
                }

                else if(listStyle == 2)
                {
                    if(lastClickedPosition != -1 && lastClickedPosition < position)
                    {
                        for(int i = lastClickedPosition+1 ; i <=position ; i++)
                            smallGridAdapter.toggleSelection(i);
                    }
                    else if(lastClickedPosition != -1 && lastClickedPosition > position)
                    {
                        for(int i = lastClickedPosition-1 ; i >=position ; i--)
                            smallGridAdapter.toggleSelection(i);
                    }
                    else
                        smallGridAdapter.toggleSelection(position);

                    if(markAll.isChecked())
                        markAll.setChecked(false);

                    lastClickedPosition = position;
                    smallGridAdapter.notifyDataSetChanged();
                    markCount.setText(smallGridAdapter.getSelectionText());
                }
            }
        }));

        // Cycles the layout from 0 to 1 to 2 and back to 0. Each switch creates a new adapter,
        // keeps the first visible item and saves the new style to preferences. Selection mode is
        // left first.
        layoutStyleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Vibrator vibs = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                vibs.vibrate(20);
                if(selectionMode)
                    hideListOptions();
                // GridLayoutManager extends LinearLayoutManager, so this cast holds for all three
                // layouts.
                savedScrollPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                if(listStyle == 0)
                {
                    recyclerView.setLayoutManager(new LinearLayoutManager(MediaListActivity.this));
                    gridAdapter = new MediaGridAdapter(mediaList, getApplication());
                    recyclerView.setAdapter(gridAdapter);
                    recyclerView.scrollToPosition(savedScrollPosition);
                    layoutStyleButton.setImageResource(R.drawable.list_grid_icon);
                    prefs = getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    prefsEditor.putInt("listStyle", 1); //Store ListStyle in preferences
                    prefsEditor.commit();
                    listStyle = 1;
                }
                else if(listStyle == 1)
                {
                    recyclerView.setLayoutManager(new GridLayoutManager(MediaListActivity.this, 2));
                    smallGridAdapter = new MediaSmallGridAdapter(mediaList, getApplication());
                    recyclerView.setAdapter(smallGridAdapter);
                    recyclerView.scrollToPosition(savedScrollPosition);
                    layoutStyleButton.setImageResource(R.drawable.list_small_icon);
                    prefs = getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    prefsEditor.putInt("listStyle", 2); //Store ListStyle in preferences
                    prefsEditor.commit();
                    listStyle = 2;
                }
                else if(listStyle == 2)
                {
                    recyclerView.setLayoutManager(new LinearLayoutManager(MediaListActivity.this));
                    listAdapter = new MediaListAdapter(mediaList, getApplication());
                    recyclerView.setAdapter(listAdapter);
                    recyclerView.scrollToPosition(savedScrollPosition);
                    layoutStyleButton.setImageResource(R.drawable.list_large_icon);
                    prefs = getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    prefsEditor.putInt("listStyle", 0); //Store ListStyle in preferences
                    prefsEditor.commit();
                    listStyle = 0;
                }
            }
        });

        // MARK mode opens selection mode right away, so taps toggle items instead of returning a
        // result, and back returns to the player.
        if(markMode)
        {
            selectionMode = true;
            showListOptions();
            if (listStyle == 0)
            {
                listAdapter.setSelectionMode(true);
                listAdapter.notifyDataSetChanged();
            }
            else if (listStyle == 1)
            {
                gridAdapter.setSelectionMode(true);
                gridAdapter.notifyDataSetChanged();
            }
            else if (listStyle == 2)
            {
                smallGridAdapter.setSelectionMode(true);
                smallGridAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Restores the scroll position on every resume unless a selection is in progress or the item
     * popup is open, so resuming does not move the list under either.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        boolean popupVisible = popupWindow!= null && popupWindow.isShowing();
        if(!selectionMode && !popupVisible)
            restoreScrollPosition();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Detaches the adapter, drops the view and dialog references and resets markMode. The gc calls
     * only request a collection.
     */
    @Override
    public void onDestroy()
    {
        recyclerView.setAdapter(null);
        recyclerView = null;
        permissionDialog = null;
        permissionDialogBuilder = null;
        markMode = false;
        Runtime.getRuntime().gc();
        System.gc();
        super.onDestroy();
    }
}
