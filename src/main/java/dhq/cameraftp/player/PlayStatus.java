/*
 * Playback states kept by a player and returned from GetStatus.
 */
package dhq.cameraftp.player;

public  enum PlayStatus {
	NotStart,Playing,Waiting,Stopped,Paused,living
}
