package app.capture;

import android.content.Context;
import android.content.SharedPreferences;

import app.dialogs.DialogHelper;
import app.settings.AppPreferences;

import j.r.c.h_2;

import k.j0;

import m.c0;
import m.f_2;

/**
 * Callback for the firmware file download: b handles a failed call, a handles a received response.
 */
public final class FileDownloadCallback implements f_2<j0> {
    public final Context context;
    public final String prefValue;
    public final CaptureViewModel viewModel;

    @Override
    public void b(m.d_2<j0> call, Throwable error) {
        h_2.e(call, "call");
        h_2.e(error, "error");
        DialogHelper.logDebug("CaptureScreenViewModel", h_2.j("response ", error));
        DialogHelper.showCustomToast(this.context, error.toString());
        // Status is the string "false" or "true", not a Boolean, so observers compare text.
        this.viewModel.downloadStatus.g("false");
    }

    @Override
    public void a(m.d_2<j0> call, c0<j0> response) {
        h_2.e(call, "call");
        h_2.e(response, "response");
        DialogHelper.logDebug("CaptureScreenViewModel", h_2.j("response_success ", response.b));
        SharedPreferences preferences = AppPreferences.preferences;
        // preferences must be set before a response arrives; when unset, h_2.l is called and throw
        // null raises NullPointerException.
        if (preferences == null) {
            h_2.l("preferences");
            throw null;
        }
        SharedPreferences.Editor editor = preferences.edit();
        h_2.d(editor, "editor");
        // The version is stored and "true" is posted before the file is written, so observers see
        // success even if the save later fails.
        editor.putString(AppPreferences.FW_VERSION.key, this.prefValue);
        editor.apply();
        this.viewModel.downloadStatus.g("true");
        final CaptureViewModel captureViewModel = this.viewModel;
        final Context context2 = this.context;
        // The body is written on a new thread so this callback returns at once; the save result is
        // only logged.
        new Thread(() -> saveResponseFile(captureViewModel, response, context2)).start();
    }

    // Writes the response body to a file off the main thread
    public static final void saveResponseFile(CaptureViewModel captureViewModel, c0 response, Context context2) {
        h_2.e(captureViewModel, "this$0");
        h_2.e(response, "$response");
        h_2.e(context2, "$context");
        try {
            Object body = response.b;
            h_2.c(body);
            DialogHelper.logDebug("CaptureScreenViewModel", h_2.j("response_file ", Boolean.valueOf(CaptureViewModel.saveResponseBody(captureViewModel, (j0) body, context2))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FileDownloadCallback(Context context2, CaptureViewModel captureViewModel, String str) {
        this.context = context2;
        this.viewModel = captureViewModel;
        this.prefValue = str;
    }
}
