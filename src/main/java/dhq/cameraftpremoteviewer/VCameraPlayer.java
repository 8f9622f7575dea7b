/*
 * Keeps AppBase.isInBackGround false while the player is in the foreground and true after it
 * pauses. If the screen lock is showing when it pauses, the player activity is started again. On
 * destroy it empties the static TimePickerView.hourStateClipsMap so the hourly clip state does not
 * outlive the player.
 */
package dhq.cameraftpremoteviewer;

import android.app.KeyguardManager;
import android.content.Context;

import dhq.cameraftp.calendar.TimePickerView;
import dhq.cameraftp.viewer.MobileActivityBase;
import dhq.cameraftp.viewer.VCameraPlayerBase;

public class VCameraPlayer extends VCameraPlayerBase {


        @Override
        public void onResume(){
            super.onResume();

            AppBase.isInBackGround = false;
        }

        @Override
        public void onPause(){
            super.onPause();

            AppBase.isInBackGround = true;

            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            boolean flag = km.isKeyguardLocked();
            if( flag ){
                startActivity(MobileActivityBase.GetDestActiIntent("VCameraPlayer"));
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // The map is static and may never have been created, hence the null check before
            // clearing.
            if( TimePickerView.hourStateClipsMap != null ){
                TimePickerView.hourStateClipsMap.clear();
            }
        }

}
