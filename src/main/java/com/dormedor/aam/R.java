package com.dormedor.aam;

public final class R {
    public static final class anim {
        public static final int decelerate_quint = 2130968576;
        public static final int fragment_slide_left_enter = 2130968577;
        public static final int fragment_slide_left_exit = 2130968578;
        public static final int fragment_slide_right_enter = 2130968579;
        public static final int fragment_slide_right_exit = 2130968580;
        public static final int view_fade_in = 2130968581;
        public static final int view_fade_out = 2130968582;
        public static final int view_tab_fade_in = 2130968583;
        public static final int view_tab_fade_out = 2130968584;
    }

    public static final class array {
        public static final int languages_entries = 2131099648;
        public static final int languages_entries_values = 2131099649;
    }

    public static final class attr {
        public static final int actionbarCompatItemHomeStyle = 2130771970;
        public static final int actionbarCompatItemStyle = 2130771969;
        public static final int actionbarCompatProgressIndicatorStyle = 2130771971;
        public static final int actionbarCompatTitleStyle = 2130771968;
        public static final int borderDrawable = 2130771973;
        public static final int maskDrawable = 2130771972;
        public static final int ttf_name = 2130771974;
    }

    public static final class color {
        public static final int actionbar_title_color = 2131165203;
        public static final int black = 2131165184;
        public static final int blue = 2131165196;
        public static final int clear_black = 2131165185;
        public static final int clear_blue = 2131165197;
        public static final int clear_darkgray = 2131165189;
        public static final int clear_gold = 2131165199;
        public static final int clear_gray = 2131165187;
        public static final int clear_orange = 2131165193;
        public static final int clear_red = 2131165195;
        public static final int clear_white = 2131165201;
        public static final int clear_yellow = 2131165191;
        public static final int darkgray = 2131165188;
        public static final int gold = 2131165198;
        public static final int gray = 2131165186;
        public static final int orange = 2131165192;
        public static final int red = 2131165194;
        public static final int transparent = 2131165202;
        public static final int white = 2131165200;
        public static final int yellow = 2131165190;
    }

    public static final class dimen {
        public static final int actionbar_compat_button_home_width = 2131230722;
        public static final int actionbar_compat_button_width = 2131230721;
        public static final int actionbar_compat_height = 2131230720;
    }

    public static final class drawable {
        public static final int actionbar_compat_item = 2130837504;
        public static final int actionbar_compat_item_focused = 2130837505;
        public static final int actionbar_compat_item_pressed = 2130837506;
        public static final int actionbar_shadow = 2130837507;
        public static final int dot = 2130837524;
        public static final int dot_selected = 2130837525;
        public static final int down_refresh = 2130837526;
        public static final int ic_action_back = 2130837529;
        public static final int ic_action_forward = 2130837530;
        public static final int ic_action_info_details = 2130837531;
        public static final int ic_action_preferences = 2130837532;
        public static final int ic_action_refresh = 2130837533;
        public static final int ic_action_resize = 2130837534;
        public static final int ic_action_search = 2130837535;
        public static final int ic_action_share = 2130837536;
        public static final int ic_action_slideshow = 2130837537;
        public static final int ic_home = 2130837539;
        public static final int ic_launcher = 2130837540;
        public static final int ic_menu_back = 2130837541;
        public static final int ic_menu_forward = 2130837542;
        public static final int ic_menu_info_details = 2130837543;
        public static final int ic_menu_preferences = 2130837544;
        public static final int ic_menu_refresh = 2130837545;
        public static final int ic_menu_resize = 2130837546;
        public static final int ic_menu_search = 2130837547;
        public static final int ic_menu_share = 2130837548;
        public static final int ic_menu_slideshow = 2130837549;
        public static final int ic_menu_star = 2130837550;
        public static final int ic_play = 2130837551;
        public static final int ico_a = 2130837554;
        public static final int icon = 2130837565;
        public static final int li_list_item_header_background = 2130837574;
        public static final int loading_black = 2130837575;
        public static final int loading_white = 2130837576;
        public static final int no_image = 2130837581;
        public static final int popup_preferits = 2130837582;
        public static final int popup_preferits_esborrat = 2130837583;
        public static final int rowdown = 2130837591;
        public static final int search_background = 2130837592;
        public static final int segment_center = 2130837593;
        public static final int segment_center_off = 2130837594;
        public static final int segment_center_on = 2130837595;
        public static final int segment_left = 2130837596;
        public static final int segment_left_off = 2130837597;
        public static final int segment_left_on = 2130837598;
        public static final int segment_right = 2130837599;
        public static final int segment_right_off = 2130837600;
        public static final int segment_right_on = 2130837601;
        public static final int segmented_text_color = 2130837602;
        public static final int splash = 2130837604;
        public static final int tab_background = 2130837607;
        public static final int tab_background_off = 2130837608;
        public static final int tab_background_on = 2130837609;
        public static final int tab_text_color = 2130837610;
        public static final int transparent_bar = 2130837612;
        public static final int up_refresh = 2130837613;
    }

