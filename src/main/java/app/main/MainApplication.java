/*
 * Application subclass that holds process-wide static values: two version strings that start as
 * "0.0" and an index that starts at -1.
 */
package app.main;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

public final class MainApplication extends Application {

    public static String versionName = "0.0";

    public static String currentVersion = "0.0";

    public static final void setCurrentVersion(String value) {
        // A null argument throws here, so the setters never store null.
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        currentVersion = value;
    }

    public static final void setVersionName(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        versionName = value;
    }

    public static int pendingIndex = -1;
}
