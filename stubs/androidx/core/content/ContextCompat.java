// Stands in for androidx.core's ContextCompat: forwards to the Context.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

public class ContextCompat {
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static File[] getExternalFilesDirs(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }
}
