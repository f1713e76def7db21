package androidx.core;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968672;
        public static final int notification_icon_bg_color = 2130968673;
        public static final int ripple_material_light = 2130968684;
        public static final int secondary_text_default_material_light = 2130968686;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034208;
        public static final int compat_button_inset_vertical_material = 2131034209;
        public static final int compat_button_padding_horizontal_material = 2131034210;
        public static final int compat_button_padding_vertical_material = 2131034211;
        public static final int compat_control_corner_material = 2131034212;
        public static final int compat_notification_large_icon_max_height = 2131034213;
        public static final int compat_notification_large_icon_max_width = 2131034214;
        public static final int notification_action_icon_size = 2131034224;
        public static final int notification_action_text_size = 2131034225;
        public static final int notification_big_circle_margin = 2131034226;
        public static final int notification_content_margin_start = 2131034227;
        public static final int notification_large_icon_height = 2131034228;
        public static final int notification_large_icon_width = 2131034229;
        public static final int notification_main_column_padding_top = 2131034230;
        public static final int notification_media_narrow_margin = 2131034231;
        public static final int notification_right_icon_size = 2131034232;
        public static final int notification_right_side_padding_top = 2131034233;
        public static final int notification_small_icon_background_padding = 2131034234;
        public static final int notification_small_icon_size_as_large = 2131034235;
        public static final int notification_subtext_size = 2131034236;
        public static final int notification_top_pad = 2131034237;
        public static final int notification_top_pad_large_text = 2131034238;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131099777;
        public static final int notification_bg = 2131099778;
        public static final int notification_bg_low = 2131099779;
        public static final int notification_bg_low_normal = 2131099780;
        public static final int notification_bg_low_pressed = 2131099781;
        public static final int notification_bg_normal = 2131099782;
        public static final int notification_bg_normal_pressed = 2131099783;
        public static final int notification_icon_background = 2131099784;
        public static final int notification_template_icon_bg = 2131099785;
        public static final int notification_template_icon_low_bg = 2131099786;
        public static final int notification_tile_bg = 2131099787;
        public static final int notify_panel_notification_icon_bg = 2131099788;

        private drawable() {
        }
    }

    public static final class id {
        public static final int accessibility_custom_action_0 = 2131165350;
        public static final int accessibility_custom_action_1 = 2131165351;
        public static final int accessibility_custom_action_2 = 2131165352;
        public static final int accessibility_custom_action_3 = 2131165353;
        public static final int accessibility_custom_action_4 = 2131165354;
        public static final int accessibility_custom_action_5 = 2131165355;
        public static final int accessibility_custom_action_6 = 2131165356;
        public static final int accessibility_custom_action_7 = 2131165357;
        public static final int accessibility_custom_action_8 = 2131165358;
        public static final int accessibility_custom_action_9 = 2131165359;
        public static final int accessibility_custom_action_10 = 2131165360;
        public static final int accessibility_custom_action_11 = 2131165361;
        public static final int accessibility_custom_action_12 = 2131165362;
        public static final int accessibility_custom_action_13 = 2131165363;
        public static final int accessibility_custom_action_14 = 2131165364;
        public static final int accessibility_custom_action_15 = 2131165365;
        public static final int accessibility_custom_action_16 = 2131165366;
        public static final int accessibility_custom_action_17 = 2131165367;
        public static final int accessibility_custom_action_18 = 2131165368;
        public static final int accessibility_custom_action_19 = 2131165369;
        public static final int accessibility_custom_action_20 = 2131165370;
        public static final int accessibility_custom_action_21 = 2131165371;
        public static final int accessibility_custom_action_22 = 2131165372;
        public static final int accessibility_custom_action_23 = 2131165373;
        public static final int accessibility_custom_action_24 = 2131165374;
        public static final int accessibility_custom_action_25 = 2131165375;
        public static final int accessibility_custom_action_26 = 2131165376;
        public static final int accessibility_custom_action_27 = 2131165377;
        public static final int accessibility_custom_action_28 = 2131165378;
        public static final int accessibility_custom_action_29 = 2131165379;
        public static final int accessibility_custom_action_30 = 2131165380;
        public static final int accessibility_custom_action_31 = 2131165381;
        public static final int action_container = 2131165198;
        public static final int action_divider = 2131165200;
        public static final int action_image = 2131165201;
        public static final int action_text = 2131165207;
        public static final int actions = 2131165208;
        public static final int async = 2131165216;
        public static final int blocking = 2131165220;
        public static final int chronometer = 2131165236;
        public static final int forever = 2131165268;
        public static final int icon = 2131165272;
        public static final int icon_group = 2131165273;
        public static final int info = 2131165277;
        public static final int italic = 2131165279;
        public static final int line1 = 2131165285;
        public static final int line3 = 2131165286;
        public static final int normal = 2131165296;
        public static final int notification_background = 2131165297;
        public static final int notification_main_column = 2131165298;
        public static final int notification_main_column_container = 2131165299;
        public static final int right_icon = 2131165308;
        public static final int right_side = 2131165309;
        public static final int tag_transition_group = 2131165341;
        public static final int tag_unhandled_key_event_manager = 2131165342;
        public static final int tag_unhandled_key_listeners = 2131165343;
        public static final int text = 2131165344;
        public static final int text2 = 2131165345;
        public static final int time = 2131165348;
        public static final int title = 2131165349;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131230725;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131296292;
        public static final int notification_action_tombstone = 2131296293;
        public static final int notification_template_custom_big = 2131296300;
        public static final int notification_template_icon_group = 2131296301;
        public static final int notification_template_part_chronometer = 2131296305;
        public static final int notification_template_part_time = 2131296306;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131427438;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131493104;
        public static final int TextAppearance_Compat_Notification_Info = 2131493105;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493107;
        public static final int TextAppearance_Compat_Notification_Time = 2131493110;
        public static final int TextAppearance_Compat_Notification_Title = 2131493112;
        public static final int Widget_Compat_NotificationActionContainer = 2131493222;
        public static final int Widget_Compat_NotificationActionText = 2131493223;

        private style() {
        }
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130837543};
        public static final int[] FontFamily = {2130837648, 2130837649, 2130837650, 2130837651, 2130837652, 2130837653};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130837646, 2130837654, 2130837655, 2130837656, 2130837793};
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};

        private styleable() {
        }
    }

    public static final class attr {
        public static final int alpha = 2130837543;
        public static final int font = 2130837646;
        public static final int fontProviderAuthority = 2130837648;
        public static final int fontProviderCerts = 2130837649;
        public static final int fontProviderFetchStrategy = 2130837650;
        public static final int fontProviderFetchTimeout = 2130837651;
        public static final int fontProviderPackage = 2130837652;
        public static final int fontProviderQuery = 2130837653;
        public static final int fontStyle = 2130837654;
        public static final int fontVariationSettings = 2130837655;
        public static final int fontWeight = 2130837656;
        public static final int ttcIndex = 2130837793;

        private attr() {
        }
    }
}
