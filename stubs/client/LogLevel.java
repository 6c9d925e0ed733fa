/*
 * Stand-in for the SignalR Java client (package client): the level that Logger takes.
 */
package client;

public enum LogLevel {
    Critical,
    Information,
    Verbose
}
