/*
 * Stand-in for the SignalR Java client (package client): told of every change of connection state.
 */
package client;

public interface StateChangedCallback {
    void stateChanged(ConnectionState oldState, ConnectionState newState);
}
