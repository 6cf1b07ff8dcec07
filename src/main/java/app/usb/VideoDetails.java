package app.usb;

/**
 * The five texts VideoDetailSheet shows for a recording: version is its name, manufacturerName its
 * duration, serialNumber its size, deviceProtocol its date and deviceId its location.
 */
public final class DeviceInfo {
    public String version;
    public String manufacturerName;
    public String serialNumber;
    public String deviceProtocol;
    public String deviceId;
}
