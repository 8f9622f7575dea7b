/*
 * Holds one SignalRSession shared across the app and registers it with the process lifecycle when
 * the application starts, so it receives app-wide lifecycle events.
 */
package dhq.browserrtcbase.core;

import androidx.lifecycle.ProcessLifecycleOwner;

import dhq.browserrtcbase.control.SignalRSession;
import dhq.common.util.ApplicationBase;

public class APPSuperBase extends ApplicationBase {

    public static SignalRSession signalRSession = new SignalRSession();

    @Override
    public void onCreate() {
        super.onCreate();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(signalRSession);
    }
}
