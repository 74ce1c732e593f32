/*
 * Turns a Uri into a file-system path. File Uris give their path directly. Document Uris are taken
 * apart by provider authority and document id, then either built into a path or looked up in a
 * MediaStore table. Any other content Uri is queried for its _data column. Every case that finds
 * no path ends in null, and a failing query is printed and also gives null.
 */
package com.VeltaVia.sonaplayer;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** The file path behind a file, content (MediaStore) or document Uri, or null if it has none. */
public class UriPathResolver {

    public String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        // Checked before the plain content case, because document Uris also use the content scheme
        // and would otherwise go straight to a _data query on the document Uri itself.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Limit 2 keeps later colons in the path part: "primary:a:b.mp3" gives ["primary",
            // "a:b.mp3"].
            String[] split = docId.split(":", 2);
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // "primary:Music/a.mp3" is on the built-in storage, "1234-ABCD:Music/a.mp3" on
                    // a removable volume.
                    if ("primary".equalsIgnoreCase(split[0]))
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    return "/storage/" + split[0] + "/" + split[1];
                case "com.android.providers.downloads.documents":
                    // A "raw:" id carries the path itself: "raw:/sdcard/Download/a.mp3" gives
                    // "/sdcard/Download/a.mp3".
                    if (docId.startsWith("raw:"))
                        return docId.substring(4);
                    // Otherwise the id is read as a numeric download row id, appended to the
                    // public downloads Uri and looked up there.
                    return getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                case "com.android.providers.media.documents":
                    // "image:42", "video:42" or "audio:42".
                    Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    // Any type other than image or video falls back to the audio table; the row is
                    // the one whose _ID equals the part after the colon, "42" in "audio:42".
                    return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                // Other document providers give no path.
                default:
                    return null;
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme()))
            return getDataColumn(context, uri, null, null);
        return null;
    }

    // The _data column of the row the Uri (and selection) points at.
    private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                selection, selectionArgs, null)) {
            // moveToFirst is false on an empty result; when several rows match, the first one's
            // value is used. A missing column throws and ends in the catch below.
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
