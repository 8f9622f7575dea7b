/*
 * Concrete activity that takes all of its behavior from SelectRecordingHistoryBase unchanged.
 */
package dhq.cameraftpremoteviewer;

import dhq.cameraftp.viewer.SelectRecordingHistoryBase;

public class SelectRecordingHistory extends SelectRecordingHistoryBase {



}
