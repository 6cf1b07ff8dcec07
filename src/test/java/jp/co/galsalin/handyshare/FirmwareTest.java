/*
 * Checks the capture screen's firmware version check and download against a local Python HTTP
 * server that is started for each test, and against raw loopback sockets that drop a connection or
 * cut a response short. startServer reads the port from the firmware_base_url resource so that the
 * app's configured URL reaches the child process, and it blocks until the server prints its first
 * line. stopServer kills the process and waits for it. waitUntil polls a condition while draining
 * the main looper, because download results arrive as LiveData values posted there. The failure
 * tests skip the screen: they build a CaptureViewModel, enqueue a FileDownloadCallback, and check
 * the status, the toast count and the stored version.
 */
package jp.co.galsalin.handyshare;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import app.capture.CaptureViewModel;
import app.capture.FileDownloadCallback;
import app.settings.AppPreferences;
import jp.co.galsalin.handyshare.interfaces.FirmwareVersionUpdate;
import jp.co.galsalin.handyshare.view.activities.CaptureScreenActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: the capture screen's firmware check against the stand-in server in stubs/firmware-server.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private int port;
    private Process server;

    @Before
    public void startServer() throws IOException {
        // Preferences must be initialised before the activity opens or before any assertion reads
        // fwVersion.
        AppPreferences.INSTANCE.initPreferences(context);
        // The resource URL must carry an explicit port, because Uri.getPort returns -1 when there
        // is none and the server would then be given "-1".
        port = Uri.parse(context.getString(R.string.firmware_base_url)).getPort();
        // The relative script path resolves against the test working directory. Discarding stderr
        // means an unread error pipe can never fill up and stall the child.
        server = new ProcessBuilder("python3", "stubs/firmware-server/firmware_server.py", String.valueOf(port))
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // The first stdout line is used as a readiness signal, so no request is sent before the
        // server listens. If the process exits first, readLine returns null and setup carries on.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    @After
    public void stopServer() throws InterruptedException {
        // Waiting after destroy frees the port before the next test's server tries to bind the
        // same one.
        server.destroy();
        server.waitFor();
    }

    /**
     * Runs at most 100 rounds of 50 ms, about 5 s of real time. Each round idles the main looper
     * so that posted LiveData updates land. The closing assertTrue fails the test if the condition
     * never held.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static CaptureScreenActivity openCaptureScreen() {
        return Robolectric.buildActivity(CaptureScreenActivity.class).setup().get();
    }

    private static Dialog aeroplaneDialog() {
        // Treats the first shown dialog that has a dialog_ok view as the aeroplane-mode dialog,
        // and returns null when no such dialog was shown.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.dialog_ok) != null).findFirst().orElse(null);
    }

    @Test
    public void checkFetchesTheVersion() throws Exception {
        // The stored version is set to the one the server reports (newerVersionIsDownloaded shows
        // it is 2.02). The version is expected to be fetched, and downloadStatus staying null
        // means no download was started.
        AppPreferences.preferences.edit().putString(AppPreferences.fwVersion.getFirst(), "2.02").commit();
        CaptureScreenActivity activity = openCaptureScreen();
        waitUntil(() -> "2.02".equals(activity.captureViewModel.firmwareVersion.getValue()));
        assertNull(activity.captureViewModel.downloadStatus.getValue());
    }

    @Test
    public void newerVersionIsDownloaded() throws Exception {
        // The expected bytes are read straight from the server's www folder, so the saved file can
        // be compared byte for byte even though it is saved under a different name.
        byte[] served = Files.readAllBytes(Paths.get("stubs/firmware-server/www/firmware/Am7FW/Music_Creation_v201.cyacd"));
        File file = new File(context.getFilesDir(), "Music_Creation_V2.02.cyacd");
        CaptureScreenActivity activity = openCaptureScreen();
        // The test waits on the full length rather than on the file existing, since the file can
        // appear before all its bytes are written.
        waitUntil(() -> file.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        // The stored version is expected to change to the new one only together with a successful
        // download.
        assertEquals("2.02", AppPreferences.INSTANCE.getFwVersion());
        assertEquals("true", activity.captureViewModel.downloadStatus.getValue());
    }

    /**
     * Shared check for a failed download: the status must become "false", exactly toasts toasts
     * must appear, and the stored version must remain "2.01", the value a fresh preferences store
     * reports here.
     */
    private void assertDownloadFails(String baseUrl, int toasts) throws InterruptedException {
        CaptureViewModel viewModel = new CaptureViewModel(RuntimeEnvironment.getApplication());
        viewModel.createApi(FirmwareVersionUpdate.class, baseUrl).downloadFileByUrl().enqueue(new FileDownloadCallback(context, viewModel, "2.02"));
        waitUntil(() -> "false".equals(viewModel.downloadStatus.getValue()));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("2.01", AppPreferences.INSTANCE.getFwVersion());
    }

    @Test
    public void notFoundGivesFalseAndAToast() throws Exception {
        // This path is not served, so the request gets an error response instead of the file.
        assertDownloadFails("http://localhost:" + port + "/missing/", 1);
    }

    @Test
    public void droppedConnectionGivesFalseAndAToast() throws Exception {
        // Port 0 takes a free port on loopback. The thread accepts and immediately closes every
        // connection. It ends when try-with-resources closes the socket and accept throws.
        try (ServerSocket dropper = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    while (true) dropper.accept().close();
                } catch (IOException closed) {
                }
            }).start();
            assertDownloadFails("http://localhost:" + dropper.getLocalPort() + "/", 1);
        }
    }

    @Test
    public void aDownloadCutShortGivesFalseAndKeepsTheOldVersion() throws Exception {
        try (ServerSocket cutter = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = cutter.accept()) {
                    // The request is read before replying so that the client's write is not met by
                    // a reset.
                    socket.getInputStream().read(new byte[8192]);
                    // The response announces 1000 body bytes but sends only 3 and then closes, so
                    // the body ends early.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\nabc".getBytes());
                } catch (IOException closed) {
                }
            }).start();
            // A truncated body is expected to give "false" with no toast, unlike the connection
            // failures.
            assertDownloadFails("http://localhost:" + cutter.getLocalPort() + "/", 0);
        }
    }

    @Test
    public void withoutNetworkTheDialogShowsUntilDontShowAgain() {
        // With no active network info the screen sees no connection and shows the aeroplane
        // dialog.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        CaptureScreenActivity activity = openCaptureScreen();
        aeroplaneDialog().findViewById(R.id.dialog_settings).performClick();
        Intent started;
        // Skips any other activities the screen started until the airplane-mode settings intent
        // turns up. If none is left, started is null and the test fails with an exception.
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (!Settings.ACTION_AIRPLANE_MODE_SETTINGS.equals(started.getAction()));

        // Clears the shown-dialog record so that aeroplaneDialog only finds the dialog of the next
        // screen.
        ShadowDialog.reset();
        openCaptureScreen();
        Dialog dialog = aeroplaneDialog();
        ((CheckBox) dialog.findViewById(R.id.custom_checkbox_existing)).setChecked(true);
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());

        ShadowDialog.reset();
        openCaptureScreen();
        assertNull(aeroplaneDialog());
    }

    @Test
    public void createApiRefusesABaseUrlWithoutSlashAndAClass() {
        CaptureViewModel viewModel = new CaptureViewModel(RuntimeEnvironment.getApplication());
        // The base URL without a trailing slash and a non-interface class such as String are both
        // expected to be rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> viewModel.createApi(FirmwareVersionUpdate.class, "http://localhost:" + port + "/api"));
        assertThrows(IllegalArgumentException.class, () -> viewModel.createApi(String.class, "http://localhost:" + port + "/"));
    }
}
