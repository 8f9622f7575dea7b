package com.example.player;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int playerType = 0x7f0403c0;
    }

    public static final class color {
        private color() {}

        public static int black_alpha60 = 0x7f060026;
        public static int seekbar_no_play = 0x7f060344;
        public static int seekbar_played = 0x7f060345;
        public static int seekbar_text_color = 0x7f060346;
        public static int text_current_progress = 0x7f060357;
        public static int text_progress = 0x7f060358;
        public static int video_overlay_color = 0x7f060369;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_round_corner = 0x7f0800a3;
        public static int cloud_upload = 0x7f0800f0;
        public static int cloud_upload_pressed = 0x7f0800f1;
        public static int ic_battery_10 = 0x7f080168;
        public static int ic_battery_100 = 0x7f080169;
        public static int ic_battery_20 = 0x7f08016a;
        public static int ic_battery_50 = 0x7f08016b;
        public static int ic_battery_80 = 0x7f08016c;
        public static int ic_brightness = 0x7f08016d;
        public static int ic_pause_white = 0x7f080187;
        public static int ic_play_arrow_white = 0x7f080189;
        public static int ic_progress_backward = 0x7f08018a;
        public static int ic_progress_forward = 0x7f08018b;
        public static int ic_volume_no = 0x7f080193;
        public static int ic_volume_normal = 0x7f080194;
        public static int player_bottom_controls_bg = 0x7f080257;
        public static int player_playbtn_selector = 0x7f08026a;
        public static int player_top_controls_bg = 0x7f08027c;
        public static int replay = 0x7f0802be;
        public static int seek_down = 0x7f0802cb;
        public static int seek_up = 0x7f0802cc;
        public static int seekbar_background = 0x7f0802cd;
        public static int seekbar_thumb = 0x7f0802cf;
        public static int upload_bg = 0x7f080316;
        public static int video_loading = 0x7f08031a;
    }

    public static final class id {
        private id() {}

        public static int cb_play_pause = 0x7f090122;
        public static int fl_player_top_layout = 0x7f0901f9;
        public static int gesture_position_voice_brightness = 0x7f090208;
        public static int iv_battery = 0x7f090271;
        public static int iv_player_back = 0x7f090272;
        public static int ll_player_bottom_layout = 0x7f09029a;
        public static int pb_loading = 0x7f09036e;
        public static int replayouter = 0x7f0903ef;
        public static int rl_loading_layout = 0x7f090403;
        public static int sb_player_seekbar = 0x7f090410;
        public static int tv_horiontal_gesture = 0x7f090548;
        public static int tv_loading_info = 0x7f09054a;
        public static int tv_playback_time = 0x7f09054b;
        public static int tv_player_video_name = 0x7f09054c;
        public static int tv_replay = 0x7f09054d;
        public static int tv_sys_time = 0x7f09054f;
        public static int tv_vertical_gesture = 0x7f090551;
        public static int video_view = 0x7f090591;
        public static int videoupload = 0x7f090597;
    }

    public static final class layout {
        private layout() {}

        public static int play = 0x7f0c00c8;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_arrow_back = 0x7f0f0001;
    }

    public static final class string {
        private string() {}

        public static int activity_name = 0x7f12008f;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f13000d;
        public static int AppThemeOtherStatusBar = 0x7f130012;
        public static int SeekBarStyle = 0x7f130178;
        public static int SeekBarTextStyle = 0x7f130179;
    }

    public static final class styleable {
        private styleable() {}

        public static int IjkVideoView_playerType = 0;
        public static int[] IjkVideoView = { 0x7f0403c0 };
    }
}
