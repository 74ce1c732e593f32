/*
 * Rows are kept as maps filled by MediaDevice and are filtered, sorted and deleted in Java, where
 * Android's MediaProvider runs SQL on SQLite.
 */
package sonaplayer.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for Android's media provider (MediaStore, authority "media") under Robolectric: the
 * audio and video tables of content://media/external/{audio,video}/media[/id], filled by
 * MediaDevice. It answers queries (projection, a selection of comparisons joined by AND with
 * literal or ? values, and an ORDER BY list) and deletes, which remove the row and the file as
 * the device does. content://media/external/file[/id] holds the rows of both. Other tables
 * (images, albums) are empty.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final Pattern CONDITION = Pattern.compile("\\(?\\s*(\\w+)\\s*(!=|<>|>=|<=|=|>|<|(?i:like))\\s*(\\?|'[^']*'|[^\\s)]+)\\s*\\)?");
    private static final Pattern ORDER = Pattern.compile("\\s*(\\w+)(\\s+collate\\s+nocase)?(\\s+(asc|desc))?\\s*", Pattern.CASE_INSENSITIVE);
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    /** Album ids by album name, as the scanner gives them out. */
    final Map<String, Long> albums = new HashMap<>();

    void add(String table, Map<String, Object> row) {
        tables.computeIfAbsent(table, t -> new ArrayList<>()).add(row);
    }

    /** The media scanner's part: the row of the file at path read from it again; its Uri, or null. */
    Uri scan(String path) {
        for (Map.Entry<String, List<Map<String, Object>>> table : tables.entrySet()) {
            for (Map<String, Object> row : table.getValue()) {
                if (!path.equals(row.get("_data"))) continue;
                MediaDevice.scan(new File(path), row);
                return Uri.parse("content://media/external/" + table.getKey() + "/media/" + row.get("_id"));
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> rows = select(uri, selection, selectionArgs);
        // A null projection gives the sorted union of the matched rows' keys, so an empty result
        // has no columns, unlike the real provider, which gives every column of the table.
        if (projection == null) {
            TreeSet<String> columns = new TreeSet<>();
            for (Map<String, Object> row : rows) columns.addAll(row.keySet());
            projection = columns.toArray(new String[0]);
        }
        if (sortOrder != null && !sortOrder.trim().isEmpty()) rows.sort(order(sortOrder));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Map<String, Object>> rows = select(uri, selection, selectionArgs);
        for (Map<String, Object> row : rows) {
            for (List<Map<String, Object>> table : tables.values()) table.remove(row);
            new File((String) row.get("_data")).delete();
        }
        return rows.size();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting throws in this stub, unlike the real provider, which adds the row and returns
        // its Uri.
        throw new UnsupportedOperationException("insert " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updating throws here; the real provider changes the matched rows.
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given here, unlike the real provider.
        return null;
    }

    /** "audio" or "video" for .../audio/media and .../video/media, else null. */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        int media = path.indexOf("media");
        return media > 0 && (path.get(media - 1).equals("audio") || path.get(media - 1).equals("video")) ? path.get(media - 1) : null;
    }

    private List<Map<String, Object>> select(Uri uri, String selection, String[] args) {
        List<Map<String, Object>> out = new ArrayList<>();
        String last = uri.getLastPathSegment();
        List<Map<String, Object>> rows = new ArrayList<>(tables.getOrDefault(table(uri), new ArrayList<>()));
        // content://media/external/file[/id] is the table of all media files: the audio and the video rows.
        if (uri.getPathSegments().contains("file")) for (List<Map<String, Object>> table : tables.values()) rows.addAll(table);
        for (Map<String, Object> row : rows) {
            if (last.matches("\\d+") && !last.equals(String.valueOf(row.get("_id")))) continue;
            if (matches(row, selection, args)) out.add(row);
        }
        return out;
    }

    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) return true;
        int arg = 0;
        // Any other selection, such as one using OR, throws here, where the real provider hands it
        // to SQLite.
        for (String part : selection.trim().split("(?i)\\s+and\\s+")) {
            Matcher m = CONDITION.matcher(part.trim());
            if (!m.matches()) throw new IllegalArgumentException("Selection not understood: " + part);
            String value = m.group(3).equals("?") ? args[arg++] : m.group(3).replaceAll("^'(.*)'$", "$1");
            Object field = row.get(m.group(1));
            if (field == null) return false;
            String op = m.group(2).toLowerCase(Locale.ROOT);
            if (op.equals("like")) {
                if (!field.toString().toLowerCase(Locale.ROOT).matches(value.toLowerCase(Locale.ROOT).replace("%", ".*").replace("_", "."))) return false;
                continue;
            }
            int c = compare(field, value);
            boolean ok = op.equals("=") ? c == 0 : op.equals("!=") || op.equals("<>") ? c != 0
                    : op.equals(">") ? c > 0 : op.equals("<") ? c < 0 : op.equals(">=") ? c >= 0 : c <= 0;
            if (!ok) return false;
        }
        return true;
    }

    /** Numbers compare as numbers, text as text (SQLite's BINARY collation). */
    private static int compare(Object field, Object value) {
        try {
            return Double.compare(Double.parseDouble(field.toString()), Double.parseDouble(value.toString()));
        } catch (NumberFormatException e) {
            return field.toString().compareTo(value.toString());
        }
    }

    private static Comparator<Map<String, Object>> order(String sortOrder) {
        Comparator<Map<String, Object>> comparator = (a, b) -> 0;
        for (String term : sortOrder.split(",")) {
            Matcher m = ORDER.matcher(term);
            if (!m.matches()) throw new IllegalArgumentException("Sort order not understood: " + term);
            boolean noCase = m.group(2) != null;
            Comparator<Map<String, Object>> one = (a, b) -> {
                Object x = a.get(m.group(1)), y = b.get(m.group(1));
                if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
                return noCase ? x.toString().compareToIgnoreCase(y.toString()) : compare(x, y);
            };
            comparator = comparator.thenComparing("desc".equalsIgnoreCase(m.group(4)) ? one.reversed() : one);
        }
        return comparator;
    }
}
