package stubs.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media store (MediaStore, authority "media"): the pictures on the
 * device, each a file path (column DATA) with the time it was added (DATE_MODIFIED). Pictures are
 * added the way a camera or a download adds them, by insert; a query lists them newest first.
 */
public class DevicePictures extends ContentProvider {
    private final List<Object[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = rows.size() - 1; i >= 0; i--) {
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                if (columns[c].equals(MediaStore.Images.Media._ID)) row[c] = rows.get(i)[0];
                else if (columns[c].equals(MediaStore.Images.Media.DATA)) row[c] = rows.get(i)[1];
                else if (columns[c].equals(MediaStore.Images.Media.DATE_MODIFIED)) row[c] = rows.get(i)[2];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = rows.size() + 1;
        rows.add(new Object[]{id, values.getAsString(MediaStore.Images.Media.DATA), System.currentTimeMillis() / 1000});
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * MediaStore.scanFile ("scan_file", the file's path), which Android does to a camera's output
     * file before the camera gets it: the file is added (once) and its uri returned in EXTRA_STREAM.
     */
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method) && arg != null && new File(arg).isFile()) {
            Uri picture = null;
            for (Object[] row : rows) {
                if (arg.equals(row[1])) picture = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (Long) row[0]);
            }
            if (picture == null) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, arg);
                picture = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            out.putParcelable(Intent.EXTRA_STREAM, picture);
        }
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
