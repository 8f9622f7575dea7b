// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client.hubs): a client method with three parameters.
package microsoft.aspnet.signalr.client.hubs;

public interface SubscriptionHandler3<E1, E2, E3> {
    void run(E1 p1, E2 p2, E3 p3);
}
