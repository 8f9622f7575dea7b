// Stand-in for androidx.lifecycle.LifecycleRegistry (AndroidX lifecycle-runtime, an AAR): the concrete
// Lifecycle that the FragmentActivity and ProcessLifecycleOwner stand-ins drive.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner owner;
    private final Map<LifecycleObserver, Entry> observers = new LinkedHashMap<>();
    private State state = State.INITIALIZED;

    private static final class Entry {
        final LifecycleEventObserver observer;
        State state;

        Entry(LifecycleEventObserver observer, State state) {
            this.observer = observer;
            this.state = state;
        }
    }

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (observers.containsKey(observer)) {
            return;
        }
        Entry entry = new Entry(Lifecycling.lifecycleEventObserver(observer),
                state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
        observers.put(observer, entry);
        sync(entry);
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
        // Unlike AndroidX, there is no main-thread check and observers are kept after DESTROYED.
        state = event.getTargetState();
        for (LifecycleObserver key : new ArrayList<>(observers.keySet())) {
            Entry entry = observers.get(key);
            if (entry != null) {
                sync(entry);
            }
        }
    }

    /** Moves one observer step by step to the registry's state. */
    private void sync(Entry entry) {
        while (entry.state.compareTo(state) < 0) {
            Event up = Event.upFrom(entry.state);
            entry.state = up.getTargetState();
            entry.observer.onStateChanged(owner, up);
        }
        // Going down, AndroidX moves the newest observer first; here they move in the order added.
        while (entry.state.compareTo(state) > 0) {
            Event down = Event.downFrom(entry.state);
            entry.state = down.getTargetState();
            entry.observer.onStateChanged(owner, down);
        }
    }
}
