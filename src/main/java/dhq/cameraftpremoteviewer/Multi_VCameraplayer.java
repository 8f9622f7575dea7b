/*
 * Exposes Multi_playerBase under this package without adding any behavior.
 */
package dhq.cameraftpremoteviewer;

import dhq.cameraftp.viewer.Multi_playerBase;

public class Multi_VCameraplayer extends Multi_playerBase {
}
