/*
 * Stand-in for the SignalR Java client (package client.hubs): a handler of a hub event with one
 * argument.
 */
package client.hubs;

public interface SubscriptionHandler1<E1> {
    void run(E1 p1);
}
