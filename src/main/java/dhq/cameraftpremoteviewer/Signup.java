/*
 * Concrete activity that takes all of its behavior from SignupBase unchanged.
 */
package dhq.cameraftpremoteviewer;

public class Signup extends SignupBase {



}
