// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client.http.android): the Android platform component.
package microsoft.aspnet.signalr.client.http.android;

import microsoft.aspnet.signalr.client.PlatformComponent;

/**
 * Supplies no HTTP connection or OS name, unlike the SignalR client's component.
 */
public class AndroidPlatformComponent implements PlatformComponent {
    public AndroidPlatformComponent() {
    }
}
