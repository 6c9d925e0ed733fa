/*
 * Stand-in for the SignalR Java client (package client), which no registry serves: written from
 * the calls that SignalRConnection and ChatViewModel make, on Java-WebSocket.
 */
package client;

public enum ConnectionState {
    Connecting,
    Connected,
    Reconnecting,
    Disconnected
}
