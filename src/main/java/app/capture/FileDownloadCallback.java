package app.capture;

import android.content.Context;
import android.content.SharedPreferences;

import app.dialogs.DialogHelper;
import app.settings.AppPreferences;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Callback for the firmware file download: onFailure handles a failed call, onResponse a received response.
 */
public final class FileDownloadCallback implements Callback<ResponseBody> {
    public final Context context;
    public final String version;
    public final CaptureViewModel viewModel;

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable error) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(error, "error");
        DialogHelper.logDebug("CaptureScreenViewModel", Intrinsics.stringPlus("response ", error));
        DialogHelper.showCustomToast(this.context, error.toString());
        // Status is the string "false" or "true", not a Boolean, so observers compare text.
        this.viewModel.downloadStatus.postValue("false");
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        // An HTTP error such as 404 brings no file, so it fails like a dropped connection.
        if (!response.isSuccessful()) {
            onFailure(call, new HttpException(response));
            return;
        }
        DialogHelper.logDebug("CaptureScreenViewModel", Intrinsics.stringPlus("response_success ", response.body()));
        SharedPreferences preferences = AppPreferences.preferences;
        // preferences must be set before a response arrives; when unset, throwUninitializedPropertyAccessException throws; were it to return, throw
        // null raises NullPointerException.
        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
        SharedPreferences.Editor editor = preferences.edit();
        Intrinsics.checkNotNullExpressionValue(editor, "editor");
        // The version is stored and "true" is posted before the file is written, as the file's name
        // is built from the version; a failed save puts the previous version back and posts "false".
        String previousVersion = AppPreferences.INSTANCE.getFwVersion();
        editor.putString(AppPreferences.fwVersion.getFirst(), this.version);
        editor.apply();
        this.viewModel.downloadStatus.postValue("true");
        // The body is written on a new thread so this callback returns at once.
        new Thread(() -> saveResponseFile(viewModel, response, context, previousVersion)).start();
    }

    // Writes the response body to a file off the main thread; if that fails, previousVersion is stored again
    public static final void saveResponseFile(CaptureViewModel captureViewModel, Response<ResponseBody> response, Context context, String previousVersion) {
        Intrinsics.checkNotNullParameter(captureViewModel, "this$0");
        Intrinsics.checkNotNullParameter(response, "$response");
        Intrinsics.checkNotNullParameter(context, "$context");
        boolean saved = false;
        try {
            ResponseBody body = response.body();
            Intrinsics.checkNotNull(body);
            saved = CaptureViewModel.saveResponseBody(captureViewModel, body, context);
            DialogHelper.logDebug("CaptureScreenViewModel", Intrinsics.stringPlus("response_file ", Boolean.valueOf(saved)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!saved) {
            AppPreferences.preferences.edit().putString(AppPreferences.fwVersion.getFirst(), previousVersion).apply();
            captureViewModel.downloadStatus.postValue("false");
        }
    }

    public FileDownloadCallback(Context context, CaptureViewModel captureViewModel, String version) {
        this.context = context;
        this.viewModel = captureViewModel;
        this.version = version;
    }
}
