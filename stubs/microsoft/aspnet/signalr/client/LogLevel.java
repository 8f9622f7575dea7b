// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client): log levels.
package microsoft.aspnet.signalr.client;

public enum LogLevel {
    Critical, Information, Verbose
}
