/*
 * Holds named int identifiers for text entries as public static final compile-time constants.
 * javac inlines these values into the classes that read them, so a changed value reaches those
 * classes only when they are recompiled. The values rise strictly in declaration order, so all of
 * them are distinct. Every one of them is above every value in IdRes.
 */
package com.obratec.share.library;

/**
 * Auto generated code. do not modify!
 */
public final class StringRes {

    /**
     * abc_action_bar_home_description through abc_toolbar_collapse_description take 27 consecutive
     * values, from 2131820544 to 2131820570.
     */
    public static final int abc_action_bar_home_description = 2131820544;

    public static final int abc_action_bar_up_description = 2131820545;

    public static final int abc_action_menu_overflow_description = 2131820546;

    public static final int abc_action_mode_done = 2131820547;

    public static final int abc_activity_chooser_view_see_all = 2131820548;

    public static final int abc_activitychooserview_choose_application = 2131820549;

    public static final int abc_capital_off = 2131820550;

    public static final int abc_capital_on = 2131820551;

    public static final int abc_menu_alt_shortcut_label = 2131820552;

    public static final int abc_menu_ctrl_shortcut_label = 2131820553;

    public static final int abc_menu_delete_shortcut_label = 2131820554;

    public static final int abc_menu_enter_shortcut_label = 2131820555;

    public static final int abc_menu_function_shortcut_label = 2131820556;

    public static final int abc_menu_meta_shortcut_label = 2131820557;

    public static final int abc_menu_shift_shortcut_label = 2131820558;

    public static final int abc_menu_space_shortcut_label = 2131820559;

    public static final int abc_menu_sym_shortcut_label = 2131820560;

    public static final int abc_prepend_shortcut_label = 2131820561;

    public static final int abc_search_hint = 2131820562;

    public static final int abc_searchview_description_clear = 2131820563;

    public static final int abc_searchview_description_query = 2131820564;

    public static final int abc_searchview_description_search = 2131820565;

    public static final int abc_searchview_description_submit = 2131820566;

    public static final int abc_searchview_description_voice = 2131820567;

    public static final int abc_shareactionprovider_share_with = 2131820568;

    public static final int abc_shareactionprovider_share_with_application = 2131820569;

    public static final int abc_toolbar_collapse_description = 2131820570;

    /**
     * Jumps from 2131820570 to 2131820593, skipping 22 values, so ids here cannot be derived from
     * one another by offset.
     */
    public static final int app_name = 2131820593;

    public static final int search_menu_title = 2131820774;

    /**
     * share_cancel through share_weibosdk_auth_success are nineteen fields one apart, from
     * 2131820775 to 2131820793, directly after search_menu_title's 2131820774.
     */
    public static final int share_cancel = 2131820775;

    public static final int share_channel_more = 2131820776;

    public static final int share_channel_none = 2131820777;

    public static final int share_channel_qq = 2131820778;

    public static final int share_channel_qzone = 2131820779;

    public static final int share_channel_weibo = 2131820780;

    public static final int share_channel_weixin_circle = 2131820781;

    public static final int share_channel_weixin_friend = 2131820782;

    public static final int share_empty_tip = 2131820783;

    public static final int share_failed = 2131820784;

    public static final int share_no_weibo_client = 2131820785;

    public static final int share_no_weixin_client = 2131820786;

    public static final int share_save_bitmap_failed = 2131820787;

    public static final int share_save_bitmap_no_sdcard = 2131820788;

    public static final int share_success = 2131820789;

    public static final int share_to = 2131820790;

    public static final int share_weibosdk_auth_canceled = 2131820791;

    public static final int share_weibosdk_auth_failed = 2131820792;

    public static final int share_weibosdk_auth_success = 2131820793;

    /**
     * Skips 2131820794 and is the largest value in the class.
     */
    public static final int status_bar_notification_info_overflow = 2131820795;
}
