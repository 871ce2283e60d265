package com.rallezo.tool.core;

public final class R {

    public final static class string {
        public static final int error_check_connection = 2131230908;
        public static final int eur_abbreviation = 2131230923;
        public static final int eur_value = 2131230924;
        public static final int rub_abbreviation = 2131231019;
        public static final int rub_value = 2131231020;
        public static final int uah_abbreviation = 2131231056;
        public static final int uah_value = 2131231057;
        public static final int usd_abbreviation = 2131231061;
        public static final int usd_value = 2131231062;
    }
}
