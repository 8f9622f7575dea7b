/*
 * Exposes FileListUIBase under this package without adding any behavior.
 */
package dhq.cameraftpremoteviewer;

import dhq.cameraftp.viewer.FileListUIBase;

public class FileListUI extends FileListUIBase {

}
