// Stands in for appcompat's Toolbar: the framework Toolbar (inflateMenu, menu item clicks).
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
