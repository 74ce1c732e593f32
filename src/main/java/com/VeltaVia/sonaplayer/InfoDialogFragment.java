package com.VeltaVia.sonaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;

import com.techno.fx.video.media.player.ad.R;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The info and tag editor of a media file: its details (file info bundle), its cover and its tags.
 * Edit mode writes the edited tags, and a new cover if one was picked, into the file with
 * jaudiotagger and reports them to the host activity, which is its MediaInfoListener.
 */
public class InfoDialogFragment extends DialogFragment {

    public interface MediaInfoListener {
        /** The file cannot be written and no SD card grant lets it be. */
        void onSdCardPermissionRequested();

        /**
         * The user wants another cover. The host picks and crops an image, then opens the dialog
         * again with these arguments in the same order: newInstance(title, context, infoBundle,
         * mediaPath, fromVideo, false, imm, mediaId, metaBundle, true, cover, newBundle).
         * newBundle holds the tags as edited so far.
         */
        void onAlbumImagePickRequested(Bundle infoBundle, String mediaPath, boolean fromVideo, String mediaId, Bundle metaBundle, Bundle newBundle);

        /** The tags were written: TITLE ... GENRE, SONGPATH and the new cover under "IMAGE". */
        void onSaveTagResult(String mediaId, Bundle tagBundle);
    }

    private static final String[] INFO_KEYS = {"FILENAME", "RESOLUTION", "FRAMERATE", "BITRATE", "SAMPLERATE", "FORMAT", "CHANNEL", "SIZE"};
    private static final String[] INFO_LABELS = {"File", "Resolution", "Frame rate", "Bitrate", "Sample rate", "Format", "Channel", "Size"};
    private static final String[] TAG_KEYS = {"TITLE", "ALBUM", "ARTIST", "COMPOSER", "YEAR", "GENRE"};
    private static final FieldKey[] FIELD_KEYS = {FieldKey.TITLE, FieldKey.ALBUM, FieldKey.ARTIST, FieldKey.COMPOSER, FieldKey.YEAR, FieldKey.GENRE};
    private static final int[] TAG_VIEWS = {R.id.info_tag_title, R.id.info_tag_album, R.id.info_tag_artist, R.id.info_tag_composer, R.id.info_tag_year, R.id.info_tag_genre};

    // Kept out of the arguments: not parcelable, or (the cover) too large for the saved state.
    private Context appContext;
    private InputMethodManager inputMethodManager;
    private Bitmap newCover;
    private final EditText[] tagFields = new EditText[TAG_KEYS.length];

    /**
     * fileInfo: FILENAME, RESOLUTION and FRAMERATE (video), BITRATE, SAMPLERATE, FORMAT, CHANNEL,
     * SIZE (strings), DURATION (int, ms); may be null. showDetails: show the details above the
     * tags. tags: TITLE ... GENRE. isEdit: open in edit mode, with newCover (or null) as the cover
     * to write and editedTags (or null) in the fields.
     */
    public static InfoDialogFragment newInstance(String title, Context context, Bundle fileInfo, String path, boolean isVideo,
                                                 boolean showDetails, InputMethodManager inputMethodManager, String mediaId,
                                                 Bundle tags, boolean isEdit, Bitmap newCover, Bundle editedTags) {
        InfoDialogFragment fragment = new InfoDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBundle("fileInfo", fileInfo);
        args.putString("path", path);
        args.putBoolean("isVideo", isVideo);
        args.putBoolean("showDetails", showDetails);
        args.putString("mediaId", mediaId);
        args.putBundle("tags", tags);
        args.putBoolean("isEdit", isEdit);
        args.putBundle("editedTags", editedTags);
        fragment.setArguments(args);
        fragment.appContext = context;
        fragment.inputMethodManager = inputMethodManager;
        fragment.newCover = newCover;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        if (appContext == null)
            appContext = requireContext().getApplicationContext();
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getDialog() != null)
            getDialog().setTitle(args.getString("title"));
        final View view = inflater.inflate(R.layout.info_dialog, container, false);

        TextView details = view.findViewById(R.id.info_details);
        details.setText(detailsText(args.getBundle("fileInfo"), args.getBoolean("isVideo")));
        details.setVisibility(args.getBoolean("showDetails") ? View.VISIBLE : View.GONE);

        ImageView cover = view.findViewById(R.id.info_cover);
        Bitmap shown = newCover != null ? newCover : embeddedCover(args.getString("path"));
        if (shown != null)
            cover.setImageBitmap(shown);
        else
            cover.setImageResource(R.drawable.default_album);

        Bundle tags = args.getBoolean("isEdit") && args.getBundle("editedTags") != null ? args.getBundle("editedTags") : args.getBundle("tags");
        for (int i = 0; i < TAG_KEYS.length; i++) {
            tagFields[i] = view.findViewById(TAG_VIEWS[i]);
            tagFields[i].setText(tags == null ? null : tags.getString(TAG_KEYS[i]));
        }
        setEditMode(view, args.getBoolean("isEdit"));

