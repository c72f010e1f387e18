/*
 * STAND-IN: the platform's media provider (MediaStore, authority "media"). Robolectric has none,
 * so runs and tests register this one (Robolectric.setupContentProvider(MediaStoreProvider.class,
 * "media")) and point it at a folder: MediaStoreProvider.root. It answers from the real files
 * under that folder, read again on every call:
 *   query  content://media/<volume>/video/media[/<id>]  one row per video file (MIME type from the
 *          extension starts with "video/"): _id, _data, _display_name, title, _size, date_added,
 *          date_modified (s), datetaken (ms), bucket_id, bucket_display_name (the parent folder),
 *          mime_type, duration, width, height (MediaMetadataRetriever, 0 when absent), resolution
 *   query  content://media/<volume>/video/thumbnails    no thumbnails exist: always empty
 *   query  content://media/<volume>/file[/<id>]        every file, media_type 3 for videos
 *   delete content://media/<volume>/file or video/media with a selection such as "_data=?":
 *          deletes the matching files from disk (as the real provider does) and returns the count.
 * The caller's projection, selection, arguments and sort order run as SQL on an in-memory table.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    /** The folder whose files (recursively) are the media; null means no media. */
    public static volatile File root;

    private static final String COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
            + " title TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
            + " bucket_id INTEGER, bucket_display_name TEXT, mime_type TEXT, media_type INTEGER,"
            + " duration INTEGER, width INTEGER, height INTEGER, resolution TEXT";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = tableOf(uri);
        SQLiteDatabase db = build();
        try (Cursor c = db.query(table, projection, where(uri, selection), selectionArgs, null, null, sortOrder)) {
            MatrixCursor out = new MatrixCursor(c.getColumnNames(), c.getCount());
            while (c.moveToNext()) {
                Object[] row = new Object[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    int type = c.getType(i);
                    row[i] = type == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i)
                            : type == Cursor.FIELD_TYPE_NULL ? null : c.getString(i);
                }
                out.addRow(row);
            }
            if (getContext() != null) out.setNotificationUri(getContext().getContentResolver(), uri);
            return out;
        } finally {
            db.close();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        if (table.equals("thumbnails")) return 0;
        SQLiteDatabase db = build();
        int count = 0;
        try (Cursor c = db.query(table, new String[]{"_data"}, where(uri, selection), selectionArgs, null, null, null)) {
            while (c.moveToNext()) if (new File(c.getString(0)).delete()) count++;
        } finally {
            db.close();
        }
        if (count > 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
            getContext().getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** video/media -> "video", video/thumbnails -> "thumbnails", file -> "files". */
    private static String tableOf(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.size() >= 3 && s.get(1).equals("video") && s.get(2).equals("media")) return "video";
        if (s.size() >= 3 && s.get(1).equals("video") && s.get(2).equals("thumbnails")) return "thumbnails";
        if (s.size() >= 2 && s.get(1).equals("file")) return "files";
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /** Adds the row id of an item uri (…/media/5, …/file/5) to the caller's selection. */
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) return selection;
        return "_id=" + last + (selection == null || selection.isEmpty() ? "" : " AND (" + selection + ")");
    }

    /** An in-memory database of the files under root as they are now. */
    private static SQLiteDatabase build() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (" + COLUMNS + ")");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, video_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
        List<File> files = new ArrayList<>();
        if (root != null) collect(root, files);
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i), parent = f.getParentFile();
            String name = f.getName(), mime = mimeOf(name);
            ContentValues v = new ContentValues();
            v.put("_id", i + 1);
            v.put("_data", f.getAbsolutePath());
            v.put("_display_name", name);
            v.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
            v.put("_size", f.length());
            v.put("date_added", f.lastModified() / 1000);
            v.put("date_modified", f.lastModified() / 1000);
            v.put("datetaken", f.lastModified());
            v.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            v.put("bucket_display_name", parent.getName());
            v.put("mime_type", mime);
            boolean video = mime != null && mime.startsWith("video/");
            v.put("media_type", video ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
            if (video) {
                int[] m = metadata(f);
                v.put("duration", m[0]);
                v.put("width", m[1]);
                v.put("height", m[2]);
                v.put("resolution", m[1] + "x" + m[2]);
            }
            db.insert("files", null, v);
        }
        db.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE media_type = " + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        return db;
    }

    /** Regular files under dir in path order; a folder holding ".nomedia" is skipped, as on a device. */
    private static void collect(File dir, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null || new File(dir, ".nomedia").exists()) return;
        Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) collect(f, out);
            else if (f.isFile() && !f.getName().startsWith(".")) out.add(f);
        }
    }

    private static String mimeOf(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /** duration (ms), width, height as the platform's retriever reads them; 0 for what it can't. */
    private static int[] metadata(File f) {
        int[] m = new int[3];
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(f.getAbsolutePath());
            int[] keys = {MediaMetadataRetriever.METADATA_KEY_DURATION,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT};
            for (int i = 0; i < 3; i++) {
                String s = r.extractMetadata(keys[i]);
                if (s != null && s.matches("\\d+")) m[i] = Integer.parseInt(s);
            }
        } catch (RuntimeException e) {
            // not a readable video: leave the zeros
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
        return m;
    }
}
