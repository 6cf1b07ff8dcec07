package app.ui.sheet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import e.h.c.a;
import e.k.d.o;

import f.d.a.d.p.e_2;

import j.r.c.h_2;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.galsalin.handyshare.R;

/**
 * Sheet with two actions: open this app's page in system settings, or cancel, which also finishes
 * the host activity.
 */
public final class AppSettingsSheet extends e_2 {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void N() {
        super.N();
        viewCache.clear();
    }

    @Override
    public View L(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        h_2.e(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.layout_bottomsheet, viewGroup, false);
        h_2.d(view, "inflater.inflate(R.layou\u2026ontainer, false\n        )");
        TextView tvCancel = (AppCompatTextView) view.findViewById(R.id.tv_cancel);
        TextView tvSettings = (AppCompatTextView) view.findViewById(R.id.tv_settings);
        tvCancel.setOnClickListener(v -> onCancelClicked(this, v));
        tvSettings.setOnClickListener(v -> onSettingsClicked(this, v));
        return view;
    }

    public static final void onSettingsClicked(AppSettingsSheet this$0, View view) {
        h_2.e(this$0, "this$0");
        Intent myAppSettings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The "package" scheme with this app's own package name makes the settings screen open on
        // this app's details page, not a general list.
        myAppSettings.setData(Uri.fromParts("package", this$0.h0().getPackageName(), null));
        // Starts the system app settings screen for a result (request code 101) through the hosting activity
        o host = this$0.w;
        // With no host there is no activity to launch from, so this fails with
        // IllegalStateException before any intent is started.
        if (host == null) {
            throw new IllegalStateException("Fragment " + this$0 + " not attached to Activity");
        }
        e.k.d.e_2 activity = ((e.k.d.e_2.a) host).this$0;
        // The activity's o flag is true only while the launch runs; the finally clears it even if
        // starting the intent throws.
        activity.o = true;
        try {
            e.k.d.e_2.x(101);
            // Addition binds tighter than shift, so this is ((w + 1) << 16) + 101; a w of 0 gives
            // 65536 + 101 = 65637.
            a.m(activity, myAppSettings, (activity.w(this$0) + 1 << 16) + 101, null);
        } finally {
            activity.o = false;
        }
        this$0.r0();
    }

    public static final void onCancelClicked(AppSettingsSheet this$0, View view) {
        h_2.e(this$0, "this$0");
        this$0.r0();
        Activity activity = this$0.e();
        // A null from e() skips finish().
        if (activity != null) {
            activity.finish();
        }
    }
}
