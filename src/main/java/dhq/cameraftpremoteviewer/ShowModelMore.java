/*
 * Concrete activity that takes all of its behavior from ShowModelMoreBase unchanged.
 */
package dhq.cameraftpremoteviewer;

import dhq.cameraftp.viewer.ShowModelMoreBase;

public class ShowModelMore extends ShowModelMoreBase {



}
