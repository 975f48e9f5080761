package com.xd.intl.common;

public final class R {
    private R() {
    }

    public static final class anim {

        public static final int animate_dialog_bottom_enter = 0x7f01000c;
        public static final int animate_dialog_bottom_exit = 0x7f01000d;
        public static final int slide_in_right = 0x7f01001b;
        public static final int slide_out_left = 0x7f01001c;
        public static final int tds_loading = 0x7f010024;


        private anim() {
        }
    }

    public static final class color {

        public static final int color_222222 = 0x7f050031;
        public static final int tds_account_login_dis_color = 0x7f05007f;
        public static final int tds_bg_light_gray = 0x7f050080;
        public static final int tds_font_black = 0x7f050081;
        public static final int tds_font_gray = 0x7f050082;
        public static final int tds_font_green = 0x7f050083;
        public static final int tds_font_loading = 0x7f050084;
        public static final int tds_font_white = 0x7f050085;
        public static final int tds_input_error = 0x7f050086;
        public static final int xdg_color_111111 = 0x7f0500a7;
        public static final int xdg_color_15c5ce = 0x7f0500a8;
        public static final int xdg_color_5a_black = 0x7f0500a9;
        public static final int xdg_color_666666 = 0x7f0500aa;
        public static final int xdg_color_868c92 = 0x7f0500ab;
        public static final int xdg_color_888888 = 0x7f0500ac;
        public static final int xdg_color_95a_white = 0x7f0500ad;
        public static final int xdg_color_b9bec1 = 0x7f0500ae;
        public static final int xdg_color_bfbfbf = 0x7f0500af;
        public static final int xdg_color_cacaca = 0x7f0500b0;
        public static final int xdg_color_e05a00 = 0x7f0500b1;
        public static final int xdg_color_e5e5e5 = 0x7f0500b2;
        public static final int xdg_color_f5f5f5 = 0x7f0500b3;
        public static final int xdg_color_f64c4c = 0x7f0500b4;
        public static final int xdg_color_fafafa = 0x7f0500b5;
        public static final int xdg_color_ff6600 = 0x7f0500b6;

        private color() {
        }
    }

    public static final class dimen {

        public static final int tds_account_item_height = 0x7f06008f;
        public static final int tds_account_item_padding_ver = 0x7f060090;
        public static final int tds_account_login_cir = 0x7f060091;
        public static final int tds_account_login_cir_hor = 0x7f060092;
        public static final int tds_account_login_cir_margin_top = 0x7f060093;
        public static final int tds_account_login_cir_ver = 0x7f060094;
        public static final int tds_account_login_dis_height = 0x7f060095;
        public static final int tds_account_login_dis_padding = 0x7f060096;
        public static final int tds_account_login_height = 0x7f060097;
        public static final int tds_account_login_layout_height = 0x7f060098;
        public static final int tds_account_login_padding = 0x7f060099;
        public static final int tds_account_login_width = 0x7f06009a;
        public static final int tds_account_network_error = 0x7f06009b;
        public static final int tds_account_safe_font = 0x7f06009c;
        public static final int tds_account_safe_font_min = 0x7f06009d;
        public static final int tds_account_safe_id_padding = 0x7f06009e;
        public static final int tds_account_safe_margin_edit_hor = 0x7f06009f;
        public static final int tds_account_safe_margin_start = 0x7f0600a0;
        public static final int tds_account_safe_title = 0x7f0600a1;
        public static final int tds_account_safe_title_back_padding = 0x7f0600a2;
        public static final int tds_account_safe_title_drawable_padding = 0x7f0600a3;
        public static final int tds_account_safe_title_height = 0x7f0600a4;
        public static final int tds_account_safe_title_image_padding = 0x7f0600a5;
        public static final int tds_alert_bottom = 0x7f0600a6;
        public static final int tds_alert_button_divider = 0x7f0600a7;
        public static final int tds_alert_button_height = 0x7f0600a8;
        public static final int tds_alert_button_padding = 0x7f0600a9;
        public static final int tds_alert_button_width = 0x7f0600aa;
        public static final int tds_alert_dialog_width = 0x7f0600ab;
        public static final int tds_alert_input_content = 0x7f0600ac;
        public static final int tds_alert_simple_margin_hor = 0x7f0600ad;
        public static final int tds_alert_simple_top = 0x7f0600ae;
        public static final int tds_alert_title_top = 0x7f0600af;
        public static final int tds_confirm_input_error_bottom = 0x7f0600b0;
        public static final int tds_confirm_input_margin_bottom = 0x7f0600b1;
        public static final int tds_confirm_input_margin_top = 0x7f0600b2;
        public static final int tds_font_little = 0x7f0600b3;
        public static final int tds_privacy_dialog_width = 0x7f0600b4;
        public static final int tds_privacy_radio_margin_top = 0x7f0600b5;
        public static final int tds_privacy_view_inner_height = 0x7f0600b6;
        public static final int tds_privacy_view_outer_height = 0x7f0600b7;
        public static final int tds_promotion_alert_title_top_margin = 0x7f0600b8;
        public static final int tds_safe_margin_top = 0x7f0600b9;
        public static final int tds_simple_content_height = 0x7f0600ba;
        public static final int tds_toast_padding_hor = 0x7f0600bb;
        public static final int tds_toast_padding_ver = 0x7f0600bc;
        public static final int tds_unbind_content_bottom = 0x7f0600bd;
        public static final int tds_unbind_hor = 0x7f0600be;
        public static final int tds_unbind_top = 0x7f0600bf;

