package com.rallezo.database;

public final class R {
    public static final class anim {
        public static final int slide_in_right = 2131034124;
        public static final int slide_out_left = 2131034125;
    }

    public static final class animator {
        public static final int alpha_enter = 2131099648;
        public static final int alpha_exit = 2131099649;
        public static final int slide_left_enter = 2131099651;
        public static final int slide_left_exit = 2131099652;
        public static final int slide_right_enter = 2131099653;
        public static final int slide_right_exit = 2131099654;
    }

    public static final class attr {
        public static final int customFont = 2130771969;
        public static final int customTextArray = 2130772172;
        public static final int errorMessageForRegExp = 2130772178;
        public static final int errorMessageIfLenghtLessThen = 2130772175;
        public static final int errorMessageIfLenghtMoreThen = 2130772176;
        public static final int layoutManager = 2130772213;
        public static final int reverseLayout = 2130772215;
        public static final int searchViewIcon = 2130772179;
        public static final int showErrorMessageForRegExp = 2130772177;
        public static final int showErrorMessageIfLenghtLessThen = 2130772173;
        public static final int showErrorMessageIfLenghtMoreThen = 2130772174;
        public static final int spanCount = 2130772214;
        public static final int stackFromEnd = 2130772216;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296377;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131296378;
        public static final int item_touch_helper_swipe_escape_velocity = 2131296379;
        public static final int slide_negative_value = 2131296387;
        public static final int slide_positive_value = 2131296388;
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131558405;
    }

    public static final class integer {
        public static final int errorLess = 2131623939;
        public static final int errorMore = 2131623940;
        public static final int long_animation_duration = 2131623942;
        public static final int normal_animation_duration = 2131623943;
        public static final int short_animation_duration = 2131623944;
    }

    public static final class string {
        public static final int connection_error = 2131230894;
        public static final int email_error = 2131230906;
        public static final int error_check_connection = 2131230908;
        public static final int error_email_used = 2131230909;
        public static final int error_in_request = 2131230910;
        public static final int error_internet_connection = 2131230911;
        public static final int error_invalid_login = 2131230912;
        public static final int error_invalid_password = 2131230913;
        public static final int error_nick_used = 2131230914;
        public static final int error_process_response = 2131230915;
        public static final int error_request_validation = 2131230916;
        public static final int error_response_from_server = 2131230917;
        public static final int error_server_response = 2131230919;
        public static final int error_session_not_valid = 2131230920;
        public static final int eur_abbreviation = 2131230923;
        public static final int eur_value = 2131230924;
        public static final int no = 2131230953;
        public static final int not_valid_date_format_text = 2131230959;
        public static final int ok = 2131230963;
        public static final int phone_error = 2131230968;
        public static final int rub_abbreviation = 2131231019;
        public static final int rub_value = 2131231020;
        public static final int success_request = 2131231053;
        public static final int uah_abbreviation = 2131231056;
        public static final int uah_value = 2131231057;
        public static final int usd_abbreviation = 2131231061;
        public static final int usd_value = 2131231062;
        public static final int warn = 2131231067;
        public static final int warning_banned = 2131231069;
        public static final int warning_not_active = 2131231070;
        public static final int yes = 2131231071;
    }

    public static final class styleable {
        public static final int[] RalleZoButton = new int[]{R.attr.customFont};
        public static final int RalleZoButton_customFont = 0;
        public static final int[] RalleZoCheckBox = new int[]{R.attr.customFont};
        public static final int RalleZoCheckBox_customFont = 0;
        public static final int[] RalleZoEditText = new int[]{R.attr.customFont, R.attr.customTextArray, R.attr.showErrorMessageIfLenghtLessThen, R.attr.showErrorMessageIfLenghtMoreThen, R.attr.errorMessageIfLenghtLessThen, R.attr.errorMessageIfLenghtMoreThen, R.attr.showErrorMessageForRegExp, R.attr.errorMessageForRegExp};
        public static final int RalleZoEditText_customFont = 0;
        public static final int RalleZoEditText_customTextArray = 1;
        public static final int RalleZoEditText_errorMessageForRegExp = 7;
        public static final int RalleZoEditText_errorMessageIfLenghtLessThen = 4;
        public static final int RalleZoEditText_errorMessageIfLenghtMoreThen = 5;
        public static final int RalleZoEditText_showErrorMessageForRegExp = 6;
        public static final int RalleZoEditText_showErrorMessageIfLenghtLessThen = 2;
        public static final int RalleZoEditText_showErrorMessageIfLenghtMoreThen = 3;
        public static final int[] RalleZoRadioButton = new int[]{R.attr.customFont};
        public static final int RalleZoRadioButton_customFont = 0;
        public static final int[] RalleZoSearchView = new int[]{R.attr.searchViewIcon};
        public static final int RalleZoSearchView_searchViewIcon = 0;
        public static final int[] RalleZoTextView = new int[]{R.attr.customFont};
        public static final int RalleZoTextView_customFont = 0;
        public static final int[] RecyclerView = new int[]{16842948, 16842993, R.attr.layoutManager, R.attr.spanCount, R.attr.reverseLayout, R.attr.stackFromEnd};
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
    }
}
