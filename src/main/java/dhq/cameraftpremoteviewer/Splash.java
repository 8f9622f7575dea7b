/*
 * Concrete activity that takes all of its behavior from SplashBase unchanged.
 */
package dhq.cameraftpremoteviewer;

public class Splash extends SplashBase {



}
