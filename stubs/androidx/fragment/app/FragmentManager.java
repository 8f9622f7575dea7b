// Stand-in for androidx.fragment.app.FragmentManager (AndroidX fragment, an AAR): hands on to the
// activity's framework android.app.FragmentManager.
package androidx.fragment.app;

import android.app.Fragment;

public class FragmentManager {
    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    android.app.FragmentManager unwrap() {
        return manager;
    }

    public Fragment findFragmentByTag(String tag) {
        return manager.findFragmentByTag(tag);
    }
}
