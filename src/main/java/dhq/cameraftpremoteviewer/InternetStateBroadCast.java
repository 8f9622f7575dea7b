/*
 * Exposes BroadCastInternetState under this package without adding any behavior.
 */
package dhq.cameraftpremoteviewer;

import dhq.cameraftp.utils.BroadCastInternetState;

public class InternetStateBroadCast extends BroadCastInternetState {
}
