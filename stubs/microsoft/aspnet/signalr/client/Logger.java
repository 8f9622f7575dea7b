// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client): the log sink the app passes in.
package microsoft.aspnet.signalr.client;

public interface Logger {
    void log(String message, LogLevel level);
}
