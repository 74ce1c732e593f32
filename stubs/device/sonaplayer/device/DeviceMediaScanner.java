package sonaplayer.device;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's media scanner under Robolectric: a file the app asks to scan has its
 * MediaStoreProvider row read again from the file's tags, and the scan-completed callback is
 * called afterwards (from the main looper) with the file's content Uri, or null for a file the
 * provider does not hold.
 */
@Implements(MediaScannerConnection.class)
public class DeviceMediaScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            Uri uri = MediaDevice.provider == null ? null : MediaDevice.provider.scan(path);
            if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
        }
    }
}
