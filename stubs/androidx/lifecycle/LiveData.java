// Stands in for androidx.lifecycle:lifecycle-livedata-core's LiveData: holds a value and hands each
// change to its observers on the main thread while their owner is at least STARTED.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();
    private final Map<Observer<? super T>, Wrapper> observers = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Object data = NOT_SET;
    private int version = -1;
    private int activeCount;

    public LiveData() {
    }

    public LiveData(T value) {
        data = value;
        version = 0;
    }

    private class Wrapper implements LifecycleEventObserver {
        final Observer<? super T> observer;
        final LifecycleOwner owner;
        boolean active;
        int lastVersion = -1;

        Wrapper(Observer<? super T> observer, LifecycleOwner owner) {
            this.observer = observer;
            this.owner = owner;
        }

        boolean shouldBeActive() {
            return owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (source.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
            } else {
                setActive(shouldBeActive());
            }
        }

        void setActive(boolean newActive) {
            if (newActive == active) return;
            active = newActive;
            activeCount += active ? 1 : -1;
            if (active && activeCount == 1) onActive();
            if (!active && activeCount == 0) onInactive();
            if (active) considerNotify(this);
        }
    }

    @SuppressWarnings("unchecked")
    private void considerNotify(Wrapper w) {
        if (!w.active || w.lastVersion >= version) return;
        if (!w.shouldBeActive()) {
            w.setActive(false);
            return;
        }
        w.lastVersion = version;
        w.observer.onChanged((T) data);
    }

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || observers.containsKey(observer)) return;
        Wrapper w = new Wrapper(observer, owner);
        observers.put(observer, w);
        owner.getLifecycle().addObserver(w);
    }

    public void removeObserver(Observer<? super T> observer) {
        Wrapper w = observers.remove(observer);
        if (w == null) return;
        w.owner.getLifecycle().removeObserver(w);
        w.setActive(false);
    }

    public void removeObservers(LifecycleOwner owner) {
        for (Wrapper w : new ArrayList<>(observers.values())) {
            if (w.owner == owner) removeObserver(w.observer);
        }
    }

    protected void setValue(T value) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot invoke setValue on a background thread");
        }
        data = value;
        version++;
        for (Wrapper w : new ArrayList<>(observers.values())) {
            considerNotify(w);
        }
    }

    protected void postValue(T value) {
        mainHandler.post(() -> setValue(value));
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return data == NOT_SET ? null : (T) data;
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }
}
