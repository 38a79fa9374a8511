package com.milevo.aflat;

public final class R {
    public static final class color {
        public static final int notification_template_icon_bg=0x7f050000;
        public static final int notification_template_icon_low_bg=0x7f050001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020043;
    }
    public static final class id {
        public static final int notification_background=0x7f080035;
        public static final int notification_icon=0x7f080034;
        public static final int notification_info=0x7f08003e;
        public static final int notification_line1=0x7f080036;
        public static final int notification_line3=0x7f08003c;
        public static final int notification_progress=0x7f08003b;
        public static final int notification_right_icon=0x7f08003f;
        public static final int notification_text=0x7f08003d;
        public static final int notification_text2=0x7f08003a;
        public static final int notification_time=0x7f080038;
        public static final int notification_title=0x7f080037;
        public static final int status_bar_latest_event_content=0x7f080033;
        public static final int time=0x7f080039;
    }
    public static final class layout {
        public static final int notification_layout=0x7f03000f;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
