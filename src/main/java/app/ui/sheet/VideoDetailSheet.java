/*
 * Bottom sheet that inflates video_detail_bottomsheet. It copies the name, duration, size,
 * modified date and location of the VideoDetails passed to its constructor into five TextViews,
 * each set directly with setText.
 */
package app.ui.sheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.usb.VideoDetails;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.galsalin.handyshare.R;

/**
 * Sheet showing five text fields of one VideoDetails in video_detail_bottomsheet.
 */
public final class VideoDetailSheet extends BottomSheetDialogFragment {
    public final VideoDetails detailModel;
    /**
     * Cleared in onDestroyView; this class itself adds no entries.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCache.clear();
    }

    public VideoDetailSheet(VideoDetails details) {
        // checkNotNullParameter throws on null, so detailModel is non-null from construction on.
        Intrinsics.checkNotNullParameter(details, "detailModel");
        this.detailModel = details;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.video_detail_bottomsheet, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou\u2026ontainer, false\n        )");
        // Each id maps to one field: tvVideoTime shows the duration, mTvCreatedDate the modified
        // date and mTvLocation the location.
        TextView tvVideoName = view.findViewById(R.id.mTvVideoName);
        TextView tvVideoDuration = view.findViewById(R.id.tvVideoTime);
        TextView tvVideoSize = view.findViewById(R.id.tvVideoSize);
        TextView tvVideoDate = view.findViewById(R.id.mTvCreatedDate);
        TextView tvVideoPath = view.findViewById(R.id.mTvLocation);
        VideoDetails details = this.detailModel;
        if (details != null) {
            tvVideoName.setText(details.name);
            tvVideoDuration.setText(this.detailModel.duration);
            tvVideoSize.setText(this.detailModel.size);
            tvVideoDate.setText(this.detailModel.dateModified);
            tvVideoPath.setText(this.detailModel.location);
        }
        return view;
    }
}
