package com.zaldenix.subtitlesyncview;

public final class R {
    public static final class attr {
        public static final int sub_background_color = 2130772221;
        public static final int sub_highlight_color = 2130772222;
        public static final int sub_line_spacing_multi = 2130772225;
        public static final int sub_normal_color = 2130772223;
        public static final int sub_text_size = 2130772224;
    }
    public static final class styleable {
        public static final int[] SubtitleSynGenericView = { 2130772221, 2130772222, 2130772223, 2130772224,2130772225 };
        public static final int SubtitleSynGenericView_sub_background_color = 0;
        public static final int SubtitleSynGenericView_sub_highlight_color = 1;
        public static final int SubtitleSynGenericView_sub_line_spacing_multi = 4;
        public static final int SubtitleSynGenericView_sub_normal_color = 2;
        public static final int SubtitleSynGenericView_sub_text_size = 3;
    }
}