    public static final class id {
        public static final int actionbar_compat = 2131296267;
        public static final int actionbar_compat_item_refresh = 2131296270;
        public static final int actionbar_compat_item_refresh_progress = 2131296269;
        public static final int actionbar_compat_title = 2131296268;
        public static final int bar_progress = 2131296292;
        public static final int contentOptionContainer = 2131296322;
        public static final int context_delete = 2131296380;
        public static final int content = 2131296341;
        public static final int custom_toast_image = 2131296278;
        public static final int custom_toast_layout_root = 2131296277;
        public static final int custom_toast_text = 2131296279;
        public static final int fav_image_view = 2131296280;
        public static final int fragment_A = 2131296274;
        public static final int fragment_B = 2131296276;
        public static final int grid_item_play_container = 2131296287;
        public static final int grid_item_thumbnail = 2131296286;
        public static final int grid_item_title = 2131296288;
        public static final int header_layout = 2131296302;
        public static final int horScroll = 2131296316;
        public static final int html_view_dots_container = 2131296326;
        public static final int li_grid_container_view = 2131296284;
        public static final int li_grid_view = 2131296285;
        public static final int li_searchbox_close = 2131296317;
        public static final int li_searchbox_search = 2131296318;
        public static final int li_searchbox_text = 2131296319;
        public static final int li_view_activity_layout = 2131296339;
        public static final int list_item_columns = 2131296272;
        public static final int list_item_header_title = 2131296299;
        public static final int list_item_play_container = 2131296294;
        public static final int list_item_subtitle = 2131296297;
        public static final int list_item_title = 2131296298;
        public static final int loading_item_container = 2131296306;
        public static final int loading_item_content = 2131296303;
        public static final int loading_item_image = 2131296308;
        public static final int loading_item_subtitle = 2131296311;
        public static final int loading_item_title = 2131296309;
        public static final int list_item_container = 2131296296;
        public static final int menu_info = 2131296260;
        public static final int menu_next = 2131296263;
        public static final int menu_preferences = 2131296261;
        public static final int menu_previous = 2131296264;
        public static final int menu_refresh = 2131296258;
        public static final int menu_resize = 2131296262;
        public static final int menu_search = 2131296259;
        public static final int menu_share = 2131296257;
        public static final int menu_slideshow = 2131296265;
        public static final int parent_view = 2131296340;
        public static final int message = 2131296314;
        public static final int progressContainer = 2131296315;
        public static final int progressbar = 2131296313;
        public static final int progressbar_container = 2131296290;
        public static final int progressbar_fb = 2131296282;
        public static final int progressbar_html = 2131296291;
        public static final int list_item_accessory_image = 2131296273;
        public static final int separator = 2131296275;
        public static final int list_item_content = 2131296271;
        public static final int list_item_thumbnail = 2131296293;
        public static final int listContainer = 2131296300;
        public static final int listHeader_columns = 2131296301;
        public static final int list_item_play = 2131296295;
        public static final int realtabcontent = 16842752;
        public static final int loading_item_subtitle_container = 2131296310;
        public static final int loading_item_image_container = 2131296304;
        public static final int loading_row_image = 2131296305;
        public static final int loading_item_title_container = 2131296307;
        public static final int scrollContainer = 2131296320;
        public static final int searchbox_container = 2131296266;
        public static final int wv_facebook = 2131296281;
        public static final int web_view_container = 2131296289;
        public static final int title_bar_text = 2131296338;
        public static final int title_bar = 2131296283;
        public static final int video_view = 2131296312;
        public static final int youtube_item_rating = 2131296342;
        public static final int youtube_item_viewCount = 2131296343;
        public static final int tab_text = 2131296337;
        public static final int tab_image = 2131296336;
        public static final int slide_item_image = 2131296323;
        public static final int slide_item_text = 2131296325;
        public static final int slide_item_text_container = 2131296324;
        public static final int splash = 2131296330;
        public static final int version_code = 2131296331;
        public static final int optionContainer = 2131296321;
        public static final int view_webView = 2131296256;
        public static final int view_dots_container = 2131296329;
        public static final int view_pager = 2131296327;
        public static final int view_switcher = 2131296328;
        public static final int tabsLayout = 2131296335;
    }

