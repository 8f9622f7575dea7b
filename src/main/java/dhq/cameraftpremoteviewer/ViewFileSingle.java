/*
 * Concrete activity that takes all of its behavior from ViewFileBaseSingle unchanged.
 */
package dhq.cameraftpremoteviewer;

import dhq.cameraftp.viewer.ViewFileBaseSingle;

public class ViewFileSingle extends ViewFileBaseSingle{



}
