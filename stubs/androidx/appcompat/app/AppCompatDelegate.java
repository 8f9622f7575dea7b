// Stand-in for androidx.appcompat.app.AppCompatDelegate (AndroidX AppCompat): the per-app locale
// calls hand on to the framework LocaleManager (API 33+); the last value set is kept as well.
package androidx.appcompat.app;

import android.app.ActivityThread;
import android.app.Application;
import android.app.LocaleManager;
import android.os.Build;
import android.os.LocaleList;

import androidx.core.os.LocaleListCompat;

public class AppCompatDelegate {
    private static LocaleListCompat applicationLocales;

    private AppCompatDelegate() {
    }

    private static LocaleManager localeManager() {
        Application app = ActivityThread.currentApplication();
        if (app == null || Build.VERSION.SDK_INT < 33) {
            return null;
        }
        return app.getSystemService(LocaleManager.class);
    }

    public static void setApplicationLocales(LocaleListCompat locales) {
        // Unlike AppCompat below API 33, no running activity is recreated here; the value is only
        // kept.
        applicationLocales = locales;
        try {
            LocaleManager manager = localeManager();
            if (manager != null) {
                manager.setApplicationLocales(LocaleList.forLanguageTags(locales.toLanguageTags()));
            }
        } catch (RuntimeException e) {
            // no framework locale service here: the kept value still answers getApplicationLocales
        }
    }

    public static LocaleListCompat getApplicationLocales() {
        if (applicationLocales != null) {
            return applicationLocales;
        }
        try {
            LocaleManager manager = localeManager();
            if (manager != null) {
                return LocaleListCompat.forLanguageTags(manager.getApplicationLocales().toLanguageTags());
            }
        } catch (RuntimeException e) {
            // fall through to the empty list
        }
        return LocaleListCompat.getEmptyLocaleList();
    }
}
