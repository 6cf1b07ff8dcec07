// Stands in for androidx.lifecycle:lifecycle-runtime's LifecycleRegistry: tracks a state and moves
// each observer to it, one event at a time.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner owner;
    private final Map<LifecycleObserver, ObserverState> observers = new LinkedHashMap<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    private static final class ObserverState {
        final LifecycleEventObserver observer;
        State state = State.INITIALIZED;

        ObserverState(LifecycleObserver observer) {
            this.observer = Lifecycling.lifecycleEventObserver(observer);
        }
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (observers.containsKey(observer)) return;
        ObserverState os = new ObserverState(observer);
        observers.put(observer, os);
        sync(observer, os);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    public void handleLifecycleEvent(Event event) {
        state = event.getTargetState();
        for (Map.Entry<LifecycleObserver, ObserverState> e : new ArrayList<>(observers.entrySet())) {
            sync(e.getKey(), e.getValue());
        }
    }

    private void sync(LifecycleObserver key, ObserverState os) {
        while (os.state != state && observers.get(key) == os) {
            Event event = os.state.compareTo(state) < 0 ? Event.upFrom(os.state) : Event.downFrom(os.state);
            os.state = event.getTargetState();
            os.observer.onStateChanged(owner, event);
        }
    }
}
