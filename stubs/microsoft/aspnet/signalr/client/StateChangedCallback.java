// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client): told of every state change.
package microsoft.aspnet.signalr.client;

public interface StateChangedCallback {
    void stateChanged(ConnectionState oldState, ConnectionState newState);
}
