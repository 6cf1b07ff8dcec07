/*
 * Holds the capture screen's firmware download and recording-file logic: it builds Retrofit APIs,
 * writes a downloaded firmware body to the app's files directory, reports storage space, and lists
 * recordings from MediaStore or from the DCIM folder on primary storage or an SD card.
 * FileDownloadCallback and FirmwareVersionCallback post their outcomes into the two LiveData
 * fields, so UI code observes those fields rather than the network calls. The stored storage type
 * "SD Card", together with DialogHelper.hasSecondExternalStorage, selects the SD card root in the
 * storage and query methods. DialogHelper.isFreeVersion chooses between the "ZOOMHandyShare" and
 * "ZOOMHandyShare Pro" folders. Coroutines launched in this scope run on the main dispatcher under
 * one shared job.
 */
package app.capture;

import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

import app.dialogs.DialogHelper;
import app.settings.AppPreferences;
import app.usb.ContentItem;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Being a CoroutineScope lets callers launch coroutines directly on this view model, with the
 * context supplied by getCoroutineContext.
 */
public final class CaptureViewModel extends AndroidViewModel implements CoroutineScope {
    /**
     * FileDownloadCallback posts "true" here once the new version is stored, and "false" when the
     * call fails or the file cannot be saved. A single download can therefore show "true" followed
     * by "false". postValue is used because saveResponseFile runs on its own thread.
     */
    public MutableLiveData<String> downloadStatus = new MutableLiveData<>();
    /**
     * FirmwareVersionCallback posts the Am7FW_Version string here, or null when the response has
     * no body.
     */
    public MutableLiveData<String> firmwareVersion = new MutableLiveData<>();
    /**
     * A job with no parent; cancelling it cancels every coroutine started in this scope.
     */
    public final CompletableJob job = JobKt.Job(null);

    @Override
    public CoroutineContext getCoroutineContext() {
        // Combining the job with the main dispatcher makes launched coroutines run on the main
        // thread and ties their lifetime to job.
        return this.job.plus(Dispatchers.getMain());
    }

    public CaptureViewModel(Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
    }

