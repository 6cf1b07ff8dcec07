package app.usb;

import android.net.Uri;

/**
 * One recording: its uri and display name. listRecordingFiles puts the file's last-modified time
 * in size, which compareByModifiedDate sorts on.
 */
public final class ContentItem {
    public final Uri uri;
    public final String name;
    public Long size;

    public ContentItem(Uri uri, String name) {
        this.uri = uri;
        this.name = name;
    }
}