        private dimen() {
        }
    }

    public static final class drawable {

        public static final int bg_card_view = 0x7f070055;
        public static final int icon_account_email_cir = 0x7f070090;
        public static final int icon_account_phone_cir = 0x7f070091;
        public static final int icon_agreement_checkbox_checked = 0x7f070092;
        public static final int icon_agreement_checkbox_rectangle_check_mid_status = 0x7f070093;
        public static final int icon_agreement_checkbox_rectangle_checked = 0x7f070094;
        public static final int icon_agreement_checkbox_rectangle_uncheck = 0x7f070095;
        public static final int icon_back = 0x7f07009b;
        public static final int icon_close = 0x7f07009c;
        public static final int icon_error_tips = 0x7f07009d;
        public static final int icon_pressed_shadow_back = 0x7f0700a2;
        public static final int icon_pressed_shadow_close = 0x7f0700a3;
        public static final int icon_refresh = 0x7f0700a4;
        public static final int icon_shape_unchecked = 0x7f0700a6;
        public static final int icon_web_pay_back = 0x7f0700a8;
        public static final int icon_web_pay_close = 0x7f0700a9;
        public static final int notify_icon = 0x7f0700bf;
        public static final int selector_agreement_checkbox_rectangle_bg = 0x7f0700c1;
        public static final int selector_icon_agreement_radio_button = 0x7f0700c2;
        public static final int selector_pressed_icon_close_button = 0x7f0700c4;
        public static final int tds_account_apple = 0x7f0700cc;
        public static final int tds_account_apple_cir = 0x7f0700cd;
        public static final int tds_account_bg = 0x7f0700ce;
        public static final int tds_account_facebook = 0x7f0700cf;
        public static final int tds_account_facebook_cir = 0x7f0700d0;
        public static final int tds_account_google = 0x7f0700d1;
        public static final int tds_account_google_cir = 0x7f0700d2;
        public static final int tds_account_guest = 0x7f0700d3;
        public static final int tds_account_guest_cir = 0x7f0700d4;
        public static final int tds_account_line = 0x7f0700d5;
        public static final int tds_account_line_cir = 0x7f0700d6;
        public static final int tds_account_more_cir = 0x7f0700d7;
        public static final int tds_account_right = 0x7f0700d8;
        public static final int tds_account_right_gray = 0x7f0700d9;
        public static final int tds_account_safe_copy = 0x7f0700da;
        public static final int tds_account_steam = 0x7f0700db;
        public static final int tds_account_steam_cir = 0x7f0700dc;
        public static final int tds_account_taptap = 0x7f0700dd;
        public static final int tds_account_taptap_cir = 0x7f0700de;
        public static final int tds_account_twitter = 0x7f0700df;
        public static final int tds_account_twitter_cir = 0x7f0700e0;
        public static final int tds_account_xd_logo = 0x7f0700e1;
        public static final int tds_alert_bg = 0x7f0700e2;
        public static final int tds_alert_input_error = 0x7f0700e3;
        public static final int tds_alert_negative_bg = 0x7f0700e4;
        public static final int tds_alert_negative_gray_bg = 0x7f0700e5;
        public static final int tds_alert_positive_bg = 0x7f0700e6;
        public static final int tds_back = 0x7f0700e7;
        public static final int tds_bg_gray_radius_4dp = 0x7f0700e8;
        public static final int tds_bg_white_radius_16dp = 0x7f0700e9;
        public static final int tds_close = 0x7f0700f2;
        public static final int tds_error = 0x7f070107;
        public static final int tds_et_clear = 0x7f070108;
        public static final int tds_loading_toast = 0x7f070109;
        public static final int tds_logo_account_bg = 0x7f07010a;
        public static final int tds_radiobox_selected = 0x7f07010b;
        public static final int tds_radiobox_unselected = 0x7f07010c;
        public static final int tds_safe_loading = 0x7f07010d;
        public static final int tds_safe_loading_cir = 0x7f07010e;
        public static final int tds_toast = 0x7f070113;
        public static final int xd_selector_negative_button_bg = 0x7f0701a2;
        public static final int xdg_agreement_positive_disable_button_bg = 0x7f0701a3;
        public static final int xdg_agreement_positive_enable_button_bg = 0x7f0701a4;
        public static final int xdg_agreement_shape_stroke_a6_black_20dp = 0x7f0701a5;
        public static final int xdg_dialog_negative_button_bg = 0x7f0701a6;
        public static final int xdg_dialog_positive_button_bg = 0x7f0701a7;
        public static final int xdg_selector_back_button = 0x7f0701a9;
        public static final int xdg_selector_close_button = 0x7f0701aa;
        public static final int xdg_shape_solid_a2_black_rounder_corners_4dp = 0x7f0701ac;
        public static final int xdg_shape_solid_white_rounder_corners_8dp = 0x7f0701ad;

