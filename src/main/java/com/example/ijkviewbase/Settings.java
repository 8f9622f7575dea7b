package com.example.ijkviewbase;

/**
 * Player choices shared by every video view of the process.
 */
public class Settings {

    /**
     * Engine the next setVideoPath opens: 0 = none (the item is a picture), 2 = IjkMediaPlayer,
     * 3 = IjkExoMediaPlayer, 4 = WebRTC page. Static, so one choice applies to all views.
     */
    public static int playerType = 2;

    /**
     * Set while the player starts in (or switches to) a live mode rather than recorded playback.
     */
    public static boolean startWithLive = false;

    /** Containers and streams that the ExoPlayer engine plays better than the ijk one. */
    private static final String[] exoTypes = {".m3u8", ".mpd", ".ism", ".webm", ".mkv", ".ts", ".m4a", ".aac", ".mp3"};

    /**
     * Name without the ".cache" suffix the cached copies carry, lower case; "a.MP4.cache" gives
     * "a.mp4".
     */
    private static String plainName(String path) {
        // null becomes "", which matches no type.
        String name = path == null ? "" : path.toLowerCase();
        // ".cache" is removed before the query, so "v.M3U8?t=1" gives "v.m3u8".
        if (name.endsWith(".cache"))
            name = name.substring(0, name.length() - ".cache".length());
        int q = name.indexOf('?');
        if (q >= 0)
            name = name.substring(0, q);
        return name;
    }

    public static boolean isCanPlayWithExoPlayer(String path) {
        String name = plainName(path);
        for (String t : exoTypes) {
            if (name.endsWith(t))
                return true;
        }
        return false;
    }

    /**
     * Like isCanPlayWithExoPlayer, and mp4 files (".mp4", ".m4v") go to ExoPlayer as well.
     */
    public static boolean isCanPlayWithExoPlayerIncludeMp4(String path) {
        String name = plainName(path);
        // The result depends only on the path's ending; query strings and the cache suffix are
        // ignored.
        return name.endsWith(".mp4") || name.endsWith(".m4v") || isCanPlayWithExoPlayer(path);
    }
}
