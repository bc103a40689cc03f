package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The app's one message bus. Listeners register for a message id (what) with a priority; lower
 * priorities are told first, equal ones in registration order. Listeners added without an id (the
 * top activity) are told of every message. Each posted message is delivered on the main thread:
 * at once when posted there, else through the main looper. A request's result is posted with the
 * request, and is dropped when the request was cancelled first.
 */
public class EventBus {

    private static final int DEFAULT_PRIORITY = 0;
    private static EventBus instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, List<Registration>> registrations = new HashMap<Integer, List<Registration>>();
    private final List<RequestCallback> allMessageListeners = new ArrayList<RequestCallback>();
    private final Set<Object> cancelled = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());
    private RequestFilter backgroundRestrictor;

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    private static class Registration {
        final RequestCallback listener;
        final int priority;

        Registration(RequestCallback listener, int priority) {
            this.listener = listener;
            this.priority = priority;
        }
    }

    public synchronized void register(int what, RequestCallback listener, int priority) {
        List<Registration> list = registrations.get(what);
        if (list == null) {
            list = new ArrayList<Registration>();
            registrations.put(what, list);
        }
        for (Registration registration : list) {
            if (registration.listener == listener) {
                return;
            }
        }
        int index = 0;
        while (index < list.size() && list.get(index).priority <= priority) {
            index++;
        }
        list.add(index, new Registration(listener, priority));
    }

    public void register(int what, RequestCallback listener) {
        register(what, listener, DEFAULT_PRIORITY);
    }

    public void registerWithPriority(int what, RequestCallback listener, int priority) {
        register(what, listener, priority);
    }

    public void registerForBroadcast(int what, RequestCallback listener, int priority) {
        register(what, listener, priority);
    }

    public void subscribe(int what, RequestCallback listener, int priority) {
        register(what, listener, priority);
    }

    public void subscribe(int what, RequestCallback listener) {
        register(what, listener, DEFAULT_PRIORITY);
    }

    public void addListener(int what, RequestCallback listener) {
        register(what, listener, DEFAULT_PRIORITY);
    }

    /** The listener is told of every message, whatever its id. */
    public synchronized void addListener(RequestCallback listener) {
        if (listener != null && !allMessageListeners.contains(listener)) {
            allMessageListeners.add(listener);
        }
    }

    public synchronized void unregister(int what, RequestCallback listener) {
        List<Registration> list = registrations.get(what);
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).listener == listener) {
                    list.remove(i);
                }
            }
        }
    }

    public void unsubscribe(int what, RequestCallback listener) {
        unregister(what, listener);
    }

    /**
     * Stops telling the listener of every message; with fromAllIds it is also removed from each
     * id it registered for.
     */
    public synchronized void removeListener(RequestCallback listener, boolean fromAllIds) {
        allMessageListeners.remove(listener);
        if (fromAllIds) {
            for (Integer what : new ArrayList<Integer>(registrations.keySet())) {
                unregister(what, listener);
            }
        }
    }

    public void unregister(RequestCallback listener, boolean fromAllIds) {
        removeListener(listener, fromAllIds);
    }

    public void unsubscribe(RequestCallback listener, boolean fromAllIds) {
        removeListener(listener, fromAllIds);
    }

    public void unregister(RequestCallback listener) {
        removeListener(listener, true);
    }

    public void unsubscribeAll(RequestCallback listener) {
        removeListener(listener, true);
    }

    public void setBackgroundRestrictor(RequestFilter backgroundRestrictor) {
        this.backgroundRestrictor = backgroundRestrictor;
    }

    /** Whether a request may run now: true unless the background restrictor rejects it. */
    public boolean isAllowed(Labeled request) {
        RequestFilter filter = backgroundRestrictor;
        return filter == null || filter.accept(request);
    }

    /** The request's result, if not yet delivered, is dropped. */
    public synchronized void cancel(Object request) {
        if (request != null) {
            cancelled.add(request);
        }
    }

    /** Delivers a finished request's result message to the listeners of message.what. */
    public void post(final AbstractRequest request, final Message message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(request, message);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(request, message);
                }
            });
        }
    }

    public void post(Message message) {
        post(null, message);
    }

    public void post(int what) {
        Message message = Message.obtain();
        message.what = what;
        post(null, message);
    }

    public void postMessage(Message message) {
        post(null, message);
    }

    public void sendMessage(Message message) {
        post(null, message);
    }

    public void postEvent(int what) {
        post(what);
    }

    public void sendEvent(int what) {
        post(what);
    }

    public void send(int what) {
        post(what);
    }

    public void track(int what) {
        post(what);
    }

    public void postEmptyMessage(int what) {
        post(what);
    }

    public void sendEmptyMessage(int what) {
        post(what);
    }

    private void deliver(AbstractRequest request, Message message) {
        Set<RequestCallback> recipients = new LinkedHashSet<RequestCallback>();
        synchronized (this) {
            if (request != null && cancelled.remove(request)) {
                AppLogger.getLogger().info("EventBus: dropped result " + message.what + " of cancelled request");
                return;
            }
            List<Registration> list = registrations.get(message.what);
            if (list != null) {
                for (Registration registration : list) {
                    recipients.add(registration.listener);
                }
            }
            recipients.addAll(allMessageListeners);
        }
        for (RequestCallback listener : recipients) {
            listener.onRequestCompleted(request, message);
        }
    }
}