    // Writes the downloaded firmware file into the app's files directory
    public static final boolean saveResponseBody(CaptureViewModel viewModel, ResponseBody body, Context context) {
        // There are two try levels. The inner one reports read and write errors. The outer one
        // catches an IOException thrown by close() in the inner finally, and that exception also
        // replaces a pending true return with false.
        try {
            // The name depends on the firmware version already stored in AppPreferences, so the
            // caller must store the new version first; a stored version 1.2 gives
            // Music_Creation_V1.2.cyacd. An existing file with that name is truncated and
            // rewritten by FileOutputStream.
            String fileName = "Music_Creation_V" + AppPreferences.INSTANCE.getFwVersion() + ".cyacd";
            DialogHelper.logDebug("CaptureScreenViewModel", Intrinsics.stringPlus("File_name : ", fileName));
            File file = new File(context.getFilesDir(), fileName);
            DialogHelper.logDebug("CaptureScreenViewModel", Intrinsics.stringPlus("file path : ", file));
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] buffer = new byte[4096];
                // contentLength is only logged and is -1 when the server sends no length. The loop
                // ends at end of stream, not on this count.
                long contentLength = body.contentLength();
                long downloaded = 0L;
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);
                while (true) {
                    int read = inputStream.read(buffer);
                    // read returns -1 only at end of stream, so the flush and the true result come
                    // only after every chunk has been written.
                    if (read == -1) {
                        outputStream.flush();
                        return true;
                    }
                    outputStream.write(buffer, 0, read);
                    downloaded += (long) read;
                    // Logs after every chunk of up to 4096 bytes; after two full chunks of a
                    // 20000-byte body it prints "file download: 8192 of 20000".
                    DialogHelper.logDebug("CaptureScreenViewModel", "file download: " + downloaded + " of " + contentLength);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // The null checks cover a failure in byteStream() or in opening the file, which
                // happens before both streams exist.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Builds an API proxy for the given base URL with a Gson converter
    public final <T> T createApi(Class<T> service, String baseUrl) {
        // Callbacks run on the main thread, as Retrofit does by itself only on Dalvik (not under Robolectric).
        return new Retrofit.Builder().baseUrl(baseUrl).callbackExecutor(getApplication().getMainExecutor()).addConverterFactory(GsonConverterFactory.create()).build().create(service);
    }

    public final long getExternalFreeBytes(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String externalStoragePath;
        // The SD card root is used only when the stored storage type is "SD Card" and
        // DialogHelper.hasSecondExternalStorage returns true. Index 1 of getExternalFilesDirs is
        // read only in that case.
        if (Intrinsics.areEqual(AppPreferences.INSTANCE.getStorageType(), "SD Card") && DialogHelper.hasSecondExternalStorage(context)) {
            // Four getParentFile calls climb from the volume's app files directory,
            // <volume>/Android/data/<package>/files, up to the volume root.
            externalStoragePath = new File(ContextCompat.getExternalFilesDirs(context, null)[1].getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath()).getPath().toString();
            DialogHelper.logDebug("CaptureScreenViewModel", Intrinsics.stringPlus("External Storage Available and Path: ", externalStoragePath));
        } else {
            DialogHelper.logDebug("CaptureScreenViewModel", "External Storage not Available");
            // Without an SD card this method does not fall back to primary storage;
            // getEmulatedFreeBytes covers that.
            externalStoragePath = "";
        }
        return new File(externalStoragePath).getFreeSpace();
    }

    /**
     * Uses the same path choice as getExternalFreeBytes, but returns the volume's total size
     * instead of its free space.
     */
    public final long getExternalTotalBytes(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String externalStoragePath;
        if (Intrinsics.areEqual(AppPreferences.INSTANCE.getStorageType(), "SD Card") && DialogHelper.hasSecondExternalStorage(context)) {
            externalStoragePath = new File(ContextCompat.getExternalFilesDirs(context, null)[1].getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath()).getPath().toString();
            DialogHelper.logDebug("CaptureScreenViewModel", Intrinsics.stringPlus("External Storage Available and Path: ", externalStoragePath));
        } else {
            DialogHelper.logDebug("CaptureScreenViewModel", "External Storage not Available");
            externalStoragePath = "";
        }
        return new File(externalStoragePath).getTotalSpace();
    }

    public final long getEmulatedFreeBytes() {
        // Reads the filesystem under /storage/emulated, the primary shared storage, whatever
        // storage type is stored.
        return new File("/storage/emulated").getFreeSpace();
    }

    /**
     * Orders by last-modified time ascending. Comparing instead of subtracting cannot overflow.
     */
    public static final int compareByModifiedDate(ContentItem first, ContentItem second) {
        // A null lastModified on either item makes checkNotNull throw. Only items with
        // lastModified set, as listRecordingFiles sets it, can be compared. For example, 1000
        // against 2000 gives -1, so the older item sorts first.
        Intrinsics.checkNotNull(first.lastModified);
        long firstModified = first.lastModified.longValue();
        Intrinsics.checkNotNull(second.lastModified);
        long secondModified = second.lastModified.longValue();
        if (firstModified < secondModified) {
            return -1;
        }
        return firstModified == secondModified ? 0 : 1;
    }

    public final ArrayList<ContentItem> queryVideoFiles(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The LIKE pattern is the chosen root, a separator and "%DCIM/ZOOMHandyShare%". The
        // trailing % also matches paths under "DCIM/ZOOMHandyShare Pro/", so both folders pass the
        // query, and the relative_path check below tells them apart.
        String pathPattern = Intrinsics.areEqual(AppPreferences.INSTANCE.getStorageType(), "SD Card") && DialogHelper.hasSecondExternalStorage(context) ? ContextCompat.getExternalFilesDirs(context, null)[1].getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath() + File.separator + "%DCIM/ZOOMHandyShare%" : Environment.getExternalStorageDirectory().getPath() + File.separator + "%DCIM/ZOOMHandyShare%";
        ArrayList<ContentItem> items = new ArrayList<>();
        DialogHelper.logDebug("CaptureScreenViewModel", Intrinsics.stringPlus("video fetching path : ", pathPattern));
        String[] selectionArgs = {pathPattern};
        // Rows arrive newest first by date_added; a null cursor leaves the list empty.
        Cursor cursor = getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_display_name", "relative_path", "_data"}, "_data like?", selectionArgs, "date_added desc");
        if (cursor != null) {
            while (true) {
                if (!cursor.moveToNext()) {
                    break;
                }
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                Intrinsics.checkNotNullExpressionValue(uri, "withAppendedId(MediaStor\u2026EXTERNAL_CONTENT_URI, id)");
                String relativePath = cursor.getString(cursor.getColumnIndexOrThrow("relative_path"));
                // Free builds accept only relative_path "DCIM/ZOOMHandyShare/", and other builds
                // only "DCIM/ZOOMHandyShare Pro/". The break after the first match means the list
                // holds at most one item: the newest matching video.
                if (DialogHelper.isFreeVersion()) {
                    if (relativePath.equals("DCIM/ZOOMHandyShare/")) {
                        Intrinsics.checkNotNullExpressionValue(name, "name");
                        items.add(new ContentItem(uri, name));
                        break;
                    }
                } else if (relativePath.equals("DCIM/ZOOMHandyShare Pro/")) {
                    Intrinsics.checkNotNullExpressionValue(name, "name");
                    items.add(new ContentItem(uri, name));
                    break;
                }
            }
            // Reached whether the loop ended by break or because moveToNext returned false.
            cursor.close();
        }
        return items;
    }

    /**
     * Folder is DCIM/ZOOMHandyShare for free builds and DCIM/ZOOMHandyShare Pro otherwise, under
     * sdCardPath when fromSdCard is true and under primary external storage when false; sdCardPath is ignored
     * when false.
     */
    public final ArrayList<ContentItem> listRecordingFiles(String sdCardPath, boolean fromSdCard) {
        ArrayList<ContentItem> items = new ArrayList<>();
        File file;
        // For example, a free build with fromSdCard true and sdCardPath "/storage/sdcard" reads
        // /storage/sdcard/DCIM/ZOOMHandyShare.
        if (DialogHelper.isFreeVersion()) {
            if (fromSdCard) {
                file = new File(sdCardPath + File.separator + Environment.DIRECTORY_DCIM + File.separator + "ZOOMHandyShare");
            } else {
                file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "ZOOMHandyShare");
            }
        } else if (fromSdCard) {
            file = new File(sdCardPath + File.separator + Environment.DIRECTORY_DCIM + File.separator + "ZOOMHandyShare Pro");
        } else {
            file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "ZOOMHandyShare Pro");
        }
        // A missing folder yields an empty list.
        if (file.exists()) {
            File[] listFiles = new File(file.getAbsolutePath()).listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, and this
            // check then throws instead of returning.
            Intrinsics.checkNotNullExpressionValue(listFiles, "directory.listFiles()");
            int length = listFiles.length;
            int i = 0;
            // Items keep the unsorted order that listFiles gives; callers sort with
            // compareByModifiedDate when they need time order.
            while (i < length) {
                String name = listFiles[i].getName().toString();
                String path = listFiles[i].getPath().toString();
                DialogHelper.logDebug("CaptureScreenViewModel", Intrinsics.stringPlus("<<< fileNames >>>  ", Integer.valueOf(i)) + ' ' + name + ' ' + path);
                Uri uri = Uri.fromFile(new File(path));
                Intrinsics.checkNotNullExpressionValue(uri, "fromFile(File(filePath))");
                ContentItem contentItem = new ContentItem(uri, name);
                // compareByModifiedDate sorts on the last-modified time.
                contentItem.lastModified = listFiles[i].lastModified();
                items.add(contentItem);
                i++;
            }
        }
        return items;
    }

    /**
     * Same folder choice as listRecordingFiles. Returns "" when the folder is missing or empty,
     * otherwise a file URI of the first path of the list sorted in reverse order.
     */
    public final String getLatestRecordingUri(String sdCardpath, boolean fromSdCard) {
        Intrinsics.checkNotNullParameter(sdCardpath, "sdCardpath");
        File file;
        if (DialogHelper.isFreeVersion()) {
            if (fromSdCard) {
                file = new File(sdCardpath + File.separator + Environment.DIRECTORY_DCIM + File.separator + "ZOOMHandyShare");
            } else {
                file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "ZOOMHandyShare");
            }
        } else if (fromSdCard) {
            file = new File(sdCardpath + File.separator + Environment.DIRECTORY_DCIM + File.separator + "ZOOMHandyShare Pro");
        } else {
            file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "ZOOMHandyShare Pro");
        }
        // A missing folder returns "" before any listing.
        if (!file.exists()) {
            return "";
        }
        File[] listFiles = new File(file.getAbsolutePath()).listFiles();
        Intrinsics.checkNotNullExpressionValue(listFiles, "directory.listFiles()");
        // This loop only logs; the paths are gathered in the next one.
        for (File listedFile : listFiles) {
            DialogHelper.logDebug("CaptureScreenViewModel", Intrinsics.stringPlus("<<< Files >>>  ", listedFile.getName()));
        }
        ArrayList<String> paths = new ArrayList<>();
        int length = listFiles.length;
        for (int i = 0; i < length; i++) {
            String name = listFiles[i].getName().toString();
            String path = listFiles[i].getPath().toString();
            DialogHelper.logDebug("CaptureScreenViewModel", Intrinsics.stringPlus("<<< fileNames >>>  ", Integer.valueOf(i)) + ' ' + name + ' ' + path);
            paths.add(path);
        }
        Intrinsics.checkNotNullParameter(paths, "<this>");
        // Reverse natural order of whole path strings puts the greatest name first. REC_0002.mp4
        // comes before REC_0001.mp4, but REC_9.mp4 also comes before REC_10.mp4. The result is
        // therefore the latest recording only when file names sort by time.
        Comparator<String> comparator = ComparisonsKt.reverseOrder();
        Intrinsics.checkNotNullParameter(paths, "<this>");
        Intrinsics.checkNotNullParameter(comparator, "comparator");
        if (paths.size() > 1) {
            Collections.sort(paths, comparator);
        }
        // An existing but empty folder also returns "".
        if (paths.isEmpty()) {
            return "";
        }
        Uri fileUri = Uri.fromFile(new File(CollectionsKt.first(paths)));
        Intrinsics.checkNotNullExpressionValue(fileUri, "fromFile(File(topValue))");
        String uri = fileUri.toString();
        Intrinsics.checkNotNullExpressionValue(uri, "uri.toString()");
        return uri;
    }
}