        view.findViewById(R.id.info_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(view, true);
                tagFields[0].requestFocus();
                inputMethodManager.showSoftInput(tagFields[0], 0);
            }
        });
        view.findViewById(R.id.info_change_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host opens the dialog anew once the image is picked.
                listener().onAlbumImagePickRequested(args.getBundle("fileInfo"), args.getString("path"), args.getBoolean("isVideo"),
                        args.getString("mediaId"), args.getBundle("tags"), editedTags());
                close(view);
            }
        });
        view.findViewById(R.id.info_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(view, args.getString("path"), args.getString("mediaId"));
            }
        });
        view.findViewById(R.id.info_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(view);
            }
        });
        return view;
    }

    private MediaInfoListener listener() {
        return (MediaInfoListener) requireActivity();
    }

    private void setEditMode(View view, boolean edit) {
        for (EditText field : tagFields)
            field.setEnabled(edit);
        view.findViewById(R.id.info_edit).setVisibility(edit ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.info_save).setVisibility(edit ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.info_change_cover).setVisibility(edit ? View.VISIBLE : View.GONE);
    }

    private void close(View view) {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        dismiss();
    }

    private Bundle editedTags() {
        Bundle bundle = new Bundle();
        for (int i = 0; i < TAG_KEYS.length; i++)
            bundle.putString(TAG_KEYS[i], tagFields[i].getText().toString().trim());
        return bundle;
    }

    private static String detailsText(Bundle info, boolean isVideo) {
        if (info == null)
            return "No details";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < INFO_KEYS.length; i++) {
            // Resolution and frame rate only mean something for a video.
            if (!isVideo && i >= 1 && i <= 2 || info.getString(INFO_KEYS[i]) == null)
                continue;
            text.append(INFO_LABELS[i]).append(": ").append(info.getString(INFO_KEYS[i])).append('\n');
        }
        long seconds = info.getInt("DURATION") / 1000;
        text.append("Duration: ").append(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        return text.toString();
    }

    private static Bitmap embeddedCover(String path) {
        try {
            TagOptionSingleton.getInstance().setAndroid(true);
            Artwork artwork = AudioFileIO.read(new File(path)).getTag().getFirstArtwork();
            byte[] data = artwork.getBinaryData();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Throwable e) {
            return null;
        }
    }

    private void save(View view, String path, String mediaId) {
        Bundle tags = editedTags();
        File file = new File(path);
        try {
            if (canWriteDirectly(file)) {
                writeTags(file, tags);
            } else {
                // A file on the SD card is written through the document tree the user granted;
                // without a grant the host asks for one.
                DocumentFile document = sdCardDocument(file);
                if (document == null) {
                    listener().onSdCardPermissionRequested();
                    return;
                }
                File copy = new File(appContext.getCacheDir(), "tagEdit" + path.substring(path.lastIndexOf('.')));
                copy(new FileInputStream(file), new FileOutputStream(copy));
                writeTags(copy, tags);
                copy(new FileInputStream(copy), appContext.getContentResolver().openOutputStream(document.getUri(), "rwt"));
                copy.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(appContext, "Tags could not be saved", 0);
            return;
        }
        tags.putString("SONGPATH", path);
        if (newCover != null)
            tags.putParcelable("IMAGE", newCover);
        listener().onSaveTagResult(mediaId, tags);
        close(view);
    }

    private static boolean canWriteDirectly(File file) {
        boolean removable;
        try {
            removable = Environment.isExternalStorageRemovable(file);
        } catch (IllegalArgumentException e) {
            // Not on a storage volume the system knows.
            removable = false;
        }
        return file.canWrite() && !removable;
    }

    // The file's document in the granted SD card tree, or null without a grant. As in the hosts'
    // deletes, "/storage/XXXX-XXXX/Music/a.mp3" is looked up as Music/a.mp3 in the tree.
    private DocumentFile sdCardDocument(File file) {
        String tree = appContext.getSharedPreferences("com.VeltaVia.sonaplayer", Context.MODE_PRIVATE).getString("SDCardUri", null);
        if (tree == null)
            return null;
        DocumentFile document = DocumentFile.fromTreeUri(appContext, Uri.parse(tree));
        String[] parts = file.getPath().split("/");
        for (int i = 3; i < parts.length && document != null; i++)
            document = document.findFile(parts[i]);
        return document;
    }

    private void writeTags(File file, Bundle tags) throws Exception {
        TagOptionSingleton.getInstance().setAndroid(true);
        AudioFile audioFile = AudioFileIO.read(file);
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        for (int i = 0; i < TAG_KEYS.length; i++) {
            String value = tags.getString(TAG_KEYS[i]);
            if (TextUtils.isEmpty(value))
                tag.deleteField(FIELD_KEYS[i]);
            else
                tag.setField(FIELD_KEYS[i], value);
        }
        if (newCover != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            newCover.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
            Artwork artwork = ArtworkFactory.getNew();
            artwork.setBinaryData(jpeg.toByteArray());
            artwork.setMimeType("image/jpeg");
            // Front cover.
            artwork.setPictureType(3);
            tag.deleteArtworkField();
            tag.setField(artwork);
        }
        audioFile.commit();
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[65536];
            for (int n; (n = input.read(buffer)) > 0; )
                output.write(buffer, 0, n);
        }
    }
}
