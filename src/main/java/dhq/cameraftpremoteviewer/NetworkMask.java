/*
 * Declares NetworkMask in this package with no members, so all of its behavior comes from
 * NetworkMaskBase.
 */
package dhq.cameraftpremoteviewer;

import dhq.cameraftp.viewer.NetworkMaskBase;

public class NetworkMask extends NetworkMaskBase {
}
