// Stand-in for the device's MediaStore (host side, registered under Robolectric for authority
// "media"): every JPEG file below a folder is one image row; rows can be queried (any projection
// of the columns below, sorted by "column [ASC|DESC]"), opened, and inserted as new files.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MediaStoreStub extends ContentProvider {
    /** The folder whose JPEG files are the device's photos; set before the provider is registered. */
    public static File root;

    private final List<File> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Ids are positions in a list that only grows: files found later get the next ids. */
    private synchronized List<File> scan() {
        List<File> found = new ArrayList<>();
        collect(root, found);
        found.sort(Comparator.comparing(File::getPath));
        for (File file : found) if (!files.contains(file)) files.add(file);
        return new ArrayList<>(files);
    }

    private static void collect(File dir, List<File> into) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) collect(child, into);
            else if (child.getName().toLowerCase().matches(".*\\.jpe?g")) into.add(child);
        }
    }

    private Object value(String column, long id, File file) {
        String name = file.getName();
        switch (column) {
            case MediaStore.MediaColumns._ID: return id;
            case MediaStore.MediaColumns.TITLE: return name.substring(0, name.lastIndexOf('.'));
            case MediaStore.MediaColumns.DISPLAY_NAME: return name;
            case MediaStore.MediaColumns.MIME_TYPE: return "image/jpeg";
            case MediaStore.MediaColumns.DATE_TAKEN: return 0L; // unknown: the loader falls back
            case MediaStore.MediaColumns.DATE_MODIFIED:
            case MediaStore.MediaColumns.DATE_ADDED: return file.lastModified() / 1000;
            case MediaStore.MediaColumns.SIZE: return file.length();
            case MediaStore.MediaColumns.RELATIVE_PATH:
                return root.toURI().relativize(file.getParentFile().toURI()).getPath();
            case MediaStore.MediaColumns.DATA: return file.getAbsolutePath();
            default: return null;
        }
    }

    /** Opening a known row needs no new walk of the folder; an id not known yet does. */
    private synchronized File fileOf(Uri uri) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (id > files.size()) scan();
        if (id < 1 || id > files.size()) throw new FileNotFoundException(uri.toString());
        return files.get((int) id - 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPath().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath())) return null;
        String[] columns = projection != null ? projection : new String[]{
                MediaStore.MediaColumns._ID, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.RELATIVE_PATH};
        List<File> all = scan();
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            if (!all.get(i).exists()) continue; // a deleted file keeps its id but is no row
            if (uri.getPathSegments().size() <= 3 || ContentUris.parseId(uri) == i + 1) order.add(i);
        }
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            String[] parts = sortOrder.trim().split("\\s+");
            // Only the first sort column counts, and text values all sort as zero, while
            // MediaStore takes a full SQL ORDER BY.
            Comparator<Integer> comparator = Comparator.comparingLong(i -> {
                Object key = value(parts[0], i + 1, all.get(i));
                return key instanceof Number ? ((Number) key).longValue() : 0L;
            });
            order.sort(parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? comparator.reversed() : comparator);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i : order) {
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) row[c] = value(columns[c], i + 1, all.get(i));
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String folder = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        File dir = folder == null ? new File(root, "Pictures") : new File(root, folder);
        File file = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        try {
            dir.mkdirs();
            if (!file.createNewFile()) return null;
        } catch (IOException e) {
            return null;
        }
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scan().indexOf(file) + 1);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports 0 rows, where MediaStore removes the matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports 0 rows, where MediaStore updates the matching rows.
        return 0;
    }
}
