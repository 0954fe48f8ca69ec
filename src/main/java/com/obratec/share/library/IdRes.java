/*
 * Holds named int identifiers as public static final fields, one constant per name. Each field is
 * a compile-time constant, so javac copies its value into every class that reads it. A changed
 * value therefore reaches those classes only when they are recompiled. The values rise strictly
 * from the first field to the last, so no two fields share a value and each one can serve as a
 * switch case label. The whole range lies below every value in StringRes, so an id from this table
 * never equals one from that table.
 */
package com.obratec.share.library;

/**
 * Auto generated code. do not modify!
 */
public final class IdRes {

    /**
     * Smallest value in the class. This field and the next nineteen, through add, run one apart
     * with no gap, from 2131296320 to 2131296339.
     */
    public static final int action_bar = 2131296320;

    public static final int action_bar_activity_content = 2131296321;

    public static final int action_bar_container = 2131296322;

    public static final int action_bar_root = 2131296323;

    public static final int action_bar_spinner = 2131296324;

    public static final int action_bar_subtitle = 2131296325;

    public static final int action_bar_title = 2131296326;

    public static final int action_container = 2131296327;

    public static final int action_context_bar = 2131296328;

    public static final int action_divider = 2131296329;

    public static final int action_image = 2131296330;

    public static final int action_menu_divider = 2131296331;

    public static final int action_menu_presenter = 2131296332;

    public static final int action_mode_bar = 2131296333;

    public static final int action_mode_bar_stub = 2131296334;

    public static final int action_mode_close_button = 2131296335;

    public static final int action_text = 2131296336;

    public static final int actions = 2131296337;

    public static final int activity_chooser_view_content = 2131296338;

    public static final int add = 2131296339;

    /**
     * Skips 2131296340, which is the first gap in the sequence. From here on, neighbouring fields
     * can be several numbers apart, so no id may be computed from another by adding an offset.
     */
    public static final int alertTitle = 2131296341;

    public static final int async = 2131296348;

    public static final int blocking = 2131296358;

    public static final int bottom = 2131296359;

    public static final int buttonPanel = 2131296371;

    public static final int checkbox = 2131296386;

    public static final int chronometer = 2131296393;

    public static final int content = 2131296405;

    public static final int contentPanel = 2131296406;

    public static final int custom = 2131296415;

    public static final int customPanel = 2131296416;

    public static final int decor_content_parent = 2131296423;

    public static final int default_activity_button = 2131296424;

    public static final int edit_query = 2131296450;

    public static final int end = 2131296452;

    public static final int expand_activities_button = 2131296460;

    public static final int expanded_menu = 2131296461;

    public static final int forever = 2131296487;

    public static final int group_divider = 2131296496;

    public static final int home = 2131296501;

    public static final int icon = 2131296505;

    public static final int icon_group = 2131296506;

    public static final int image = 2131296510;

    public static final int info = 2131296521;

    public static final int italic = 2131296524;

    public static final int left = 2131296547;

    public static final int line1 = 2131296549;

    /**
     * One above line1. No field in this class is named line2.
     */
    public static final int line3 = 2131296550;

    public static final int listMode = 2131296553;

    public static final int list_item = 2131296554;

    public static final int message = 2131296589;

    public static final int multiply = 2131296624;

    public static final int none = 2131296631;

    public static final int normal = 2131296632;

    public static final int notification_background = 2131296633;

    public static final int notification_main_column = 2131296634;

    public static final int notification_main_column_container = 2131296635;

    public static final int parentPanel = 2131296652;

    public static final int progress_circular = 2131296688;

    public static final int progress_horizontal = 2131296689;

    public static final int radio = 2131296692;

    public static final int right = 2131296697;

    public static final int right_icon = 2131296699;

    public static final int right_side = 2131296700;

    public static final int screen = 2131296716;

    public static final int scrollIndicatorDown = 2131296718;

    public static final int scrollIndicatorUp = 2131296719;

    public static final int scrollView = 2131296720;

    /**
     * Starts a run of ten fields, from search_badge to search_voice_btn, whose values go one apart
     * from 2131296722 to 2131296731.
     */
    public static final int search_badge = 2131296722;

    public static final int search_bar = 2131296723;

    public static final int search_button = 2131296724;

    public static final int search_close_btn = 2131296725;

    public static final int search_edit_frame = 2131296726;

    public static final int search_go_btn = 2131296727;

    public static final int search_mag_icon = 2131296728;

    public static final int search_plate = 2131296729;

    public static final int search_src_text = 2131296730;

    public static final int search_voice_btn = 2131296731;

    public static final int select_dialog_listview = 2131296735;

    public static final int share_grid = 2131296738;

    public static final int shortcut = 2131296739;

    public static final int spacer = 2131296751;

    public static final int split_action_bar = 2131296755;

    /**
     * src_atop, src_in and src_over take three consecutive values, 2131296759 to 2131296761.
     */
    public static final int src_atop = 2131296759;

    public static final int src_in = 2131296760;

    public static final int src_over = 2131296761;

    public static final int start = 2131296763;

    public static final int submenuarrow = 2131296779;

    public static final int submit_area = 2131296780;

    public static final int tabMode = 2131296782;

    public static final int tag_transition_group = 2131296788;

    public static final int tag_unhandled_key_event_manager = 2131296789;

    public static final int tag_unhandled_key_listeners = 2131296790;

    public static final int text = 2131296795;

    /**
     * One above text, while textSpacerNoButtons after it skips a value.
     */
    public static final int text2 = 2131296796;

    public static final int textSpacerNoButtons = 2131296798;

    public static final int textSpacerNoTitle = 2131296799;

    public static final int time = 2131296818;

    public static final int title = 2131296820;

    public static final int titleDividerNoCustom = 2131296821;

    public static final int title_sep = 2131296823;

    public static final int title_template = 2131296824;

    public static final int top = 2131296828;

    public static final int topPanel = 2131296829;

    public static final int uniform = 2131296858;

    public static final int up = 2131296860;

    /**
     * Largest value in the class, so every field here lies between 2131296320 and 2131296879.
     */
    public static final int wrap_content = 2131296879;
}
