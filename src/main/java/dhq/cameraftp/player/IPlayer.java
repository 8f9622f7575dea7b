/*
 * Contract for a media player view: load and play an item, control playback, resize the display,
 * and report position, status and video dimensions.
 */
package dhq.cameraftp.player;

import android.media.MediaPlayer;

import dhq.common.data.ObjItem;

public interface IPlayer {
   public void Play();
   public void Play(ObjItem file,long position);   
   public void Release();
   public void Pause(); 
   public void Stop();
   public void Reset();   
   public void SetSize(int size);
   public int GetCurrentPosition();
   public PlayStatus GetStatus();
   public MediaPlayer getPlayer();
   public  void saveAPic();
   int getMVideoWidth();
   int getMVideoHeight();
   public void initSize(int width, int height) ;
}
