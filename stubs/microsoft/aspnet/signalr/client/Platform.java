// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client): Platform, where the app loads its platform component.
package microsoft.aspnet.signalr.client;

public class Platform {
    private static PlatformComponent component;

    /**
     * Never read here; the client makes its HTTP connections through it.
     */
    public static void loadPlatformComponent(PlatformComponent platformComponent) {
        component = platformComponent;
    }
}
