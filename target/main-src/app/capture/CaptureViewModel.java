package app.capture;

import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import c.a.c0;
import c.a.h1;
import c.a.n0;
import c.a.p;

import e.n.a;
import e.n.r;

import f.d.d.j_2;

import app.dialogs.DialogHelper;
import app.settings.AppPreferences;
import app.usb.ContentItem;

import j.n.b;
import j.o.f_2;
import j.r.c.h_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import k.a0;
import k.j0;
import k.w;

import m.d0;
import m.e0;
import m.v;
import m.z;

/**
 * View model for the capture screen: firmware download and version status, storage space, and
 * finding recordings under DCIM.
 */
public final class CaptureViewModel extends a implements c0 {
    public r<String> downloadStatus = new r<>();
    public r<String> firmwareVersion = new r<>();
    public final p job = new h1(null);

    @Override
    public f_2 g() {
        return this.job.plus(n0.a());
    }

    public CaptureViewModel(Application application) {
        super(application);
        h_2.e(application, "application");
    }

    // Writes the downloaded firmware file into the app's files directory
    public static final boolean saveResponseBody(CaptureViewModel viewModel, j0 body, Context context) {
        try {
            // The name embeds the stored firmware version, e.g. "1.20" gives
            // "Music_Creation_V1.20.cyacd"; FileOutputStream truncates any file already using that
            // name.
            String fileName = "Music_Creation_V" + AppPreferences.INSTANCE.getFwVersion() + ".cyacd";
            DialogHelper.logDebug("CaptureScreenViewModel", h_2.j("File_name : ", fileName));
            File file = new File(context.getFilesDir(), fileName);
            DialogHelper.logDebug("CaptureScreenViewModel", h_2.j("file path : ", file));
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] buffer = new byte[4096];
                // contentLength feeds only the progress log; the copy stops on end of stream, not
                // on this count.
                long contentLength = body.b();
                long downloaded = 0L;
                inputStream = body.f().Y();
                outputStream = new FileOutputStream(file);
                while (true) {
                    int read = inputStream.read(buffer);
                    // read returns -1 only at end of stream; any other value, including 0, is
                    // written and counted.
                    if (read == -1) {
                        outputStream.flush();
                        return true;
                    }
                    outputStream.write(buffer, 0, read);
                    downloaded += (long) read;
                    DialogHelper.logDebug("CaptureScreenViewModel", "file download: " + downloaded + " of " + contentLength);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // If a close here throws, it replaces even a pending return true, and the outer
                // catch returns false.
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
    public final <T> T createApi(Class<T> cls, String str) {
        z platform = z.c;
        ArrayList converterFactories = new ArrayList();
        ArrayList callAdapterFactories = new ArrayList();
        Objects.requireNonNull(str, "baseUrl == null");
        w.a urlBuilder = new w.a();
        urlBuilder.d(null, str);
        w baseUrl = urlBuilder.a();
        Objects.requireNonNull(baseUrl, "baseUrl == null");
        List<String> list = baseUrl.f_4;
        // The last path segment must be empty, i.e. the base URL must end in "/": a path "/api/"
        // has segments ["api", ""] and passes, "/api" fails with the exception at the end.
        if ("".equals(list.get(list.size() - 1))) {
            a0.b clientBuilder = new a0.b();
            k.i_2.a clientFactory = Objects.requireNonNull((k.i_2.a) Objects.requireNonNull(new a0(clientBuilder), "client == null"), "factory == null");
            j_2 gson = new j_2();
            // Converter order is m.c_2 first, then the Gson factory, then v.a only when platform.a
            // is set.
            converterFactories.add((m.h_2.a) Objects.requireNonNull(new m.j0.a.a(gson), "factory == null"));
            k.i_2.a callFactory = clientFactory == null ? new a0(new a0.b()) : clientFactory;
            Executor executor = platform.a();
            ArrayList allCallAdapterFactories = new ArrayList(callAdapterFactories);
            m.i_2 defaultCallAdapterFactory = new m.i_2(executor);
            allCallAdapterFactories.addAll(platform.a ? Arrays.asList(new m.e_2.a[]{m.g_2.a, defaultCallAdapterFactory}) : Collections.singletonList(defaultCallAdapterFactory));
            // Capacity is the added converters plus m.c_2 plus one more when platform.a adds v.a.
            ArrayList allConverterFactories = new ArrayList(converterFactories.size() + 1 + (platform.a ? 1 : 0));
            allConverterFactories.add(new m.c_2());
            allConverterFactories.addAll(converterFactories);
            allConverterFactories.addAll(platform.a ? Collections.singletonList(v.a) : Collections.emptyList());
            e0 retrofit = new e0(callFactory, baseUrl, Collections.unmodifiableList(allConverterFactories), Collections.unmodifiableList(allCallAdapterFactories), executor, false);
            // java.lang.reflect.Proxy can only implement interfaces, so classes are rejected.
            if (cls.isInterface()) {
                ArrayDeque arrayDeque = new ArrayDeque(1);
                arrayDeque.add(cls);
                // Breadth-first walk over the interface and all its super-interfaces; any generic
                // one is rejected, naming the requested interface too when they differ.
                while (!arrayDeque.isEmpty()) {
                    Class cls2 = (Class) arrayDeque.removeFirst();
                    if (cls2.getTypeParameters().length == 0) {
                        Collections.addAll(arrayDeque, cls2.getInterfaces());
                    } else {
                        StringBuilder sb = new StringBuilder("Type parameters are unsupported on ");
                        sb.append(cls2.getName());
                        if (cls2 != cls) {
                            sb.append(" which is an interface of ");
                            sb.append(cls.getName());
                        }
                        throw new IllegalArgumentException(sb.toString());
                    }
                }
                if (retrofit.f) {
                    z validationPlatform = z.c;
                    for (Method method : cls.getDeclaredMethods()) {
                        // Static methods are never passed to retrofit.b; default methods are
                        // skipped too when validationPlatform.a is set.
                        if (!(validationPlatform.a && method.isDefault()) && !Modifier.isStatic(method.getModifiers())) {
                            retrofit.b(method);
                        }
                    }
                }
                return (T) Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, new d0(retrofit, cls));
            }
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
    }

    /**
     * Free space on the SD card root when the storage type is "SD Card" and a second volume
     * exists; otherwise the empty path is measured.
     */
    public final long getExternalFreeBytes(Context context) {
        h_2.e(context, "context");
        String externalStoragePath;
        if (h_2.a(AppPreferences.INSTANCE.getStorageType(), "SD Card") && DialogHelper.hasSecondExternalStorage(context)) {
            // The && above ensures entry [1] exists before it is read. Four parent steps turn
            // /storage/VOL/Android/data/PKG/files into /storage/VOL.
            externalStoragePath = new File(e.h.d.a.f(context, null)[1].getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath()).getPath().toString();
            DialogHelper.logDebug("CaptureScreenViewModel", h_2.j("External Storage Available and Path: ", externalStoragePath));
        } else {
            DialogHelper.logDebug("CaptureScreenViewModel", "External Storage not Available");
            externalStoragePath = "";
        }
        return new File(externalStoragePath).getFreeSpace();
    }

    /**
     * Same path choice as getExternalFreeBytes, but reports total space.
     */
    public final long getExternalTotalBytes(Context context) {
        h_2.e(context, "context");
        String externalStoragePath;
        if (h_2.a(AppPreferences.INSTANCE.getStorageType(), "SD Card") && DialogHelper.hasSecondExternalStorage(context)) {
            externalStoragePath = new File(e.h.d.a.f(context, null)[1].getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath()).getPath().toString();
            DialogHelper.logDebug("CaptureScreenViewModel", h_2.j("External Storage Available and Path: ", externalStoragePath));
        } else {
            DialogHelper.logDebug("CaptureScreenViewModel", "External Storage not Available");
            externalStoragePath = "";
        }
        return new File(externalStoragePath).getTotalSpace();
    }

    public final long getEmulatedFreeBytes() {
        // Always measures /storage/emulated, whatever the storage type.
        return new File("/storage/emulated").getFreeSpace();
    }

    /**
     * Orders by the size field ascending, not by any date; listRecordingFiles stores lastModified
     * there. Comparing instead of subtracting cannot overflow.
     */
    public static final int compareByModifiedDate(ContentItem contentItem, ContentItem contentItem2) {
        h_2.c(contentItem.size);
        long longValue = contentItem.size.longValue();
        h_2.c(contentItem2.size);
        long longValue2 = contentItem2.size.longValue();
        if (longValue < longValue2) {
            return -1;
        }
        return longValue == longValue2 ? 0 : 1;
    }

    public final ArrayList<ContentItem> queryVideoFiles(Context context) {
        h_2.e(context, "context");
        // The % on both sides of DCIM/ZOOMHandyShare matches any _data path containing that text
        // after the root, e.g. "/storage/emulated/0/%DCIM/ZOOMHandyShare%", which also catches the
        // "ZOOMHandyShare Pro" folder.
        String str = h_2.a(AppPreferences.INSTANCE.getStorageType(), "SD Card") && DialogHelper.hasSecondExternalStorage(context) ? e.h.d.a.f(context, null)[1].getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath() + File.separator + "%DCIM/ZOOMHandyShare%" : Environment.getExternalStorageDirectory().getPath() + File.separator + "%DCIM/ZOOMHandyShare%";
        ArrayList<ContentItem> arrayList = new ArrayList<>();
        DialogHelper.logDebug("CaptureScreenViewModel", h_2.j("video fetching path : ", str));
        String str2 = str;
        String[] strArr = {str2};
        // Rows come newest first by date_added.
        Cursor query = f_4.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_display_name", "relative_path", "_data"}, "_data like?", strArr, "date_added desc");
        if (query != null) {
            while (true) {
                if (!query.moveToNext()) {
                    break;
                }
                long j = query.getLong(query.getColumnIndexOrThrow("_id"));
                String string = query.getString(query.getColumnIndexOrThrow("_display_name"));
                Uri withAppendedId = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, j);
                h_2.d(withAppendedId, "withAppendedId(MediaStor\u2026EXTERNAL_CONTENT_URI, id)");
                String string2 = query.getString(query.getColumnIndexOrThrow("relative_path"));
                // Free builds accept only relative_path "DCIM/ZOOMHandyShare/", others only
                // "DCIM/ZOOMHandyShare Pro/", trailing slash included. The loop stops at the first
                // match, so the list holds at most one item: the newest matching video.
                if (DialogHelper.isFreeVersion()) {
                    if (string2.equals("DCIM/ZOOMHandyShare/")) {
                        h_2.d(string, "name");
                        arrayList.add(new ContentItem(withAppendedId, string));
                        break;
                    }
                } else if (string2.equals("DCIM/ZOOMHandyShare Pro/")) {
                    h_2.d(string, "name");
                    arrayList.add(new ContentItem(withAppendedId, string));
                    break;
                }
            }
            query.close();
        }
        return arrayList;
    }

    /**
     * Folder is DCIM/ZOOMHandyShare for free builds and DCIM/ZOOMHandyShare Pro otherwise, under
     * str when fromSdCard is true and under primary external storage when false; str is ignored
     * when false.
     */
    public final ArrayList<ContentItem> listRecordingFiles(String str, boolean fromSdCard) {
        ArrayList<ContentItem> arrayList = new ArrayList<>();
        File file;
        if (DialogHelper.isFreeVersion()) {
            if (fromSdCard) {
                file = new File(str + File.separator + Environment.DIRECTORY_DCIM + File.separator + "ZOOMHandyShare");
            } else {
                file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "ZOOMHandyShare");
            }
        } else if (fromSdCard) {
            file = new File(str + File.separator + Environment.DIRECTORY_DCIM + File.separator + "ZOOMHandyShare Pro");
        } else {
            file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "ZOOMHandyShare Pro");
        }
        // A missing folder gives an empty list.
        if (file.exists()) {
            File[] listFiles = new File(file.getAbsolutePath()).listFiles();
            h_2.d(listFiles, "directory.listFiles()");
            int length = listFiles.length;
            int i = 0;
            while (i < length) {
                String obj = listFiles[i].getName().toString();
                String obj2 = listFiles[i].getPath().toString();
                DialogHelper.logDebug("CaptureScreenViewModel", h_2.j("<<< fileNames >>>  ", Integer.valueOf(i)) + ' ' + obj + ' ' + obj2);
                Uri fromFile = Uri.fromFile(new File(obj2));
                h_2.d(fromFile, "fromFile(File(filePath))");
                ContentItem contentItem = new ContentItem(fromFile, obj);
                // size holds the last-modified time in milliseconds, not a byte count;
                // compareByModifiedDate sorts on it.
                contentItem.size = listFiles[i].lastModified();
                arrayList.add(contentItem);
                i++;
            }
        }
        return arrayList;
    }

    /**
     * Same folder choice as listRecordingFiles. Returns "" when the folder is missing or empty,
     * otherwise a file URI of the path j.m.b.b takes from the sorted list.
     */
    public final String getLatestRecordingUri(String sdCardpath, boolean fromSdCard) {
        h_2.e(sdCardpath, "sdCardpath");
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
        if (!file.exists()) {
            return "";
        }
        File[] listFiles = new File(file.getAbsolutePath()).listFiles();
        h_2.d(listFiles, "directory.listFiles()");
        for (File file6 : listFiles) {
            DialogHelper.logDebug("CaptureScreenViewModel", h_2.j("<<< Files >>>  ", file6.getName()));
        }
        ArrayList arrayList = new ArrayList();
        int length = listFiles.length;
        for (int i = 0; i < length; i++) {
            String obj = listFiles[i].getName().toString();
            String obj2 = listFiles[i].getPath().toString();
            DialogHelper.logDebug("CaptureScreenViewModel", h_2.j("<<< fileNames >>>  ", Integer.valueOf(i)) + ' ' + obj + ' ' + obj2);
            arrayList.add(obj2);
        }
        h_2.e(arrayList, "<this>");
        b comparator = b.e;
        h_2.e(arrayList, "<this>");
        h_2.e(comparator, "comparator");
        // Lists with fewer than two paths need no sorting.
        if (arrayList.size() > 1) {
            Collections.sort(arrayList, comparator);
        }
        // An empty folder returns "" just as a missing one does, so callers must treat "" as no
        // recording.
        if (arrayList.isEmpty()) {
            return "";
        }
        Uri fromFile = Uri.fromFile(new File((String) j.m.b.b(arrayList)));
        h_2.d(fromFile, "fromFile(File(topValue))");
        String uri = fromFile.toString();
        h_2.d(uri, "uri.toString()");
        return uri;
    }
}
