// Stand-in for androidx.lifecycle.ProcessLifecycleOwner (AndroidX lifecycle-process, an AAR): the
// lifecycle of the whole app, started while any activity is started and resumed while any is resumed.
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

public class ProcessLifecycleOwner implements LifecycleOwner {
    private static ProcessLifecycleOwner instance;

    private final Application application;
    private final LifecycleRegistry registry = new LifecycleRegistry(this);
    private int started;
    private int resumed;

    private ProcessLifecycleOwner(Application application) {
        this.application = application;
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    if (started++ == 0) {
                        registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (resumed++ == 0) {
                        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // ON_PAUSE and ON_STOP go out at once here; AndroidX waits 700 ms first, so an
                    // activity recreated on a configuration change does not pause and stop the
                    // process.
                    if (resumed > 0 && --resumed == 0) {
                        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (started > 0 && --started == 0) {
                        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    /** One owner per running application (a new one when the application object changes). */
    public static synchronized LifecycleOwner get() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.application != app) {
            // A new owner counts from zero and misses activities already started; AndroidX keeps
            // one owner, attached at app start.
            instance = new ProcessLifecycleOwner(app);
        }
        return instance;
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
