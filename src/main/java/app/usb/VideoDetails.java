/*
 * Plain holder of preformatted strings; every field is null until it is filled.
 */
package app.usb;

/**
 * The five texts VideoDetailSheet shows for a recording.
 */
public final class VideoDetails {
    public String name;
    public String duration;
    public String size;
    public String dateModified;
    public String location;
}
