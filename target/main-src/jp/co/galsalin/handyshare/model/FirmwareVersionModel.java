package jp.co.galsalin.handyshare.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public final class FirmwareVersionModel {
    /**
     * Gson maps the JSON key "Am7FW_Version" here; the field can be renamed, the annotation value
     * cannot.
     */
    @SerializedName("Am7FW_Version")
    public String Am7FW_Version;

    public FirmwareVersionModel() {
    }

    public final String getAm7FW_Version() {
        return this.Am7FW_Version;
    }

    public final void setAm7FW_Version(String version) {
        this.Am7FW_Version = version;
    }
}
