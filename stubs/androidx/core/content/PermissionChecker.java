// Stands in for androidx.core's PermissionChecker (called by Dexter): the Context's own check.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public final class PermissionChecker {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
