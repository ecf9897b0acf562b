package com.bravobex.studio.client;


public final class R {
    public static final class anim {
        public static final int botton_to_top_in=0x7f050010;
    }
    public static final class attr {
        public static final int dsb_min=0x7f010000;
        public static final int dsb_max=0x7f010001;
        public static final int dsb_value=0x7f010002;
        public static final int dsb_mirrorForRtl=0x7f010003;
        public static final int dsb_allowTrackClickToDrag=0x7f010004;
        public static final int dsb_progressColor=0x7f010005;
        public static final int dsb_trackColor=0x7f010006;
        public static final int dsb_indicatorTextAppearance=0x7f010007;
        public static final int dsb_indicatorColor=0x7f010008;
        public static final int dsb_indicatorElevation=0x7f010009;
        public static final int dsb_indicatorFormatter=0x7f01000a;
        public static final int dsb_rippleColor=0x7f01000b;
        public static final int dsb_indicatorPopupEnabled=0x7f01000c;
        public static final int discreteSeekBarStyle=0x7f01000d;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs=0x7f090002;
        public static final int abc_action_bar_embed_tabs_pre_jb=0x7f090000;
        public static final int abc_action_bar_expanded_action_views_exclusive=0x7f090003;
        public static final int abc_config_actionMenuItemAllCaps=0x7f090004;
        public static final int abc_config_allowActionMenuItemTextWithIcon=0x7f090001;
        public static final int abc_config_closeDialogWhenTouchOutside=0x7f090005;
        public static final int abc_config_showMenuShortcutsWhenKeyboardPresent=0x7f090006;
    }
    public static final class color {
        public static final int btn_cancel_normal_color=0x7f0d0013;
        public static final int btn_cancel_pressed_color=0x7f0d0014;
        public static final int btn_ok_normal_color=0x7f0d0017;
        public static final int btn_ok_pressed_color=0x7f0d0018;
        public static final int color1=0x7f0d0022;
        public static final int color2=0x7f0d002b;
        public static final int color3=0x7f0d002c;
        public static final int color4=0x7f0d002d;
        public static final int color5=0x7f0d002e;
        public static final int color6=0x7f0d002f;
        public static final int color7=0x7f0d0030;
        public static final int color8=0x7f0d0031;
        public static final int color9=0x7f0d0032;
        public static final int color_black=0x7f0d0033;
        public static final int color_border_bg=0x7f0d0034;
        public static final int color_border_line=0x7f0d0035;
        public static final int color_dialog_bg=0x7f0d0039;
        public static final int color_dialog_btn=0x7f0d0036;
        public static final int color_dialog_btn_pressed=0x7f0d0037;
        public static final int color_dialog_content=0x7f0d003a;
        public static final int color_dialog_msg=0x7f0d003b;
        public static final int color_dialog_pd=0x7f0d0038;
        public static final int color_dialog_separator=0x7f0d003c;
        public static final int color_dialog_title=0x7f0d003d;
        public static final int color_green=0x7f0d0040;
        public static final int color_normal=0x7f0d0041;
        public static final int color_pressed=0x7f0d0042;
        public static final int color_separator=0x7f0d0044;
        public static final int color_unenable=0x7f0d0045;
        public static final int color_white=0x7f0d0046;
        public static final int dsb_disabled_color=0x7f0d004b;
        public static final int dsb_progress_color=0x7f0d004c;
        public static final int dsb_ripple_color_focused=0x7f0d004d;
        public static final int dsb_ripple_color_pressed=0x7f0d004e;
        public static final int dsb_track_color=0x7f0d004f;
        public static final int font_color_black10f=0x7f0d0052;
        public static final int font_color_black20f=0x7f0d0053;
        public static final int font_color_black30f=0x7f0d0054;
        public static final int font_color_black35f=0x7f0d0055;
        public static final int font_color_black40f=0x7f0d0056;
        public static final int font_color_black45f=0x7f0d0057;
        public static final int font_color_black50f=0x7f0d0058;
        public static final int font_color_black60f=0x7f0d0059;
        public static final int font_color_black70f=0x7f0d005a;
        public static final int font_color_black80f=0x7f0d005b;
        public static final int font_color_black85f=0x7f0d005c;
        public static final int font_color_black90f=0x7f0d005d;
        public static final int navigation_bgcolor_normal=0x7f0d008c;
        public static final int navigation_bgcolor_pressed=0x7f0d008d;
        public static final int navigation_font_color=0x7f0d008e;
        public static final int text_new=0x7f0d00b1;
        public static final int transparent_color=0x7f0d00b3;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f08000f;
        public static final int activity_vertical_margin=0x7f080041;
    }
    public static final class drawable {
        public static final int border_line_style=0x7f020046;
        public static final int dailog_cancel_selector=0x7f02006c;
        public static final int dialog_left_selector=0x7f02006d;
        public static final int dialog_ok_selector=0x7f02006f;
        public static final int dialog_right_selector=0x7f020070;
        public static final int dsb_progress_color_list=0x7f020072;
        public static final int dsb_ripple_color_list=0x7f020073;
        public static final int dsb_track_color_list=0x7f020074;
        public static final int navigation_btn_selector=0x7f020088;
        public static final int photo_select_icon=0x7f020089;
        public static final int photo_select_icon_center=0x7f02008a;
        public static final int return_back_selector=0x7f020092;
        public static final int round_border_style=0x7f020096;
        public static final int search_edit_bg=0x7f02009a;
        public static final int shape_dialog_bg=0x7f0200c1;
        public static final int shape_dialog_btn_cancel_normal=0x7f0200c2;
        public static final int shape_dialog_btn_cancel_pressed=0x7f0200c3;
        public static final int shape_dialog_left_btn=0x7f0200c4;
        public static final int shape_dialog_left_btn_normal=0x7f0200c5;
        public static final int shape_dialog_left_btn_pressed=0x7f0200c6;
        public static final int shape_dialog_ok_btn_normal=0x7f0200c7;
        public static final int shape_dialog_ok_btn_pressed=0x7f0200c8;
        public static final int shape_dialog_right_btn=0x7f0200c9;
        public static final int shape_dialog_right_btn_normal=0x7f0200ca;
        public static final int shape_dialog_right_btn_pressed=0x7f0200cb;
    }
    public static final class id {
        public static final int action_settings=0x7f0e04c7;
        public static final int album_count=0x7f0e019b;
        public static final int album_image=0x7f0e0199;
        public static final int album_name=0x7f0e019a;
        public static final int cancel_label=0x7f0e0252;
        public static final int child_checkbox=0x7f0e0197;
        public static final int child_grid=0x7f0e0370;
        public static final int child_image=0x7f0e0196;
        public static final int content_layout=0x7f0e0249;
        public static final int dialog_bottom_layout=0x7f0e0250;
        public static final int dialog_cancel_layout=0x7f0e0251;
        public static final int dialog_center_layout=0x7f0e024a;
        public static final int dialog_icon=0x7f0e0246;
        public static final int dialog_icon_top=0x7f0e0255;
        public static final int dialog_img=0x7f0e024b;
        public static final int dialog_msg=0x7f0e024c;
        public static final int dialog_msg2=0x7f0e024d;
        public static final int dialog_ok_layout=0x7f0e0253;
        public static final int dialog_source=0x7f0e024f;
        public static final int dialog_source_view=0x7f0e024e;
        public static final int dialog_title=0x7f0e0247;
        public static final int et_pwd=0x7f0e0331;
        public static final int framelayout=0x7f0e0195;
        public static final int head_arrowImageView=0x7f0e011e;
        public static final int head_bar=0x7f0e035f;
        public static final int head_block=0x7f0e0360;
        public static final int head_contentLayout=0x7f0e0119;
        public static final int head_lastUpdatedTextView=0x7f0e011f;
        public static final int head_progressBar=0x7f0e011c;
        public static final int head_tipsTextView=0x7f0e011b;
        public static final int layout_catalog=0x7f0e0371;
        public static final int layout_log=0x7f0e032d;
        public static final int layout_pwd=0x7f0e0330;
        public static final int list_catalog=0x7f0e0256;
        public static final int lockbg=0x7f0e0373;
        public static final int ok_label=0x7f0e0254;
        public static final int progress_bar=0x7f0e036d;
        public static final int rl_all=0x7f0e0244;
        public static final int screen_content_layout=0x7f0e0030;
        public static final int screen_head_layout=0x7f0e002f;
        public static final int screen_loading_layout=0x7f0e0031;
        public static final int scroll_view=0x7f0e032e;
        public static final int textView1=0x7f0e036e;
        public static final int title_layout=0x7f0e0245;
        public static final int title_separator=0x7f0e0248;
        public static final int top_center_img=0x7f0e0367;
        public static final int top_center_label=0x7f0e0365;
        public static final int top_center_label2=0x7f0e0366;
        public static final int top_center_layout=0x7f0e0364;
        public static final int top_left_img=0x7f0e0103;
        public static final int top_left_layout=0x7f0e0361;
        public static final int top_right_img=0x7f0e0369;
        public static final int top_right_label=0x7f0e036a;
        public static final int top_right_layout=0x7f0e0368;
        public static final int top_right_two_img=0x7f0e036c;
        public static final int top_right_two_layout=0x7f0e036b;
        public static final int top_search_key=0x7f0e0363;
        public static final int top_search_layout=0x7f0e0362;
        public static final int tv_catalog=0x7f0e0372;
        public static final int tv_log=0x7f0e032f;
    }
    public static final class integer {
        public static final int abc_config_activityDefaultDur=0x7f0a0001;
        public static final int abc_config_activityShortDur=0x7f0a0002;
        public static final int abc_max_action_buttons=0x7f0a0000;
        public static final int cancel_button_image_alpha=0x7f0a0003;
        public static final int status_bar_notification_info_maxnum=0x7f0a0004;
    }
    public static final class layout {
        public static final int a=0x7f040000;
        public static final int list_head_item=0x7f040054;
        public static final int list_item_pic_selected=0x7f04006b;
        public static final int list_item_popup_photo=0x7f04006d;
        public static final int popup_dialog=0x7f040098;
        public static final int popup_photo_selected=0x7f040099;
        public static final int screen_exception_log=0x7f0400e4;
        public static final int screen_head_bar=0x7f0400ef;
        public static final int screen_head_loading=0x7f0400f0;
        public static final int screen_image_grid=0x7f0400f2;
    }
    public static final class menu {
        public static final int menu_base=0x7f0f0001;
    }
    public static final class mipmap {
        public static final int alert_ic=0x7f030005;
        public static final int arrow=0x7f030011;
        public static final int camera_ic=0x7f03004e;
        public static final int ic_empty=0x7f0300ec;
        public static final int ic_error=0x7f0300ed;
        public static final int ic_launcher=0x7f0300ee;
        public static final int ic_stub=0x7f0300ef;
        public static final int icon_default_big=0x7f030104;
        public static final int icon_dialog_top=0x7f03010a;
        public static final int icon_edit_clear=0x7f03010c;
        public static final int icon_system=0x7f030149;
        public static final int icon_top_search=0x7f03014d;
        public static final int nav_back_ic=0x7f0301a6;
        public static final int photo_check_selected=0x7f0301ae;
        public static final int photo_check_unselected=0x7f0301af;
        public static final int photo_default=0x7f0301b0;
        public static final int photo_selected=0x7f0301b1;
        public static final int return_back=0x7f0301db;
        public static final int return_back_s=0x7f0301dc;
        public static final int screen_background=0x7f0301e1;
        public static final int v_line_ic=0x7f030236;
        public static final int women_score=0x7f030246;
    }
    public static final class string {
        public static final int action_settings=0x7f070015;
        public static final int app_descrip=0x7f070016;
        public static final int app_name=0x7f070017;
        public static final int hello_world=0x7f07001c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f09007e;
        public static final int AppTheme=0x7f09007f;
        public static final int Widget_DiscreteIndicatorTextAppearance=0x7f090133;
        public static final int Widget_DiscreteSeekBar=0x7f090134;
        public static final int popupAnimation=0x7f09013b;
    }
    public static final class styleable {
        public static final int[] DiscreteSeekBar={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c
        };
        public static final int DiscreteSeekBar_dsb_allowTrackClickToDrag = 4;
        public static final int DiscreteSeekBar_dsb_indicatorColor = 8;
        public static final int DiscreteSeekBar_dsb_indicatorElevation = 9;
        public static final int DiscreteSeekBar_dsb_indicatorFormatter = 10;
        public static final int DiscreteSeekBar_dsb_indicatorPopupEnabled = 12;
        public static final int DiscreteSeekBar_dsb_indicatorTextAppearance = 7;
        public static final int DiscreteSeekBar_dsb_max = 1;
        public static final int DiscreteSeekBar_dsb_min = 0;
        public static final int DiscreteSeekBar_dsb_mirrorForRtl = 3;
        public static final int DiscreteSeekBar_dsb_progressColor = 5;
        public static final int DiscreteSeekBar_dsb_rippleColor = 11;
        public static final int DiscreteSeekBar_dsb_trackColor = 6;
        public static final int DiscreteSeekBar_dsb_value = 2;
        public static final int[] Theme={
            0x01010057, 0x010100ae, 0x7f01000d, 0x7f01007d,
            0x7f01007e, 0x7f01007f, 0x7f010080, 0x7f010081,
            0x7f010082, 0x7f010083, 0x7f010084, 0x7f010085,
            0x7f010086, 0x7f010087, 0x7f010088, 0x7f010089,
            0x7f01008a, 0x7f01008b, 0x7f01008c, 0x7f01008d,
            0x7f01008e, 0x7f01008f, 0x7f010090, 0x7f010091,
            0x7f010092, 0x7f010093, 0x7f010094, 0x7f010095,
            0x7f010096, 0x7f010097, 0x7f010098, 0x7f010099,
            0x7f01009a, 0x7f01009b, 0x7f01009c, 0x7f01009d,
            0x7f01009e, 0x7f01009f, 0x7f0100a0, 0x7f0100a1,
            0x7f0100a2, 0x7f0100a3, 0x7f0100a4, 0x7f0100a5,
            0x7f0100a6, 0x7f0100a7, 0x7f0100a8, 0x7f0100a9,
            0x7f0100aa, 0x7f0100ab, 0x7f0100ac, 0x7f0100ad,
            0x7f0100ae, 0x7f0100af, 0x7f0100b0, 0x7f0100b1,
            0x7f0100b2, 0x7f0100b3, 0x7f0100b4, 0x7f0100b5,
            0x7f0100b6, 0x7f0100b7, 0x7f0100b8, 0x7f0100b9,
            0x7f0100ba, 0x7f0100bb, 0x7f0100bc, 0x7f0100bd,
            0x7f0100be, 0x7f0100bf, 0x7f0100c0, 0x7f0100c1,
            0x7f0100c2, 0x7f0100c3, 0x7f0100c4, 0x7f0100c5,
            0x7f0100c6, 0x7f0100c7, 0x7f0100c8, 0x7f0100c9,
            0x7f0100ca, 0x7f0100cb, 0x7f0100cc, 0x7f0100cd,
            0x7f0100ce, 0x7f0100cf, 0x7f0100d0, 0x7f0100d1,
            0x7f0100d2, 0x7f0100d3, 0x7f0100d4, 0x7f0100d5,
            0x7f0100d6, 0x7f0100d7, 0x7f0100d8, 0x7f0100d9,
            0x7f0100da, 0x7f0100db, 0x7f0100dc, 0x7f0100dd,
            0x7f0100de, 0x7f0100df, 0x7f0100e0, 0x7f0100e1,
            0x7f0100e2, 0x7f0100e3, 0x7f0100e4, 0x7f0100e5,
            0x7f0100e6
        };
        public static final int Theme_discreteSeekBarStyle=2;
    };
}
