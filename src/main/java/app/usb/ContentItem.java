/*
 * Pairs a recording's uri with its name; lastModified is a boxed Long, so it stays null until a
 * value is set.
 */
package app.usb;

import android.net.Uri;

/**
 * One recording: its uri and display name. listRecordingFiles also sets the file's last-modified
 * time, which compareByModifiedDate sorts on.
 */
public final class ContentItem {
    public final Uri uri;
    public final String name;
    public Long lastModified;

    public ContentItem(Uri uri, String name) {
        this.uri = uri;
        this.name = name;
    }
}
