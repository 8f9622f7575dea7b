// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat, an AAR): a framework
// Activity (through the FragmentActivity stand-in) whose support action bar is the framework one.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    public AppCompatActivity() {
    }

    /** Null when the window has no action bar, as with the real class. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
