// Stands in for appcompat's ActionBar: hides or shows the framework action bar it wraps.
package androidx.appcompat.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void hide() {
        bar.hide();
    }
}
