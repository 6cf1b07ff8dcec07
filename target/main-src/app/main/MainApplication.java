package app.main;

import android.app.Application;

import j.r.c.h_2;

public final class MainApplication extends Application {

    /**
     * Starts as "0.0" until setVersionName assigns a value. The field is public, so it can also be
     * written directly.
     */
    public static String versionName = "0.0";

    public static String currentVersion = "0.0";

    public static final void setCurrentVersion(String value) {
        h_2.e(value, "<set-?>");
        currentVersion = value;
    }

    public static final void setVersionName(String value) {
        h_2.e(value, "<set-?>");
        versionName = value;
    }

    public static int pendingIndex = -1;
}
