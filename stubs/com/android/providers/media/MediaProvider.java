// Stands in for Android's media provider (authority "media"), which Robolectric does not have:
// answers video queries from the files in the DCIM folders of primary external storage and opens them.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class MediaProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Columns _id, _display_name, relative_path, _data and date_added. One row for a uri ending in
     * an id or an "_id=?" selection, else the rows whose _data matches the "_data like ?" pattern;
     * a sort order ending in "desc" gives the newest first.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> files = files();
        String idArg = "_id=?".equals(selection) ? selectionArgs[0] : uri.getLastPathSegment();
        if (idArg.matches("\\d+")) {
            files.removeIf(file -> id(file) != Long.parseLong(idArg));
        } else if (selectionArgs != null && selectionArgs.length > 0) {
            Pattern like = Pattern.compile(Pattern.quote(selectionArgs[0]).replace("%", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
            files.removeIf(file -> !like.matcher(file.getPath()).matches());
        }
        files.sort(Comparator.comparingLong(File::lastModified));
        if (sortOrder != null && sortOrder.endsWith("desc")) {
            Collections.reverse(files);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : files) {
            cursor.newRow()
                    .add("_id", id(file))
                    .add("_display_name", file.getName())
                    .add("relative_path", Environment.DIRECTORY_DCIM + "/" + file.getParentFile().getName() + "/")
                    .add("_data", file.getPath())
                    .add("date_added", file.lastModified() / 1000);
        }
        return cursor;
    }

    private static List<File> files() {
        List<File> files = new ArrayList<>();
        // Only files one folder deep under DCIM are listed, while Android's media provider indexes
        // media across shared storage.
        File[] folders = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).listFiles(File::isDirectory);
        if (folders != null) {
            for (File folder : folders) {
                File[] inFolder = folder.listFiles(File::isFile);
                if (inFolder != null) {
                    Collections.addAll(files, inFolder);
                }
            }
        }
        return files;
    }

    /** Opens the file of a uri ending in its id. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        for (File file : files()) {
            if (String.valueOf(id(file)).equals(uri.getLastPathSegment())) {
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    /**
     * Ids are the path's String hash read as unsigned 32 bits, unlike Android's media provider,
     * whose ids are database row ids.
     */
    static long id(File file) {
        return file.getPath().hashCode() & 0xFFFFFFFFL;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing and returns null, while Android's media provider inserts a row and
        // returns its uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
