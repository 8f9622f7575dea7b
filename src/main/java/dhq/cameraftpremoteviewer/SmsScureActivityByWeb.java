/*
 * Concrete activity that takes all of its behavior from SmsSecureActivityByWebInterface unchanged.
 */
package dhq.cameraftpremoteviewer;

import dhq.common.twofa.SmsSecureActivityByWebInterface;

public class SmsScureActivityByWeb extends SmsSecureActivityByWebInterface {




}
