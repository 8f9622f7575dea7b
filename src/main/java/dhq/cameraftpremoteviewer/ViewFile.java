/*
 * Concrete activity that takes all of its behavior from ViewFileBase unchanged.
 */
package dhq.cameraftpremoteviewer;

import dhq.cameraftp.viewer.ViewFileBase;

public class ViewFile extends ViewFileBase {



}