        private drawable() {
        }
    }

    public static final class id {

        public static final int btn_agree = 0x7f080052;
        public static final int btn_check_protocol = 0x7f080053;
        public static final int btn_disagree = 0x7f080054;
        public static final int cb_day_push = 0x7f08005f;
        public static final int cb_night_push = 0x7f080060;
        public static final int cb_options = 0x7f080061;
        public static final int cb_privacy_policy = 0x7f080062;
        public static final int cb_user_age = 0x7f080063;
        public static final int cb_user_agreement = 0x7f080064;
        public static final int containerWebView = 0x7f08007e;
        public static final int customServiceTextView = 0x7f080083;
        public static final int et_alert_confirm = 0x7f08008e;
        public static final int fl_agreement_container = 0x7f080098;
        public static final int fl_content_container = 0x7f080099;
        public static final int fl_root_container = 0x7f08009a;
        public static final int fl_toast_loading = 0x7f08009d;
        public static final int iv_back = 0x7f0800b4;
        public static final int iv_close = 0x7f0800b5;
        public static final int iv_error_icon = 0x7f0800b9;
        public static final int iv_input_clear = 0x7f0800bc;
        public static final int iv_toast_loading = 0x7f0800c7;
        public static final int ll_bottom_button = 0x7f0800d2;
        public static final int ll_content_container = 0x7f0800d5;
        public static final int ll_day_push = 0x7f0800d6;
        public static final int ll_error_view = 0x7f0800d7;
        public static final int ll_login_dis_layout = 0x7f0800d8;
        public static final int ll_login_entries_cir_layout = 0x7f0800d9;
        public static final int ll_login_entries_layout = 0x7f0800da;
        public static final int ll_night_push = 0x7f0800dd;
        public static final int ll_options_container = 0x7f0800de;
        public static final int ll_privacy_policy = 0x7f0800e3;
        public static final int ll_root_container = 0x7f0800e6;
        public static final int ll_user_age = 0x7f0800ed;
        public static final int ll_user_agreement = 0x7f0800ee;
        public static final int netErrorTextView = 0x7f0800f9;
        public static final int netErrorView = 0x7f0800fa;
        public static final int refundListRecyclerView = 0x7f080113;
        public static final int rl_input_layout = 0x7f08011c;
        public static final int subTitleTextView = 0x7f080140;
        public static final int tds_fl_content = 0x7f080155;
        public static final int titleTextView = 0x7f08015e;
        public static final int title_bar = 0x7f08015f;
        public static final int tv_agreement_title = 0x7f080165;
        public static final int tv_alert_button_container = 0x7f080166;
        public static final int tv_alert_confirm_content = 0x7f080167;
        public static final int tv_alert_confirm_title = 0x7f080168;
        public static final int tv_alert_input_error = 0x7f08016b;
        public static final int tv_alert_left = 0x7f08016c;
        public static final int tv_alert_right = 0x7f08016f;
        public static final int tv_alert_un_attach_content = 0x7f080171;
        public static final int tv_alert_un_attach_title = 0x7f080172;
        public static final int tv_all_options_controller = 0x7f080173;
        public static final int tv_check_all = 0x7f080179;
        public static final int tv_day_push_title = 0x7f080180;
        public static final int tv_dialog_bottom_button_container = 0x7f080181;
        public static final int tv_dialog_content = 0x7f080182;
        public static final int tv_dialog_title = 0x7f080183;
        public static final int tv_error = 0x7f080184;
        public static final int tv_error_tips = 0x7f080186;
        public static final int tv_left_button = 0x7f080189;
        public static final int tv_night_push_title = 0x7f08018d;
        public static final int tv_options_title = 0x7f080190;
        public static final int tv_privacy_policy_title = 0x7f080197;
        public static final int tv_prompt = 0x7f080199;
        public static final int tv_right_button = 0x7f08019c;
        public static final int tv_summary = 0x7f0801a0;
        public static final int tv_tips = 0x7f0801a4;
        public static final int tv_title = 0x7f0801a5;
        public static final int tv_toast_message = 0x7f0801a8;
        public static final int tv_user_age_title = 0x7f0801aa;
        public static final int tv_user_agreement_title = 0x7f0801ab;
        public static final int tv_version = 0x7f0801ac;
        public static final int v_d_m = 0x7f0801d7;
        public static final int web_container = 0x7f0801e1;

