package dhq.cameraftp.viewer;

/**
 * Wrapper class for resource ID.
 */
public final class R {
    private R() {
        // To forbid instantiate this class
    }

    public static final class anim {
        public static int enter_in = 2130771997;
        public static int enter_out = 2130771999;
        public static int i_slide_in_left = 2130772007;
        public static int i_slide_in_right = 2130772008;
        public static int i_slide_out_left = 2130772009;
        public static int i_slide_out_right = 2130772010;
        public static int in = 2130772011;
        public static int in_from_left = 2130772012;
        public static int out = 2130772028;
        public static int out_to_left = 2130772029;
        public static int playerinfo_anim = 2130772030;
        public static int push_left_in = 2130772033;
        public static int push_left_out = 2130772034;
        public static int push_right_in = 2130772035;
        public static int push_right_out = 2130772036;
        public static int slide_in_from_bottom = 2130772037;
        public static int slide_in_from_top = 2130772038;
        public static int slide_in_left = 2130772039;
        public static int slide_in_right = 2130772040;
        public static int slide_in_top = 2130772041;
        public static int slide_out_to_bottom = 2130772042;
        public static int slide_out_to_top = 2130772043;

        private anim() {

        }
    }

    public static final class attr {
        public static int tagBorderRadius = 2130969770;
        public static int tagCircleColor = 2130969771;
        public static int tagCircleRadius = 2130969772;
        public static int tagColor = 2130969773;
        public static int tagTextColor = 2130969774;
        public static int tagType = 2130969775;
        public static int tagUpperCase = 2130969776;

        private attr() {

        }
    }

    public static final class drawable {
        public static int shadow_144743 = 2131231452;
        public static int transparaentbg = 2131231503;

        private drawable() {

        }
    }

    public static final class id {
        public static int action_empty = 2131296357;
        public static int classic = 2131296570;
        public static int modern = 2131297001;
        public static int modern_sharp = 2131297002;
        public static int reversed_modern = 2131297271;
        public static int reversed_modern_sharp = 2131297272;
        public static int reversed_sharp = 2131297273;
        public static int sharp = 2131297386;

        private id() {

        }
    }

    public static final class menu {
        public static int menu_main_in = 2131623938;

        private menu() {

        }
    }

    public static final class string {
        public static int app_name = 2131886237;

        private string() {

        }
    }

    public static final class style {
        public static int AlertDialogCustom = 2131951619;
        public static int BottomDialog = 2131951911;
        public static int BottomDialog2 = 2131951912;
        public static int my_popwindow = 2131952814;

        private style() {

        }
    }

    public static final class styleable {
        public static int[] TagView = new int[]{2130969770, 2130969771, 2130969772, 2130969773, 2130969774, 2130969775, 2130969776};
        public static int TagView_tagBorderRadius = 0;
        public static int TagView_tagCircleColor = 1;
        public static int TagView_tagCircleRadius = 2;
        public static int TagView_tagColor = 3;
        public static int TagView_tagTextColor = 4;
        public static int TagView_tagType = 5;
        public static int TagView_tagUpperCase = 6;

        private styleable() {

        }
    }
}
