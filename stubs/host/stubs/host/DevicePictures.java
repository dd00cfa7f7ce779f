package stubs.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media store (MediaStore, authority "media"): the pictures on the
 * device, each a file path (column DATA) with the time it was added (DATE_MODIFIED). Pictures are
 * added the way a camera or a download adds them, by insert; a query lists them newest first. When an
 * app of an old target SDK hands a file:// address to another app (the camera's EXTRA_OUTPUT), the
 * system has the file scanned here ("scan_file") and passes on the content:// address this answers,
 * through which the other app writes into the file.
 */
public class DevicePictures extends ContentProvider {
    private final List<Object[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Selection, args and sortOrder are ignored: every row comes back, newest first, unlike
     * MediaStore, which filters and sorts by them.
     */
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

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method) || arg == null) return null;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, arg);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        return out;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int i = (int) ContentUris.parseId(uri) - 1;
        if (i < 0 || i >= rows.size()) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File((String) rows.get(i)[1]), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    /**
     * Nothing changes and 0 comes back, unlike MediaStore, which updates the matching rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    /**
     * Nothing is removed and 0 comes back, unlike MediaStore, which deletes the matching rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
