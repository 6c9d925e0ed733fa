/*
 * Stand-in for the SignalR Java client (package client.hubs): one hub on a HubConnection. It sends
 * {"H":hub,"M":method,"A":[args],"I":id} frames and hands the hub's {"H","M","A"} frames to the
 * handlers registered for that event, on Android's main thread.
 */
package client.hubs;

import client.SignalRFuture;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HubProxy {
    private static final Gson GSON = new Gson();

    private interface EventHandler {
        void handle(JsonArray args) throws Exception;
    }

    private final HubConnection connection;
    private final String hubName;
    private final Map<String, List<EventHandler>> handlers = new ConcurrentHashMap<>();

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    /**
     * Each public method of the handler's own class handles the event of its name.
     */
    public void subscribe(Object handler) {
        for (Method method : handler.getClass().getDeclaredMethods()) {
            if (!Modifier.isPublic(method.getModifiers())) continue;
            Class<?>[] types = method.getParameterTypes();
            register(method.getName(), args -> {
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length && i < args.size(); i++) {
                    values[i] = GSON.fromJson(args.get(i), types[i]);
                }
                method.invoke(handler, values);
            });
        }
    }

    public <E1> void on(String eventName, SubscriptionHandler1<E1> handler, Class<E1> parameter1) {
        register(eventName, args -> handler.run(GSON.fromJson(args.get(0), parameter1)));
    }

    public SignalRFuture<Void> invoke(String method, Object... args) {
        return connection.send(hubName, method, args);
    }

    private void register(String eventName, EventHandler handler) {
        handlers.computeIfAbsent(eventName.toLowerCase(Locale.ROOT), key -> new CopyOnWriteArrayList<>()).add(handler);
    }

    void dispatch(String eventName, JsonArray args) {
        List<EventHandler> eventHandlers = handlers.get(eventName.toLowerCase(Locale.ROOT));
        if (eventHandlers == null) return;
        for (EventHandler handler : eventHandlers) {
            // Each handler here is passed to SignalRFuture.runOnMainThread rather than run at
            // once. The SignalR Java client instead calls event handlers directly, on the thread
            // that received the frame.
            SignalRFuture.runOnMainThread(() -> {
                try {
                    handler.handle(args);
                } catch (Exception e) {
                    connection.reportError(e);
                }
            });
        }
    }
}
