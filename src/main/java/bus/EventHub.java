package bus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide event delivery. Registered listeners receive every posted event on the main thread,
 * through their public onEventReceived(Object) method. A listener with {@link Subscribe} methods is
 * also registered with EventBus, which delivers the events posted there.
 */
public class EventHub {

    private static final EventHub INSTANCE = new EventHub();

    private final List<Object> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventHub getInstance() {
        return INSTANCE;
    }

    /**
     * Registering a listener twice has no further effect.
     */
    public void register(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            if (hasSubscriber(listener.getClass())) {
                EventBus.getDefault().register(listener);
            }
        }
    }

    public void unregister(Object listener) {
        listeners.remove(listener);
        if (EventBus.getDefault().isRegistered(listener)) {
            EventBus.getDefault().unregister(listener);
        }
    }

    private static boolean hasSubscriber(Class<?> type) {
        for (Method method : type.getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delivers at once when called on the main thread, otherwise posts the delivery to it. A
     * listener unregistered before delivery does not receive the event.
     */
    public void post(Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(() -> deliver(event));
        }
    }

    private void deliver(Object event) {
        // The iteration sees a snapshot; the check skips listeners that an earlier one removed.
        for (Object listener : listeners) {
            if (listeners.contains(listener)) {
                invoke(listener, event);
            }
        }
    }

    private static void invoke(Object listener, Object event) {
        Method method = findHandler(listener.getClass());
        if (method == null) {
            return;
        }
        try {
            method.setAccessible(true);
            method.invoke(listener, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    private static Method findHandler(Class<?> type) {
        try {
            return type.getMethod("onEventReceived", Object.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
