/*
 * Reports screen state changes to one listener at a time. requestScreenStateUpdate sets the
 * listener, registers a receiver for screen-on, screen-off and unlock broadcasts only once, and
 * reports the current state straight away from PowerManager. After that, the receiver maps each
 * broadcast to onScreenOn or onScreenOff. stopScreenStateUpdate unregisters the receiver and drops
 * the listener. A listener can get onScreenOn twice in a row: once when the screen turns on and
 * again at unlock.
 */
package dhq.common.util.numlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

/**
 * Tells a listener when the screen goes on or off (unlocking counts as on), starting with the
 * current state.
 */
public class ScreenObserver {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    private final Context mContext;
    private ScreenStateListener mListener;
    private boolean mRegistered = false;

    /**
     * One receiver instance is reused, so it can be unregistered with the same object that was
     * registered.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The listener is read into a local first, so a stop that clears mListener between the
            // check and the call cannot cause a null call.
            ScreenStateListener listener = mListener;
            if (listener == null || intent == null)
                return;
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            }
        }
    };

    public ScreenObserver(Context context) {
        mContext = context;
    }

    public void requestScreenStateUpdate(ScreenStateListener listener) {
        mListener = listener;
        // The guard keeps repeated requests from registering the receiver twice; a repeated
        // request only swaps the listener and reports the state again.
        if (!mRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // The export flag constant exists from TIRAMISU on; older releases use the overload
            // without flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                mContext.registerReceiver(mReceiver, filter);
            mRegistered = true;
        }
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (listener != null && pm != null) {
            if (pm.isInteractive())
                listener.onScreenOn();
            else
                listener.onScreenOff();
        }
    }

    public void stopScreenStateUpdate() {
        if (mRegistered) {
            // unregisterReceiver throws IllegalArgumentException for a receiver it does not know;
            // that case is swallowed so stopping still resets the state.
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
            }
            mRegistered = false;
        }
        mListener = null;
    }
}
