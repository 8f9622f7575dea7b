/*
 * Callbacks for buffering progress, errors, size changes and playback completion.
 */
package dhq.cameraftp.player;

public interface IPlayerEvent {
	void OnBuffering(int percent);
	void OnError(int what,String extra);
	void OnSizeChanged(int width,int height);
	void OnPlayCompleted(boolean bSucc);
}
