// Stand-in for ijkplayer-java's tv.danmaku.ijk.media.player.MediaInfo (players here return none).
package tv.danmaku.ijk.media.player;

public class MediaInfo {
    public String mMediaPlayerName;
    public String mVideoDecoder;
    public String mVideoDecoderImpl;
    public String mAudioDecoder;
    public String mAudioDecoderImpl;
}
