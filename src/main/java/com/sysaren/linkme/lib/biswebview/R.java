package com.sysaren.linkme.lib.biswebview;

public final class R {
    public static final class array {
        public static final int web_domains=0x60080000;
    }
    public static final class attr {
        public static final int barColor=0x60010000;
        public static final int barLength2=0x60010008;
        public static final int barWidth=0x60010007;
        public static final int circleColor=0x60010005;
        public static final int contourColor=0x60010009;
        public static final int contourSize=0x6001000a;
        public static final int delayMillis=0x60010004;
        public static final int radius=0x60010006;
        public static final int rimColor=0x60010001;
        public static final int rimWidth=0x60010002;
        public static final int spinSpeed=0x60010003;
    }
    public static final class color {
        public static final int ap_list_common_btn_color=0x60070000;
        public static final int base_theme_color=0x60070001;
        public static final int btn_bg_transparent_color=0x60070002;
        public static final int edit_hint=0x60070003;
        public static final int edit_text_content=0x60070004;
        public static final int grey_bg=0x60070005;
        public static final int text_black=0x60070006;
        public static final int text_net_err=0x60070007;
        public static final int text_net_err2=0x60070008;
    }
    public static final class dimen {
        public static final int actionbar_button_height=0x60050000;
        public static final int actionbar_button_width=0x60050001;
        public static final int navigationbar_height=0x60050002;
        public static final int text_large=0x60050003;
        public static final int text_middle=0x60050004;
        public static final int text_size_17dp=0x60050005;
        public static final int text_size_24dp=0x60050006;
        public static final int text_small=0x60050007;
        public static final int text_x_large=0x60050008;
        public static final int text_xx_large=0x60050009;
    }
    public static final class drawable {
        public static final int actionbar_icon=0x60020000;
        public static final int button_pressed_bg=0x60020001;
        public static final int button_selector_back=0x60020002;
        public static final int cancel_connect_btn_bg_web=0x60020003;
        public static final int ic_launcher_game=0x60020004;
        public static final int ic_refresh_normal=0x60020005;
        public static final int icon_fund_forgot=0x60020006;
        public static final int icon_fund_help_center=0x60020007;
        public static final int icon_fund_modity=0x60020008;
        public static final int icon_fund_my_bank_card=0x60020009;
        public static final int icon_fund_query=0x6002000a;
        public static final int icon_more_menu=0x6002001c;
        public static final int icon_more_popup=0x6002000b;
        public static final int icon_my_free=0x6002000c;
        public static final int icon_question=0x6002000d;
        public static final int icon_suggest_edit=0x6002000e;
        public static final int icon_webview_close=0x6002000f;
        public static final int open_wifi_btn_normal_shape=0x60020010;
        public static final int pb_horizontal=0x60020011;
        public static final int pop_bg=0x60020012;
        public static final int pop_fund_bg=0x60020013;
        public static final int selector_popup_textcolor=0x60020014;
        public static final int service_loadfail_icon=0x60020015;
        public static final int shape_btn_refresh_web=0x60020016;
        public static final int shape_grey_point=0x60020017;
        public static final int shape_wifi_open_btn_pressed=0x60020018;
        public static final int share_top_right_normal=0x60020019;
        public static final int wifi_logo_big_gray=0x6002001a;
        public static final int wifi_open_btn=0x6002001b;
    }
    public static final class id {
        public static final int btn_card_manager=0x60090019;
        public static final int btn_change_password=0x60090012;
        public static final int btn_feedback=0x60090023;
        public static final int btn_floatwindow=0x60090021;
        public static final int btn_flow_got=0x6009001c;
        public static final int btn_flow_share=0x60090020;
        public static final int btn_flow_used=0x6009001d;
        public static final int btn_forgot_password=0x60090013;
        public static final int btn_help=0x60090022;
        public static final int btn_help_center=0x6009001b;
        public static final int btn_help_fund=0x60090015;
        public static final int btn_how_use=0x6009001f;
        public static final int btn_my_bank_card=0x60090014;
        public static final int btn_pwd_manager=0x60090018;
        public static final int btn_query_balance=0x60090016;
        public static final int btn_query_record=0x60090011;
        public static final int btn_query_trading=0x60090017;
        public static final int btn_real_name=0x6009001a;
        public static final int btn_refresh=0x6009001e;
        public static final int btn_tobuy=0x60090024;
        public static final int btn_user_info=0x60090025;
        public static final int content_container=0x6009000b;
        public static final int iv=0x60090001;
        public static final int ll_baseweb_dialog=0x60090010;
        public static final int progress_bar=0x6009000d;
        public static final int progress_circle=0x6009000f;
        public static final int progress_mask=0x6009000e;
        public static final int rl_service_loadfail=0x60090000;
        public static final int setting_location=0x60090009;
        public static final int tv=0x60090002;
        public static final int tv_err_refresh=0x60090008;
        public static final int tv_wifi_con=0x60090003;
        public static final int tv_wifi_con_tips=0x60090004;
        public static final int tv_wifi_discon=0x60090005;
        public static final int tv_wifi_discon_tips1=0x60090006;
        public static final int tv_wifi_discon_tips2=0x60090007;
        public static final int video_view=0x6009000a;
        public static final int webview_contain=0x6009000c;
    }
    public static final class layout {
        public static final int activity_main=0x60030000;
        public static final int error_base=0x60030001;
        public static final int error_location=0x60030002;
        public static final int fragment_base_webview=0x60030003;
        public static final int ll_popup_baseweb_fund=0x60030004;
        public static final int ll_popup_baseweb_ma=0x60030005;
        public static final int ll_popup_window_baseweb=0x60030006;
    }
    public static final class string {
        public static final int click_reload=0x60040000;
        public static final int feed_back=0x60040001;
        public static final int floatwindow=0x60040002;
        public static final int flow_got_record=0x60040003;
        public static final int flow_used_record=0x60040004;
        public static final int fund_change_password=0x60040005;
        public static final int fund_forgot_password=0x60040006;
        public static final int fund_help_center=0x60040007;
        public static final int fund_my_bank_card=0x60040008;
        public static final int fund_pwd_manger=0x6004001b;
        public static final int fund_query_record=0x60040009;
        public static final int fund_real_name=0x6004000a;
        public static final int fund_user_info=0x6004001c;
        public static final int help=0x6004000b;
        public static final int how_to_use=0x6004000c;
        public static final int load_failed=0x6004000d;
        public static final int ma_balance=0x6004000e;
        public static final int ma_bankcard_manager=0x6004000f;
        public static final int ma_pwd_manager=0x60040010;
        public static final int ma_query_trading=0x60040011;
        public static final int notify_goto_download=0x60040012;
        public static final int notify_no_download=0x60040013;
        public static final int notify_no_wifi=0x60040014;
        public static final int refresh_flow=0x60040015;
        public static final int setting=0x60040016;
        public static final int store_details=0x60040017;
        public static final int webview_error_location=0x60040018;
        public static final int webview_error_weixin_not_installed=0x60040019;
        public static final int webview_setting_location=0x6004001a;
    }
    public static final class style {
        public static final int Text_Title=0x60060000;
        public static final int progressbar_Horizontal_blue=0x60060001;
    }
    public static final class styleable {
        public static final int[] ProgressWheel=new int[]{
                0x60010000,
                0x60010001,
                0x60010002,
                0x60010003,
                0x60010004,
                0x60010005,
                0x60010006,
                0x60010007,
                0x60010008,
                0x60010009,
                0x6001000a
        };
        public static final int ProgressWheel_barColor=0;
        public static final int ProgressWheel_barLength2=8;
        public static final int ProgressWheel_barWidth=7;
        public static final int ProgressWheel_circleColor=5;
        public static final int ProgressWheel_contourColor=9;
        public static final int ProgressWheel_contourSize=10;
        public static final int ProgressWheel_delayMillis=4;
        public static final int ProgressWheel_radius=6;
        public static final int ProgressWheel_rimColor=1;
        public static final int ProgressWheel_rimWidth=2;
        public static final int ProgressWheel_spinSpeed=3;
    }
}
