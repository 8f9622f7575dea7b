package dhq.browserrtcbase;

public final class R
{
    private R()
    {
    }
    public static final class color
    {
        private color()
        {
        }
        public static int black = 0x7f060025;
        public static int purple_200 = 0x7f060333;
        public static int purple_500 = 0x7f060334;
        public static int purple_700 = 0x7f060335;
        public static int teal_200 = 0x7f060352;
        public static int teal_700 = 0x7f060353;
        public static int white = 0x7f06036e;
    }
}
