// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client): the platform component type.
package microsoft.aspnet.signalr.client;

public interface PlatformComponent {
}
