// Stands in for androidx.localbroadcastmanager's LocalBroadcastManager: in-process broadcasts,
// delivered on the main thread to the receivers whose filters match.
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;
    private final Context appContext;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object[]> registrations = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        appContext = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        registrations.add(new Object[]{receiver, filter});
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        registrations.removeIf(r -> r[0] == receiver);
    }

    private synchronized boolean isRegistered(BroadcastReceiver receiver) {
        return registrations.stream().anyMatch(r -> r[0] == receiver);
    }

    public synchronized boolean sendBroadcast(Intent intent) {
        List<BroadcastReceiver> targets = new ArrayList<>();
        for (Object[] r : registrations) {
            if (((IntentFilter) r[1]).match(intent.getAction(), intent.resolveTypeIfNeeded(appContext.getContentResolver()),
                    intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
                targets.add((BroadcastReceiver) r[0]);
            }
        }
        for (BroadcastReceiver receiver : targets) {
            handler.post(() -> {
                if (isRegistered(receiver)) receiver.onReceive(appContext, intent);
            });
        }
        return !targets.isEmpty();
    }
}
