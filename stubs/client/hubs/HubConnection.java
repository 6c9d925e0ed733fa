/*
 * Stand-in for the SignalR Java client's hub connection (package client.hubs), written from the
 * calls that SignalRConnection and ChatViewModel make. It does the real work on Java-WebSocket:
 * start opens a WebSocket to the hub URL (http becomes ws, https wss, and "signalr" is appended
 * when useDefaultUrl is set) and completes when the socket is open; an unexpected close moves to
 * Reconnecting and calls the reconnecting callback; reconnect opens a new socket and calls
 * reconnected; stop closes the socket. Callbacks run on Android's main thread.
 */
package client.hubs;

import client.ConnectionState;
import client.ErrorCallback;
import client.LogLevel;
import client.Logger;
import client.SignalRFuture;
import client.StateChangedCallback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

public class HubConnection {
    private static final Gson GSON = new Gson();

    private final URI uri;
    private final Logger logger;
    private final Map<String, HubProxy> proxies = new ConcurrentHashMap<>();
    private final Map<String, SignalRFuture<Void>> pendingInvocations = new ConcurrentHashMap<>();
    private final AtomicInteger invocationId = new AtomicInteger();
    private volatile ConnectionState state = ConnectionState.Disconnected;
    private volatile WebSocketClient socket;
    private ErrorCallback errorCallback;
    private Runnable onReconnecting;
    private Runnable onReconnected;
    private StateChangedCallback onStateChanged;

    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        String address = url.replaceFirst("^http", "ws");
        if (useDefaultUrl) {
            address += (address.endsWith("/") ? "" : "/") + "signalr";
        }
        if (queryString != null && !queryString.isEmpty()) {
            address += "?" + queryString;
        }
        this.uri = URI.create(address);
        this.logger = logger;
    }

    public HubProxy createHubProxy(String hubName) {
        HubProxy proxy = new HubProxy(this, hubName);
        proxies.put(hubName.toLowerCase(Locale.ROOT), proxy);
        return proxy;
    }

    public SignalRFuture<Void> start() {
        return open(false);
    }

    public void reconnect() {
        open(true);
    }

    public void stop() {
        WebSocketClient current = socket;
        setState(ConnectionState.Disconnected);
        if (current != null) {
            current.close();
        }
    }

    public ConnectionState getState() {
        return state;
    }

    /**
     * The socket that carries the connection, null before the first start.
     */
    public WebSocketClient getTransport() {
        return socket;
    }

    public void error(ErrorCallback callback) {
        errorCallback = callback;
    }

    public void reconnecting(Runnable callback) {
        onReconnecting = callback;
    }

    public void reconnected(Runnable callback) {
        onReconnected = callback;
    }

    /**
     * This stand-in measures no keep-alive, so it never reports a slow connection.
     */
    public void connectionSlow(Runnable callback) {
    }

    public void stateChanged(StateChangedCallback callback) {
        onStateChanged = callback;
    }

    SignalRFuture<Void> send(String hubName, String method, Object[] args) {
        WebSocketClient current = socket;
        if (current == null || !current.isOpen()) {
            throw new WebsocketNotConnectedException();
        }
        String id = String.valueOf(invocationId.incrementAndGet());
        JsonObject frame = new JsonObject();
        frame.addProperty("H", hubName);
        frame.addProperty("M", method);
        frame.add("A", GSON.toJsonTree(args));
        frame.addProperty("I", id);
        SignalRFuture<Void> future = new SignalRFuture<>();
        pendingInvocations.put(id, future);
        current.send(frame.toString());
        return future;
    }

    void reportError(Throwable error) {
        logger.log("error: " + error, LogLevel.Critical);
        ErrorCallback callback = errorCallback;
        if (callback != null) {
            SignalRFuture.runOnMainThread(() -> callback.onError(error));
        }
    }

    /**
     * Opens a WebSocket straight to the hub address, unlike the SignalR Java client, which first
     * negotiates over HTTP for a connection token and can pick other transports.
     */
    private SignalRFuture<Void> open(boolean reconnecting) {
        SignalRFuture<Void> future = new SignalRFuture<>();
        setState(reconnecting ? ConnectionState.Reconnecting : ConnectionState.Connecting);
        WebSocketClient client = new HubSocket(uri, future, reconnecting);
        socket = client;
        logger.log("connecting to " + uri, LogLevel.Information);
        client.connect();
        return future;
    }

    private void setState(ConnectionState newState) {
        ConnectionState oldState = state;
        state = newState;
        StateChangedCallback callback = onStateChanged;
        if (callback != null && oldState != newState) {
            SignalRFuture.runOnMainThread(() -> callback.stateChanged(oldState, newState));
        }
    }

    private void runCallback(Runnable callback) {
        if (callback != null) {
            SignalRFuture.runOnMainThread(callback);
        }
    }

    private final class HubSocket extends WebSocketClient {
        private final SignalRFuture<Void> startFuture;
        private final boolean reconnecting;

        HubSocket(URI address, SignalRFuture<Void> startFuture, boolean reconnecting) {
            super(address);
            this.startFuture = startFuture;
            this.reconnecting = reconnecting;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            if (socket != this) return;
            setState(ConnectionState.Connected);
            startFuture.setResult(null);
            if (reconnecting) runCallback(onReconnected);
        }

        @Override
        public void onMessage(String text) {
            logger.log("received " + text, LogLevel.Verbose);
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            if (frame.has("I")) {
                SignalRFuture<Void> future = pendingInvocations.remove(frame.get("I").getAsString());
                if (future == null) return;
                if (frame.has("E")) {
                    future.triggerError(new Exception(frame.get("E").getAsString()));
                } else {
                    // Completes with null and ignores any R field, unlike the SignalR Java client,
                    // which reads an invocation's result from R.
                    future.setResult(null);
                }
            } else if (frame.has("H") && frame.has("M")) {
                HubProxy proxy = proxies.get(frame.get("H").getAsString().toLowerCase(Locale.ROOT));
                if (proxy != null) {
                    proxy.dispatch(frame.get("M").getAsString(), frame.getAsJsonArray("A"));
                }
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            logger.log("closed " + code + " " + reason, LogLevel.Information);
            if (socket != this) return;
            for (String id : pendingInvocations.keySet()) {
                SignalRFuture<Void> future = pendingInvocations.remove(id);
                if (future != null) future.triggerError(new WebsocketNotConnectedException());
            }
            // Only moves to Reconnecting and calls the callback, and no new socket opens until
            // reconnect() is called. The SignalR Java client, by contrast, starts reconnecting on
            // its own.
            if (state == ConnectionState.Connected) {
                setState(ConnectionState.Reconnecting);
                runCallback(onReconnecting);
            } else if (state == ConnectionState.Connecting) {
                setState(ConnectionState.Disconnected);
            }
            startFuture.triggerError(new Exception("connection closed: " + reason));
        }

        @Override
        public void onError(Exception ex) {
            reportError(ex);
            startFuture.triggerError(ex);
        }
    }
}
