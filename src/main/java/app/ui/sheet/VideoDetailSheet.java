package app.ui.sheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.usb.DeviceInfo;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.galsalin.handyshare.R;

/**
 * Sheet showing five text fields of one DeviceInfo in video_detail_bottomsheet.
 */
public final class VideoDetailSheet extends BottomSheetDialogFragment {
    public final DeviceInfo detailModel;
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCache.clear();
    }

    public VideoDetailSheet(DeviceInfo deviceInfo) {
        Intrinsics.checkNotNullParameter(deviceInfo, "detailModel");
        this.detailModel = deviceInfo;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.video_detail_bottomsheet, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou\u2026ontainer, false\n        )");
        // Local names follow neither the view ids nor the fields; what each view shows is set by
        // the id found here and the field written below.
        TextView tvVideoDate = (AppCompatTextView) view.findViewById(R.id.mTvVideoName);
        TextView tvVideoDuration = (AppCompatTextView) view.findViewById(R.id.tvVideoTime);
        TextView tvVideoSize = (AppCompatTextView) view.findViewById(R.id.tvVideoSize);
        TextView tvVideoName = (AppCompatTextView) view.findViewById(R.id.mTvCreatedDate);
        TextView tvVideoPath = (AppCompatTextView) view.findViewById(R.id.mTvLocation);
        DeviceInfo deviceInfo = this.detailModel;
        // A null detailModel leaves every view with its layout text.
        if (deviceInfo != null) {
            tvVideoDate.setText(deviceInfo.version);
            tvVideoDuration.setText(this.detailModel.manufacturerName);
            tvVideoSize.setText(this.detailModel.serialNumber);
            tvVideoName.setText(this.detailModel.deviceProtocol);
            tvVideoPath.setText(this.detailModel.deviceId);
        }
        return view;
    }
}
