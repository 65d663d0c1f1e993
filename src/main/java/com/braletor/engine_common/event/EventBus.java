/*
 * A single eager instance holds the listener list, guarded by the instance lock: register and
 * unregister change the list under that lock, and postEvent snapshots it before calling anyone.
 */
package com.braletor.engine_common.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each posted event to every registered listener, on the posting thread, in the order they
 * registered.
 */
public class EventBus {

    public interface OnEventListener {
        void onEvent(int eventId, Object data);
    }

    private static final EventBus instance = new EventBus();
    private final List<OnEventListener> listeners = new ArrayList<>();

    public static EventBus getInstance() {
        return instance;
    }

    public synchronized void register(OnEventListener listener) {
        // A listener already present, by equals, is not added again, so it gets one call per post.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(OnEventListener listener) {
        listeners.remove(listener);
    }

    public void postEvent(int eventId) {
        postEvent(eventId, null);
    }

    public void postEvent(int eventId, Object data) {
        List<OnEventListener> copy;
        // Listeners run outside the lock on the copy, so one may register or unregister during
        // delivery without a ConcurrentModificationException; such changes take effect from the
        // next post.
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (OnEventListener listener : copy) {
            listener.onEvent(eventId, data);
        }
    }
}
