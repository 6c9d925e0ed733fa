/*
 * Stand-in for the SignalR Java client (package client): where the connection writes its log.
 */
package client;

public interface Logger {
    void log(String message, LogLevel level);
}