    public static final class layout {
        public static final int actionbar_compat = 2130903040;
        public static final int actionbar_indeterminate_progress = 2130903041;
        public static final int li_custom_toast = 2130903047;
        public static final int li_dialog_fav = 2130903048;
        public static final int li_facebook_webview = 2130903049;
        public static final int li_fb_redirect = 2130903050;
        public static final int li_list_item = 2130903055;
        public static final int li_list_view = 2130903057;
        public static final int li_search_box = 2130903065;
        public static final int li_scrollable_view = 2130903064;
        public static final int title_list_item = 2130903085;
        public static final int li_progressbar_view = 2130903063;
        public static final int li_title_bar_view = 2130903073;
        public static final int li_column_list_item = 2130903043;
        public static final int li_column_item = 2130903042;
        public static final int li_progress_view = 2130903062;
        public static final int li_loading_header_item = 2130903058;
        public static final int li_loading_item = 2130903059;
        public static final int li_list_item_header = 2130903056;
        public static final int li_grid_item = 2130903053;
        public static final int li_twitter_item = 2130903074;
        public static final int li_main = 2130903060;
        public static final int li_view_activity = 2130903076;
        public static final int li_composed_horizontal_layout = 2130903044;
        public static final int li_composed_rotating_layout = 2130903045;
        public static final int li_composed_vertical_layout = 2130903046;
        public static final int li_gallery_view_activity = 2130903052;
        public static final int li_vertical_table_view_activity = 2130903075;
        public static final int li_slide_item = 2130903067;
        public static final int li_splash = 2130903070;
        public static final int li_html_view_activity = 2130903054;
        public static final int li_slideshow_view_activity = 2130903069;
        public static final int li_slideshow_html_view_activity = 2130903068;
        public static final int li_media_view_activity = 2130903061;
        public static final int test = 2130903084;
        public static final int li_view_fragment = 2130903077;
        public static final int li_status_bar_notifications = 2130903071;
        public static final int li_fragment_tabs = 2130903051;
        public static final int li_tab_item = 2130903072;
        public static final int li_segmented_view_activity = 2130903066;
        public static final int li_youtube_item = 2130903078;
    }

    public static final class menu {
        public static final int context_fav_menu = 2131492864;
    }

