package dhq.cameraftp.viewer;

/**
 * The recording-history screen: VSelectRecordingHistoryBase does the work, and its statics
 * (list_year, month_map, mc) are the ones Pick_YM_Activity reads.
 */
public class SelectRecordingHistoryBase extends VSelectRecordingHistoryBase {
}
