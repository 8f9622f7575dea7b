// Stand-in for androidx.fragment.app.DialogFragment (AndroidX fragment, an AAR): the framework
// android.app.DialogFragment does the work.
package androidx.fragment.app;

import android.app.Dialog;

public class DialogFragment extends android.app.DialogFragment {
    public DialogFragment() {
    }

    public void show(FragmentManager manager, String tag) {
        show(manager.unwrap(), tag);
    }

    /** Shows the dialog and commits at once, so that it is found by its tag right away. */
    public void showNow(FragmentManager manager, String tag) {
        // Runs all pending transactions, not only this one.
        show(manager.unwrap(), tag);
        manager.unwrap().executePendingTransactions();
    }

    public final Dialog requireDialog() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            throw new IllegalStateException("DialogFragment " + this + " does not have a Dialog.");
        }
        return dialog;
    }
}
