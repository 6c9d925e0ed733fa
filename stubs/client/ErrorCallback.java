/*
 * Stand-in for the SignalR Java client (package client): the callback that receives transport
 * errors and failed futures.
 */
package client;

public interface ErrorCallback {
    void onError(Throwable error);
}
