package dhq.cameraftpremoteviewer;

/**
 * The year/month picker under this package, where GetDestActiIntent("VPick_YM_Activity") looks.
 */
public class VPick_YM_Activity extends dhq.cameraftp.viewer.VPick_YM_Activity {
}
