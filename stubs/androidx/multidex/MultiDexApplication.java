// Stand-in for androidx.multidex.MultiDexApplication (AndroidX multidex): a plain framework
// Application (no multidex loading is needed on the runtimes used here).
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
    public MultiDexApplication() {
    }
}
