// Stand-in for ijkplayer-java's tv.danmaku.ijk.media.player.misc.IjkTrackInfo (used as a type only).
package tv.danmaku.ijk.media.player.misc;

/**
 * Empty here; ijkplayer's describes a stream.
 */
public class IjkTrackInfo implements ITrackInfo {
}
