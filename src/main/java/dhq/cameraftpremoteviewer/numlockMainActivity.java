/*
 * Adds nothing; all behaviour comes from numlockMainActivityBase.
 */
package dhq.cameraftpremoteviewer;

import dhq.cameraftp.numlock.numlockMainActivityBase;

public class numlockMainActivity extends numlockMainActivityBase
{

}
