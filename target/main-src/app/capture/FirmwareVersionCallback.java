package app.capture;

import android.content.Context;

import app.dialogs.DialogHelper;

import j.r.c.h_2;

import jp.co.galsalin.handyshare.model.FirmwareVersionModel;

import m.c0;
import m.f_2;

/**
 * Callback for the firmware version query; a received response posts its Am7FW_Version to
 * viewModel.firmwareVersion.
 */
public final class FirmwareVersionCallback implements f_2<FirmwareVersionModel> {
    public final Context context;
    public final CaptureViewModel viewModel;

    @Override
    public void b(m.d_2<FirmwareVersionModel> call, Throwable error) {
        h_2.e(call, "call");
        h_2.e(error, "error");
        DialogHelper.logDebug("CaptureScreenViewModel", h_2.j("response ", error));
        // On failure nothing is posted, so firmwareVersion keeps its previous value.
        DialogHelper.showCustomToast(this.context, error.toString());
    }

    @Override
    public void a(m.d_2<FirmwareVersionModel> call, c0<FirmwareVersionModel> response) {
        h_2.e(call, "call");
        h_2.e(response, "response");
        DialogHelper.logDebug("CaptureScreenViewModel", h_2.j("response ", response.b));
        FirmwareVersionModel firmwareVersionModel = (FirmwareVersionModel) response.b;
        DialogHelper.logDebug("CaptureScreenViewModel", h_2.j("Version ", firmwareVersionModel == null ? null : firmwareVersionModel.getAm7FW_Version()));
        // A null body posts null, so observers must accept a null version.
        this.viewModel.firmwareVersion.g(firmwareVersionModel != null ? firmwareVersionModel.getAm7FW_Version() : null);
    }

    public FirmwareVersionCallback(Context context2, CaptureViewModel captureViewModel) {
        this.context = context2;
        this.viewModel = captureViewModel;
    }
}
