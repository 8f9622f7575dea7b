// Stand-in for androidx.appcompat.app.ActionBar (AndroidX AppCompat): hands on to the window's
// framework android.app.ActionBar.
package androidx.appcompat.app;

/**
 * Concrete here; in AppCompat this class is abstract.
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void show() {
        bar.show();
    }

    public void hide() {
        bar.hide();
    }
}
