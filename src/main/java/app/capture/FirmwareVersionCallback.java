/*
 * Handles the firmware version request. A response posts the body's Am7FW_Version into
 * CaptureViewModel.firmwareVersion. A failure only logs and shows a toast, leaving that LiveData
 * unchanged.
 */
package app.capture;

import android.content.Context;

import app.dialogs.DialogHelper;

import kotlin.jvm.internal.Intrinsics;

import jp.co.galsalin.handyshare.model.FirmwareVersionModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class FirmwareVersionCallback implements Callback<FirmwareVersionModel> {
    public final Context context;
    public final CaptureViewModel viewModel;

    @Override
    public void onFailure(Call<FirmwareVersionModel> call, Throwable error) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(error, "error");
        DialogHelper.logDebug("CaptureScreenViewModel", Intrinsics.stringPlus("response ", error));
        DialogHelper.showCustomToast(this.context, error.toString());
    }

    @Override
    public void onResponse(Call<FirmwareVersionModel> call, Response<FirmwareVersionModel> response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        DialogHelper.logDebug("CaptureScreenViewModel", Intrinsics.stringPlus("response ", response.body()));
        // Retrofit gives a null body for an unsuccessful HTTP status, so such a response posts
        // null instead of going through onFailure.
        FirmwareVersionModel firmwareVersionModel = response.body();
        DialogHelper.logDebug("CaptureScreenViewModel", Intrinsics.stringPlus("Version ", firmwareVersionModel == null ? null : firmwareVersionModel.getAm7FW_Version()));
        // postValue may be called from any thread; observers receive the value on the main thread.
        this.viewModel.firmwareVersion.postValue(firmwareVersionModel != null ? firmwareVersionModel.getAm7FW_Version() : null);
    }

    public FirmwareVersionCallback(Context context, CaptureViewModel captureViewModel) {
        this.context = context;
        this.viewModel = captureViewModel;
    }
}