    public static final class string {
        public static final int alarm_service_started = 2131361873;
        public static final int alarm_service_label = 2131361875;
        public static final int alarm_service_finished = 2131361874;
        public static final int max_fav_reached_title = 2131361856;
        public static final int title_info_preference = 2131361838;
        public static final int video_error_title = 2131361861;
        public static final int menu_refresh = 2131361864;
        public static final int dialog_title_edittext_memorysize_preference = 2131361855;
        public static final int videoDialog3G = 2131361847;
        public static final int twitter_hours_ago = 2131361826;
        public static final int pictureTaken = 2131361835;
        public static final int refresh = 2131361801;
        public static final int twitter_few_minutes_ago = 2131361822;
        public static final int error_connection_title = 2131361815;
        public static final int menu_next = 2131361869;
        public static final int menu_share = 2131361867;
        public static final int update = 2131361795;
        public static final int summary_tresg_preference = 2131361843;
        public static final int error_timeout_message = 2131361818;
        public static final int memory_preferences = 2131361850;
        public static final int tresg_preferences = 2131361841;
        public static final int title_tresg_preference = 2131361842;
        public static final int title_version_preference = 2131361837;
        public static final int lastUpdate = 2131361799;
        public static final int updated = 2131361796;
        public static final int twitter_a_month_days_ago = 2131361829;
        public static final int error_connection_message = 2131361816;
        public static final int info = 2131361805;
        public static final int menu_info = 2131361866;
        public static final int loading = 2131361793;
        public static final int title_memoryreset_preference = 2131361851;
        public static final int view_activity = 2131361800;
        public static final int twitter_days_ago = 2131361828;
        public static final int add_fav = 2131361844;
        public static final int menu_previous = 2131361870;
        public static final int menu_resize = 2131361871;
        public static final int max_fav_reached_message = 2131361857;
        public static final int http_timeout_message = 2131361859;
        public static final int summary_memoryreset_preference = 2131361853;
        public static final int summary_memoryreset_checkbox_preference = 2131361854;
        public static final int twitter_an_hour_ago = 2131361825;
        public static final int app_name = 2131361792;
        public static final int dropDownLoading = 2131361798;
        public static final int close = 2131361840;
        public static final int twitter_a_year_months_ago = 2131361831;
        public static final int search_label = 2131361810;
        public static final int downloading_fav = 2131361846;
        public static final int error_unknow_title = 2131361819;
        public static final int video_error_msg = 2131361862;
        public static final int unknown_category = 2131361821;
        public static final int select_language = 2131361860;
        public static final int twitter_years_months_ago = 2131361832;
        public static final int info_preferences = 2131361836;
        public static final int pullDownLoading = 2131361797;
        public static final int no_results_title = 2131361812;
        public static final int no_results_message = 2131361813;
        public static final int no_results_fav_message = 2131361814;
        public static final int gallery = 2131361839;
        public static final int previous = 2131361808;
        public static final int remove_fav = 2131361845;
        public static final int preferences = 2131361806;
        public static final int next = 2131361807;
        public static final int search_hint = 2131361811;
        public static final int error_unknow_message = 2131361820;
        public static final int loading_media = 2131361794;
        public static final int menu_slideshow = 2131361872;
        public static final int menu_search = 2131361865;
        public static final int share = 2131361809;
        public static final int menu_preferences = 2131361868;
        public static final int twitter_a_day_ago = 2131361827;
        public static final int redirect_fb = 2131361858;
        public static final int error_timeout_title = 2131361817;
        public static final int contentUpdated = 2131361803;
        public static final int videoDialog3G_btnNO = 2131361849;
        public static final int twitter_months_days_ago = 2131361830;
        public static final int twitter_a_minute_ago = 2131361823;
        public static final int fontSize = 2131361834;
        public static final int updateContent = 2131361802;
        public static final int twitter_minutes_ago = 2131361824;
        public static final int search = 2131361804;
        public static final int memoryreset_ok = 2131361852;
        public static final int video_error_btn = 2131361863;
        public static final int youtube_view = 2131361833;
        public static final int videoDialog3G_btnYES = 2131361848;
    }

    public static final class style {
        public static final int li_progress_dialog = 2131427337;
        public static final int ActionBar = 2131427339;
        public static final int AppTheme = 2131427328;
        public static final int li_custom_dialog_fav = 2131427338;
        public static final int ActionBarCompat = 2131427330;
        public static final int ActionBarTitle = 2131427340;
        public static final int ActionBarCompatItemBase = 2131427331;
        public static final int ActionBarCompatProgressIndicator = 2131427332;
        public static final int ActionBarCompatTitleBase = 2131427333;
        public static final int ActionBarCompatTitle = 2131427334;
        public static final int ActionBarCompatHomeItem = 2131427336;
        public static final int ActionBarCompatItem = 2131427335;
        public static final int AppTheme_Fullscreen = 2131427329;
    }

    public static final class styleable {
        public static final int[] AppTheme = {
            2130771968, 2130771969, 2130771970, 2130771971
        };
        public static final int AppTheme_actionbarCompatItemHomeStyle = 2;
        public static final int AppTheme_actionbarCompatItemStyle = 1;
        public static final int AppTheme_actionbarCompatProgressIndicatorStyle = 3;
        public static final int AppTheme_actionbarCompatTitleStyle = 0;
        public static final int[] BezelImageView = {
            2130771972, 2130771973
        };
        public static final int BezelImageView_borderDrawable = 1;
        public static final int BezelImageView_maskDrawable = 0;
        public static final int[] LITextView = {
            2130771974
        };
        public static final int LITextView_ttf_name = 0;
    }

    public static final class xml {
        public static final int preferences = 2131034112;
        public static final int searchable = 2131034113;
    }
}