        private id() {
        }
    }

    public static final class layout {

        public static final int activity_safe_notch_screen_base = 0x7f0b001c;
        public static final int activity_web_view = 0x7f0b001d;
        public static final int dialog_agreement_disagree_tips = 0x7f0b002b;
        public static final int dialog_agreement_v2 = 0x7f0b002c;
        public static final int dialog_captcha = 0x7f0b002d;
        public static final int item_agreement_option = 0x7f0b003a;
        public static final int tds_account_sign_in_dialog = 0x7f0b0050;
        public static final int tds_alert = 0x7f0b0051;
        public static final int tds_alert_confirm_content = 0x7f0b0052;
        public static final int tds_common_webview_fullscreen = 0x7f0b005c;
        public static final int tds_network_error = 0x7f0b005d;
        public static final int tds_promotion_exchange_content = 0x7f0b005e;
        public static final int tds_toast = 0x7f0b005f;
        public static final int tds_tv_alert_unattach_content = 0x7f0b0060;
        public static final int tds_view_repay_list = 0x7f0b0061;
        public static final int xdg_dialog_kr_agreement = 0x7f0b007a;
        public static final int xdg_dialog_web_pay = 0x7f0b007b;
        public static final int xdg_include_title_bar = 0x7f0b007d;
        public static final int xdg_simple_dialog = 0x7f0b0081;

        private layout() {
        }
    }

    public static final class string {

