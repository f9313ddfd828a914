package com.google.firebase.firebase_common;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f10011a;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f10011b;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f10011c;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f10011d;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f10011e;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f10011f;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f100120;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f100121;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f100122;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f100123;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f1001c9;
        public static final int Widget_Compat_NotificationActionText = 0x7f1001ca;

        private style() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 0x7f0f003b;
        public static final int status_bar_notification_info_overflow = 0x7f0f009a;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 0x7f0c0040;
        public static final int notification_action_tombstone = 0x7f0c0041;
        public static final int notification_media_action = 0x7f0c0042;
        public static final int notification_media_cancel_action = 0x7f0c0043;
        public static final int notification_template_big_media = 0x7f0c0044;
        public static final int notification_template_big_media_custom = 0x7f0c0045;
        public static final int notification_template_big_media_narrow = 0x7f0c0046;
        public static final int notification_template_big_media_narrow_custom = 0x7f0c0047;
        public static final int notification_template_custom_big = 0x7f0c0048;
        public static final int notification_template_icon_group = 0x7f0c0049;
        public static final int notification_template_lines_media = 0x7f0c004a;
        public static final int notification_template_media = 0x7f0c004b;
        public static final int notification_template_media_custom = 0x7f0c004c;
        public static final int notification_template_part_chronometer = 0x7f0c004d;
        public static final int notification_template_part_time = 0x7f0c004e;

        private layout() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f0a0004;
        public static final int google_play_services_version = 0x7f0a0008;
        public static final int status_bar_notification_info_maxnum = 0x7f0a000f;

        private integer() {
        }
    }

    public static final class id {
        public static final int action0 = 0x7f09000a;
        public static final int action_container = 0x7f090012;
        public static final int action_divider = 0x7f090015;
        public static final int action_image = 0x7f090016;
        public static final int action_text = 0x7f09001e;
        public static final int actions = 0x7f09001f;
        public static final int async = 0x7f090029;
        public static final int blocking = 0x7f09002f;
        public static final int cancel_action = 0x7f090044;
        public static final int chronometer = 0x7f09004a;
        public static final int end_padder = 0x7f09006f;
        public static final int forever = 0x7f090088;
        public static final int icon = 0x7f09009b;
        public static final int icon_group = 0x7f09009c;
        public static final int info = 0x7f0900a6;
        public static final int italic = 0x7f0900a8;
        public static final int line1 = 0x7f0900b4;
        public static final int line3 = 0x7f0900b5;
        public static final int media_actions = 0x7f0900bd;
        public static final int normal = 0x7f0900cc;
        public static final int notification_background = 0x7f0900cd;
        public static final int notification_main_column = 0x7f0900ce;
        public static final int notification_main_column_container = 0x7f0900cf;
        public static final int right_icon = 0x7f0900e1;
        public static final int right_side = 0x7f0900e2;
        public static final int status_bar_latest_event_content = 0x7f090112;
        public static final int text = 0x7f090120;
        public static final int text2 = 0x7f090121;
        public static final int time = 0x7f090131;
        public static final int title = 0x7f090132;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f08009a;
        public static final int notification_bg = 0x7f08009b;
        public static final int notification_bg_low = 0x7f08009c;
        public static final int notification_bg_low_normal = 0x7f08009d;
        public static final int notification_bg_low_pressed = 0x7f08009e;
        public static final int notification_bg_normal = 0x7f08009f;
        public static final int notification_bg_normal_pressed = 0x7f0800a0;
        public static final int notification_icon_background = 0x7f0800a1;
        public static final int notification_template_icon_bg = 0x7f0800a2;
        public static final int notification_template_icon_low_bg = 0x7f0800a3;
        public static final int notification_tile_bg = 0x7f0800a4;
        public static final int notify_panel_notification_icon_bg = 0x7f0800a5;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f070050;
        public static final int compat_button_inset_vertical_material = 0x7f070051;
        public static final int compat_button_padding_horizontal_material = 0x7f070052;
        public static final int compat_button_padding_vertical_material = 0x7f070053;
        public static final int compat_control_corner_material = 0x7f070054;
        public static final int notification_action_icon_size = 0x7f0700c7;
        public static final int notification_action_text_size = 0x7f0700c8;
        public static final int notification_big_circle_margin = 0x7f0700c9;
        public static final int notification_content_margin_start = 0x7f0700ca;
        public static final int notification_large_icon_height = 0x7f0700cb;
        public static final int notification_large_icon_width = 0x7f0700cc;
        public static final int notification_main_column_padding_top = 0x7f0700cd;
        public static final int notification_media_narrow_margin = 0x7f0700ce;
        public static final int notification_right_icon_size = 0x7f0700cf;
        public static final int notification_right_side_padding_top = 0x7f0700d0;
        public static final int notification_small_icon_background_padding = 0x7f0700d1;
        public static final int notification_small_icon_size_as_large = 0x7f0700d2;
        public static final int notification_subtext_size = 0x7f0700d3;
        public static final int notification_top_pad = 0x7f0700d4;
        public static final int notification_top_pad_large_text = 0x7f0700d5;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f060079;
        public static final int notification_icon_bg_color = 0x7f06007a;
        public static final int notification_material_background_media_default_color = 0x7f06007b;
        public static final int primary_text_default_material_dark = 0x7f060083;
        public static final int ripple_material_light = 0x7f060088;
        public static final int secondary_text_default_material_dark = 0x7f060089;
        public static final int secondary_text_default_material_light = 0x7f06008a;

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;

        private bool() {
        }
    }

    public static final class attr {
        public static final int font = 0x7f040114;
        public static final int fontProviderAuthority = 0x7f040116;
        public static final int fontProviderCerts = 0x7f040117;
        public static final int fontProviderFetchStrategy = 0x7f040118;
        public static final int fontProviderFetchTimeout = 0x7f040119;
        public static final int fontProviderPackage = 0x7f04011a;
        public static final int fontProviderQuery = 0x7f04011b;
        public static final int fontStyle = 0x7f04011c;
        public static final int fontWeight = 0x7f04011e;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int FontFamilyFont_android_font = 0x00000000;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static final int FontFamilyFont_font = 0x00000005;
        public static final int FontFamilyFont_fontStyle = 0x00000006;
        public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static final int FontFamilyFont_fontWeight = 0x00000008;
        public static final int FontFamilyFont_ttcIndex = 0x00000009;
        public static final int[] FontFamilyFont = {0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, R.attr.font, R.attr.fontStyle, 0x7f04011d, R.attr.fontWeight, 0x7f040251};
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;

        private styleable() {
        }
    }
}
