package app.dialogs;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Utility object for media path resolution operations.
 */

public final class MediaPathResolver {

    /**
     * Returns the "_data" column of the first matching row. It returns null when the provider
     * gives no cursor or no rows. A missing column throws from getColumnIndexOrThrow. The finally
     * block closes the cursor on every path.
     */
    public static final String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