        public static final int tds_account_bind_info = 0x7f0f0078;
        public static final int tds_account_format = 0x7f0f0079;
        public static final int tds_account_info = 0x7f0f007a;
        public static final int tds_account_safe_info = 0x7f0f007b;
        public static final int tds_authorization_cancel = 0x7f0f007c;
        public static final int tds_authorization_failed = 0x7f0f007d;
        public static final int tds_bind = 0x7f0f007e;
        public static final int tds_bind_error = 0x7f0f007f;
        public static final int tds_bind_error_reason_format = 0x7f0f0080;
        public static final int tds_bind_success = 0x7f0f0081;
        public static final int tds_button_confirm = 0x7f0f0082;
        public static final int tds_california_agreement = 0x7f0f0083;
        public static final int tds_cancel = 0x7f0f0084;
        public static final int tds_cancel_bind = 0x7f0f0085;
        public static final int tds_cancel_claim = 0x7f0f0086;
        public static final int tds_confirm = 0x7f0f0087;
        public static final int tds_confirm_agreement = 0x7f0f0088;
        public static final int tds_copy_success = 0x7f0f0089;
        public static final int tds_current_account_prefix = 0x7f0f008a;
        public static final int tds_current_id = 0x7f0f008b;
        public static final int tds_custom_service = 0x7f0f008c;
        public static final int tds_delete = 0x7f0f008d;
        public static final int tds_delete_account = 0x7f0f008e;
        public static final int tds_delete_account_sure = 0x7f0f008f;
        public static final int tds_delete_account_sure_title = 0x7f0f0090;
        public static final int tds_delete_account_title = 0x7f0f0091;
        public static final int tds_delete_confirm_content = 0x7f0f0092;
        public static final int tds_delete_content = 0x7f0f0093;
        public static final int tds_guest = 0x7f0f0094;
        public static final int tds_input_error = 0x7f0f0095;
        public static final int tds_input_error_re = 0x7f0f0096;
        public static final int tds_ios_restricted_payment_description = 0x7f0f0097;
        public static final int tds_ios_restricted_payment_title = 0x7f0f0098;
        public static final int tds_is_adult_agreement = 0x7f0f0099;
        public static final int tds_loading = 0x7f0f009a;
        public static final int tds_loading_error_retry = 0x7f0f009b;
        public static final int tds_login_button_title = 0x7f0f009c;
        public static final int tds_login_cancel = 0x7f0f009d;
        public static final int tds_login_failed = 0x7f0f009e;
        public static final int tds_login_success = 0x7f0f009f;
        public static final int tds_logout = 0x7f0f00a0;
        public static final int tds_network_error_login = 0x7f0f00a1;
        public static final int tds_network_error_retry = 0x7f0f00a2;
        public static final int tds_network_error_safe_retry = 0x7f0f00a3;
        public static final int tds_pay_cancel = 0x7f0f00a4;
        public static final int tds_pay_fail = 0x7f0f00a5;
        public static final int tds_pay_net_fail = 0x7f0f00a6;
        public static final int tds_pay_success = 0x7f0f00a7;
        public static final int tds_payment_center = 0x7f0f00a8;
        public static final int tds_product_not_exists = 0x7f0f00a9;
        public static final int tds_promotion_exchange_desc = 0x7f0f00aa;
        public static final int tds_promotion_exchange_title = 0x7f0f00ab;
        public static final int tds_purchase_processing = 0x7f0f00ac;
        public static final int tds_push_agreement = 0x7f0f00ad;
        public static final int tds_refund_action = 0x7f0f00ae;
        public static final int tds_refund_android_pay_tip = 0x7f0f00af;
        public static final int tds_refund_cancel = 0x7f0f00b0;
        public static final int tds_refund_contact_custom_service = 0x7f0f00b1;
        public static final int tds_refund_custom_service_tip = 0x7f0f00b2;
        public static final int tds_refund_custom_service_tip_tail = 0x7f0f00b3;
        public static final int tds_refund_fail = 0x7f0f00b4;
        public static final int tds_refund_ios_pay_tip = 0x7f0f00b5;
        public static final int tds_refund_login_restrict_sub_title = 0x7f0f00b6;
        public static final int tds_refund_login_restrict_title = 0x7f0f00b7;
        public static final int tds_refund_net_fail = 0x7f0f00b8;
        public static final int tds_refund_success = 0x7f0f00b9;
        public static final int tds_service_terms_agreement = 0x7f0f00ba;
        public static final int tds_terms_agreement = 0x7f0f00bb;
        public static final int tds_unbind = 0x7f0f00bc;
        public static final int tds_unbind_account = 0x7f0f00bd;
        public static final int tds_unbind_account_button = 0x7f0f00be;
        public static final int tds_unbind_account_title = 0x7f0f00bf;
        public static final int tds_unbind_confirm_Content = 0x7f0f00c0;
        public static final int tds_unbind_content = 0x7f0f00c1;
        public static final int tds_unbind_delete_content = 0x7f0f00c2;
        public static final int tds_unbind_delete_success_return_sign = 0x7f0f00c3;
        public static final int tds_unbind_error = 0x7f0f00c4;
        public static final int tds_unbind_guest_return = 0x7f0f00c5;
        public static final int tds_unbind_success = 0x7f0f00c6;
        public static final int tds_unbind_success_return_sign = 0x7f0f00c7;
        public static final int xdg_account_bind = 0x7f0f00e2;
        public static final int xdg_account_exist = 0x7f0f00e3;
        public static final int xdg_agree_kr_agreement = 0x7f0f00e4;
        public static final int xdg_agreement_agree_all_dialog_content = 0x7f0f00e5;
        public static final int xdg_agreement_agree_all_dialog_negative_button = 0x7f0f00e6;
        public static final int xdg_agreement_agree_all_dialog_positive_button = 0x7f0f00e7;
        public static final int xdg_agreement_error_tips = 0x7f0f00e8;
        public static final int xdg_already_known = 0x7f0f00e9;
        public static final int xdg_bound = 0x7f0f00ea;
        public static final int xdg_cannot_unbind_last_account_tips = 0x7f0f00eb;
        public static final int xdg_code_input_invalid_tips = 0x7f0f00ec;
        public static final int xdg_code_send_tips = 0x7f0f00ed;
        public static final int xdg_common_accept = 0x7f0f00ee;
        public static final int xdg_common_back = 0x7f0f00ef;
        public static final int xdg_common_cancel = 0x7f0f00f0;
        public static final int xdg_common_confirm = 0x7f0f00f1;
        public static final int xdg_common_decline = 0x7f0f00f2;
        public static final int xdg_common_exit_game = 0x7f0f00f3;
        public static final int xdg_common_optional = 0x7f0f00f4;
        public static final int xdg_common_required = 0x7f0f00f5;
        public static final int xdg_confirm_age_tips = 0x7f0f00f6;
        public static final int xdg_confirm_purchase_complete = 0x7f0f00f7;
        public static final int xdg_confirm_your_age_first = 0x7f0f00f8;
        public static final int xdg_customer_service = 0x7f0f00f9;
        public static final int xdg_decline_agreement_tips = 0x7f0f00fa;
        public static final int xdg_default_agreement_all_options_kr = 0x7f0f00fb;
        public static final int xdg_default_agreement_kr_options_day_push = 0x7f0f00fc;
        public static final int xdg_default_agreement_kr_options_night_push = 0x7f0f00fd;
        public static final int xdg_default_agreement_kr_options_privacy_policy = 0x7f0f00fe;
        public static final int xdg_default_agreement_kr_options_user_age = 0x7f0f00ff;
        public static final int xdg_default_agreement_kr_options_user_agreement = 0x7f0f0100;
        public static final int xdg_default_agreement_prompt = 0x7f0f0101;
        public static final int xdg_default_agreement_prompt_cn = 0x7f0f0102;
        public static final int xdg_default_agreement_prompt_first = 0x7f0f0103;
        public static final int xdg_default_agreement_prompt_first_cn = 0x7f0f0104;
        public static final int xdg_default_agreement_prompt_kr = 0x7f0f0105;
        public static final int xdg_default_agreement_summary = 0x7f0f0106;
        public static final int xdg_default_agreement_summary_cn = 0x7f0f0107;
        public static final int xdg_default_agreement_summary_first = 0x7f0f0108;
        public static final int xdg_default_agreement_summary_first_cn = 0x7f0f0109;
        public static final int xdg_default_agreement_title = 0x7f0f010a;
        public static final int xdg_default_agreement_title_cn = 0x7f0f010b;
        public static final int xdg_default_agreement_title_first = 0x7f0f010c;
        public static final int xdg_default_agreement_title_first_cn = 0x7f0f010d;
        public static final int xdg_default_agreement_title_kr = 0x7f0f010e;
        public static final int xdg_default_agreement_us_options_title = 0x7f0f010f;
        public static final int xdg_email_bind_title = 0x7f0f0110;
        public static final int xdg_email_input_hint = 0x7f0f0111;
        public static final int xdg_email_input_invalid_tips = 0x7f0f0112;
        public static final int xdg_email_login_title = 0x7f0f0113;
        public static final int xdg_email_not_verified = 0x7f0f0114;
        public static final int xdg_enter_code_tips = 0x7f0f0115;
        public static final int xdg_enter_the_code = 0x7f0f0116;
        public static final int xdg_kr_agreement_title = 0x7f0f0117;
        public static final int xdg_kr_rule_tips = 0x7f0f0118;
        public static final int xdg_log_in = 0x7f0f0119;
        public static final int xdg_login_contact_customer_service_tips = 0x7f0f011a;
        public static final int xdg_login_type_email = 0x7f0f011b;
        public static final int xdg_login_type_phone = 0x7f0f011c;
        public static final int xdg_logout = 0x7f0f011d;
        public static final int xdg_logout_content_tips = 0x7f0f011e;
        public static final int xdg_logout_title = 0x7f0f011f;
        public static final int xdg_no_account_detected = 0x7f0f0120;
        public static final int xdg_no_product_for_sale = 0x7f0f0121;
        public static final int xdg_phone_bind_title = 0x7f0f0122;
        public static final int xdg_phone_input_hint = 0x7f0f0123;
        public static final int xdg_phone_input_invalid_tips = 0x7f0f0124;
        public static final int xdg_phone_login_title = 0x7f0f0125;
        public static final int xdg_privacy_policy = 0x7f0f0126;
        public static final int xdg_purchase_completed = 0x7f0f0127;
        public static final int xdg_purchase_incomplete_tips = 0x7f0f0128;
        public static final int xdg_purchase_result_confirm = 0x7f0f0129;
        public static final int xdg_retry = 0x7f0f012a;
        public static final int xdg_search = 0x7f0f012b;
        public static final int xdg_send_code = 0x7f0f012c;
        public static final int xdg_send_to = 0x7f0f012d;
        public static final int xdg_special_kr_agreement_agree_all_title = 0x7f0f012e;
        public static final int xdg_special_kr_agreement_btn_agree = 0x7f0f012f;
        public static final int xdg_special_kr_agreement_btn_disagree = 0x7f0f0130;
        public static final int xdg_special_kr_agreement_day_night_title = 0x7f0f0131;
        public static final int xdg_special_kr_agreement_day_push_title = 0x7f0f0132;
        public static final int xdg_special_kr_agreement_privacy_policy_name = 0x7f0f0133;
        public static final int xdg_special_kr_agreement_privacy_policy_title = 0x7f0f0134;
        public static final int xdg_special_kr_agreement_required_tips = 0x7f0f0135;
        public static final int xdg_special_kr_agreement_tips = 0x7f0f0136;
        public static final int xdg_special_kr_agreement_title = 0x7f0f0137;
        public static final int xdg_special_kr_agreement_user_age_title = 0x7f0f0138;
        public static final int xdg_special_kr_agreement_user_agreement_name = 0x7f0f0139;
        public static final int xdg_special_kr_agreement_user_agreement_title = 0x7f0f013a;
        public static final int xdg_submit_order = 0x7f0f013b;
        public static final int xdg_unbind_bottom_tips = 0x7f0f013c;
        public static final int xdg_user_agreement = 0x7f0f013d;
        public static final int xdg_user_email_conflict_tips = 0x7f0f013e;
        public static final int xdg_user_email_login_type_conflict_tips = 0x7f0f013f;
        public static final int xdg_user_email_not_verified_tips = 0x7f0f0140;
        public static final int xdg_verify = 0x7f0f0141;


        private string() {
        }
    }

    public static final class style {

        public static final int xdgThemeBottomInAndOutFullScreenDialog = 0x7f1001b0;
        public static final int xdgThemeFullScreenDialog = 0x7f1001b1;
        public static final int xdg_DialogTheme = 0x7f1001b2;


        private style() {
        }
    }

}
