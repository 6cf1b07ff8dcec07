/*
 * Bottom sheet offering two choices after inflating layout_bottomsheet. Settings opens this app's
 * system details screen and dismisses the sheet. Cancel dismisses the sheet and finishes the
 * hosting activity. The two static handlers take the sheet as a parameter, so the click lambdas
 * pass this.
 */
package app.ui.sheet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.galsalin.handyshare.R;

public final class AppSettingsSheet extends BottomSheetDialogFragment {
    /**
     * Cleared in onDestroyView; nothing in this class adds entries.
     */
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
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvSettings = view.findViewById(R.id.tv_settings);
        tvCancel.setOnClickListener(v -> onCancelClicked(this, v));
        tvSettings.setOnClickListener(v -> onSettingsClicked(this, v));
        return view;
    }

    public static final void onSettingsClicked(AppSettingsSheet sheet, View view) {
        Intrinsics.checkNotNullParameter(sheet, "this$0");
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Uri.fromParts gives "package:<package name>", the form
        // ACTION_APPLICATION_DETAILS_SETTINGS needs to know which app's details to show.
        myAppSettings.setData(Uri.fromParts("package", sheet.requireContext().getPackageName(), null));
        // Starts the system app settings screen for a result (request code 101) through the hosting activity
        sheet.startActivityForResult(myAppSettings, 101);
        sheet.dismiss();
    }

    public static final void onCancelClicked(AppSettingsSheet sheet, View view) {
        Intrinsics.checkNotNullParameter(sheet, "this$0");
        // The sheet is dismissed first; finishing the activity then also closes the screen behind
        // the sheet.
        sheet.dismiss();
        Activity activity = sheet.getActivity();
        // A null from getActivity() skips finish().
        if (activity != null) {
            activity.finish();
        }
    }
}
