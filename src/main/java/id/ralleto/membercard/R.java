package id.ralleto.membercard;

/**
 * Resource ids for the application's icons, drawables, colours and theme.
 */
public final class R
{
    public static final class mipmap
    {
        public static final int ic_launcher            = 0x7f030000;
        public static final int ic_launcher_foreground = 0x7f030001;
        public static final int ic_launcher_round      = 0x7f030002;
    }

    public static final class drawable
    {
        public static final int logo_full     = 0x7f020000;
        public static final int logo_full_white = 0x7f020001;
        public static final int logo_mark     = 0x7f020002;
        public static final int logo_mark_white = 0x7f020003;
        public static final int splash_background = 0x7f020004;
    }

    public static final class color
    {
        public static final int ic_launcher_background = 0x7f010000;
        public static final int splash_navy            = 0x7f010001;
    }

    public static final class style
    {
        public static final int Theme_RalleTo = 0x7f040000;
    }
}
