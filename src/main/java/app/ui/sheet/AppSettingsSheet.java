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

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.galsalin.handyshare.R;

/**
 * Sheet with two actions: open this app's page in system settings, or cancel, which also finishes
 * the host activity.
 */
public final class AppSettingsSheet extends BottomSheetDialogFragment {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCache.clear();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.layout_bottomsheet, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou\u2026ontainer, false\n        )");
        TextView tvCancel = (AppCompatTextView) view.findViewById(R.id.tv_cancel);
        TextView tvSettings = (AppCompatTextView) view.findViewById(R.id.tv_settings);
        tvCancel.setOnClickListener(v -> onCancelClicked(this, v));
        tvSettings.setOnClickListener(v -> onSettingsClicked(this, v));
        return view;
    }

    public static final void onSettingsClicked(AppSettingsSheet this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intent myAppSettings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The "package" scheme with this app's own package name makes the settings screen open on
        // this app's details page, not a general list.
        myAppSettings.setData(Uri.fromParts("package", this$0.requireContext().getPackageName(), null));
        // Starts the system app settings screen for a result (request code 101) through the hosting activity
        this$0.startActivityForResult(myAppSettings, 101);
        this$0.dismiss();
    }

    public static final void onCancelClicked(AppSettingsSheet this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.dismiss();
        Activity activity = this$0.getActivity();
        // A null from getActivity() skips finish().
        if (activity != null) {
            activity.finish();
        }
    }
}
