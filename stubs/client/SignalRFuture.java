/*
 * Stand-in for the SignalR Java client (package client): the future that HubConnection.start and
 * HubProxy.invoke return. Its callbacks run on Android's main thread, because the project's
 * handlers touch views.
 */
package client;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SignalRFuture<V> {
    private final List<Action<V>> doneActions = new ArrayList<>();
    private final List<ErrorCallback> errorCallbacks = new ArrayList<>();
    private boolean finished;
    private V result;
    private Throwable error;

    /**
     * Callbacks are posted to the main thread, unlike the SignalR Java client's future, which runs
     * done actions at once on the thread that registers them or sets the result.
     */
    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public synchronized SignalRFuture<V> done(Action<V> action) {
        if (!finished) {
            doneActions.add(action);
        } else if (error == null) {
            runOnMainThread(() -> runAction(action));
        }
        return this;
    }

    public synchronized SignalRFuture<V> onError(ErrorCallback callback) {
        if (!finished) {
            errorCallbacks.add(callback);
        } else if (error != null) {
            Throwable failure = error;
            runOnMainThread(() -> callback.onError(failure));
        }
        return this;
    }

    public synchronized void setResult(V value) {
        if (finished) return;
        finished = true;
        result = value;
        for (Action<V> action : doneActions) {
            runOnMainThread(() -> runAction(action));
        }
    }

    public synchronized void triggerError(Throwable failure) {
        if (finished) return;
        finished = true;
        error = failure;
        for (ErrorCallback callback : errorCallbacks) {
            runOnMainThread(() -> callback.onError(failure));
        }
    }

    private void runAction(Action<V> action) {
        try {
            action.run(result);
        } catch (Exception e) {
            for (ErrorCallback callback : errorCallbacks) {
                callback.onError(e);
            }
        }
    }
}
