/*
 * Application base that keeps one shared SignalRSession and ties it to the whole process lifecycle
 * at startup.
 */
package dhq.cameraftp.viewer;

import androidx.lifecycle.ProcessLifecycleOwner;

import dhq.cameraftp.control.SignalRSession;
import dhq.common.util.ApplicationBase;

/**
 * 全局app基类
 */
public class APPSuperBase extends ApplicationBase {
    public static SignalRSession signalRSession = new SignalRSession();
    @Override
    public void onCreate() {

        super.onCreate();
        // Observes the app-wide lifecycle, not any single activity's.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(signalRSession);
    }
}
