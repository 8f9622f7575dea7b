/*
 * Exposes TimePicker under this package without adding any behavior.
 */
package dhq.cameraftpremoteviewer;

import dhq.cameraftp.viewer.TimePicker;

public class Multi_pickTime extends TimePicker {
}
