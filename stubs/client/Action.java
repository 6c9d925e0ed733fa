/*
 * Stand-in for the SignalR Java client (package client): what a future runs when it completes.
 */
package client;

public interface Action<E> {
    void run(E obj) throws Exception;
}
