// Stand-in for ijkplayer-java's tv.danmaku.ijk.media.player.misc.ITrackInfo (used as a type only).
package tv.danmaku.ijk.media.player.misc;

/**
 * Empty here; ijkplayer's declares track getters.
 */
public interface ITrackInfo {
}
