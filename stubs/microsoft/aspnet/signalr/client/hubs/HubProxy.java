// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client.hubs): calls to one hub and the client methods it may call.
package microsoft.aspnet.signalr.client.hubs;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {
    private final HubConnection connection;
    private final String hubName;
    /** Client methods by lower-case name: the argument types and what to run. */
    private final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();

    private interface Subscription {
        void run(JSONArray args);
    }

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    String getHubName() {
        return hubName;
    }

    public SignalRFuture<Void> invoke(String method, Object... args) {
        return connection.invoke(hubName, method, Void.class, args);
    }

    public <E> SignalRFuture<E> invoke(Class<E> resultClass, String method, Object... args) {
        return connection.invoke(hubName, method, resultClass, args);
    }

    /**
     * Only the two- and three-parameter on() overloads exist here; the SignalR client has more.
     */
    public <E1, E2> void on(String method, SubscriptionHandler2<E1, E2> handler, Class<E1> c1, Class<E2> c2) {
        subscriptions.put(method.toLowerCase(Locale.ROOT),
                a -> handler.run(HubConnection.convert(a.opt(0), c1), HubConnection.convert(a.opt(1), c2)));
    }

    public <E1, E2, E3> void on(String method, SubscriptionHandler3<E1, E2, E3> handler, Class<E1> c1, Class<E2> c2, Class<E3> c3) {
        subscriptions.put(method.toLowerCase(Locale.ROOT),
                a -> handler.run(HubConnection.convert(a.opt(0), c1), HubConnection.convert(a.opt(1), c2),
                        HubConnection.convert(a.opt(2), c3)));
    }

    public void removeSubscription(String method) {
        subscriptions.remove(method.toLowerCase(Locale.ROOT));
    }

    /** A call from the server; false when no client method of that name is registered. */
    boolean dispatch(String method, JSONArray args) {
        Subscription s = subscriptions.get(method.toLowerCase(Locale.ROOT));
        if (s == null)
            return false;
        s.run(args == null ? new JSONArray() : args);
        return true;
    }
}
