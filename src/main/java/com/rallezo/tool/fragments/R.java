package com.rallezo.tool.fragments;

public final class R {
    public static final class integer {
        public static final int long_animation_duration = 2131623942;
        public static final int normal_animation_duration = 2131623943;
        public static final int short_animation_duration = 2131623944;
    }
    public static final class dimen {
        public static final int slide_negative_value = 2131296387;
        public static final int slide_positive_value = 2131296388;
    }
    public static final class animator {
        public static final int alpha_enter = 2131099648;
        public static final int alpha_exit = 2131099649;
        public static final int slide_left_enter = 2131099651;
        public static final int slide_left_exit = 2131099652;
        public static final int slide_right_enter = 2131099653;
        public static final int slide_right_exit = 2131099654;

    }
}
