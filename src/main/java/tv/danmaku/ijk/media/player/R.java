package tv.danmaku.ijk.media.player;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher = 2131231097;
        private drawable() {}
    }

    public static final class string {
        public static int app_name = 2131886237;
        public static int ijkplayer_dummy = 2131886518;
        public static int pref_key_enable_background_play = 2131886722;
        public static int pref_key_enable_detached_surface_texture = 2131886723;
        public static int pref_key_enable_no_view = 2131886724;
        public static int pref_key_enable_surface_view = 2131886725;
        public static int pref_key_enable_texture_view = 2131886726;
        public static int pref_key_last_directory = 2131886727;
        public static int pref_key_media_codec_handle_resolution_change = 2131886728;
        public static int pref_key_pixel_format = 2131886729;
        public static int pref_key_player = 2131886730;
        public static int pref_key_using_media_codec = 2131886731;
        public static int pref_key_using_media_codec_auto_rotate = 2131886732;
        public static int pref_key_using_mediadatasource = 2131886733;
        public static int pref_key_using_opensl_es = 2131886734;
        private string() {}
    }
}
