/*
 * Holds a flat table of named int constants that other code reads by field name; the class has no
 * methods and no behaviour of its own. Fields are declared in ASCII order of their names, and
 * their values strictly increase in that same order, with gaps between some neighbours. All but
 * two fields are compile-time constants, so the compiler copies their values into any class that
 * reads them. buttonIcon and buttonText are instead set in the static initializer and are read
 * from this class at run time.
 */
package app.ids;

/**
 * Declared final with only static fields, so an instance made through the implicit public
 * constructor carries no state; callers use the fields directly.
 */
public final class IdRes {
    /**
     * Each literal-initialized field is a constant variable under the Java language rules. A
     * changed value therefore reaches another class only after that class is recompiled, because
     * its compiled code holds its own copy of the number.
     */
    public static final int accessibility_action_clickable_span = 2131361807;
    /**
     * The accessibility_custom_action_ names with suffixes 0 to 31 hold the 32 consecutive values
     * 2131361808 to 2131361839, but those values are handed out in name order, not suffix order.
     */
    public static final int accessibility_custom_action_0 = 2131361808;
    public static final int accessibility_custom_action_1 = 2131361809;
    /**
     * Because suffix 10 sorts right after suffix 1, it gets 2131361810, one past suffix 1 at
     * 2131361809. So adding n to the value for suffix 0 never gives the value for suffix n for any
     * n from 2 to 31.
     */
    public static final int accessibility_custom_action_10 = 2131361810;
    public static final int accessibility_custom_action_11 = 2131361811;
    public static final int accessibility_custom_action_12 = 2131361812;
    public static final int accessibility_custom_action_13 = 2131361813;
    public static final int accessibility_custom_action_14 = 2131361814;
    public static final int accessibility_custom_action_15 = 2131361815;
    public static final int accessibility_custom_action_16 = 2131361816;
    public static final int accessibility_custom_action_17 = 2131361817;
    public static final int accessibility_custom_action_18 = 2131361818;
    public static final int accessibility_custom_action_19 = 2131361819;
    /**
     * Suffix 2 sorts after suffix 19 by the same string ordering, so it sits at 2131361820, twelve
     * past suffix 0.
     */
    public static final int accessibility_custom_action_2 = 2131361820;
    public static final int accessibility_custom_action_20 = 2131361821;
    public static final int accessibility_custom_action_21 = 2131361822;
    public static final int accessibility_custom_action_22 = 2131361823;
    public static final int accessibility_custom_action_23 = 2131361824;
    public static final int accessibility_custom_action_24 = 2131361825;
    public static final int accessibility_custom_action_25 = 2131361826;
    public static final int accessibility_custom_action_26 = 2131361827;
    public static final int accessibility_custom_action_27 = 2131361828;
    public static final int accessibility_custom_action_28 = 2131361829;
    public static final int accessibility_custom_action_29 = 2131361830;
    public static final int accessibility_custom_action_3 = 2131361831;
    public static final int accessibility_custom_action_30 = 2131361832;
    public static final int accessibility_custom_action_31 = 2131361833;
    public static final int accessibility_custom_action_4 = 2131361834;
    public static final int accessibility_custom_action_5 = 2131361835;
    public static final int accessibility_custom_action_6 = 2131361836;
    public static final int accessibility_custom_action_7 = 2131361837;
    public static final int accessibility_custom_action_8 = 2131361838;
    /**
     * Suffix 9 sorts last in its group and takes the group's top value, 2131361839.
     */
    public static final int accessibility_custom_action_9 = 2131361839;
    /**
     * This value, 2131361844, is five past the previous one, so the table is not one contiguous
     * run; each constant must be found by its name, not by offset from a neighbour.
     */
    public static final int action_bar = 2131361844;
    public static final int action_bar_activity_content = 2131361845;
    public static final int action_bar_container = 2131361846;
    public static final int action_bar_root = 2131361847;
    public static final int action_bar_spinner = 2131361848;
    public static final int action_bar_subtitle = 2131361849;
    public static final int action_bar_title = 2131361850;
    public static final int action_container = 2131361851;
    public static final int action_context_bar = 2131361852;
    public static final int action_divider = 2131361853;
    public static final int action_image = 2131361854;
    public static final int action_menu_divider = 2131361855;
    public static final int action_menu_presenter = 2131361856;
    public static final int action_mode_bar = 2131361857;
    public static final int action_mode_bar_stub = 2131361858;
    public static final int action_mode_close_button = 2131361859;
    public static final int action_text = 2131361860;
    public static final int actions = 2131361861;
    public static final int activity_chooser_view_content = 2131361862;
    public static final int add = 2131361863;
    public static final int alertTitle = 2131361867;
    public static final int async = 2131361882;
    public static final int blocking = 2131361902;
    public static final int bottom = 2131361903;
    /**
     * Declared without an initializer, this blank final is set once in the static block below, so
     * it is not a constant variable. Reading it from another class triggers initialization of this
     * class, and it cannot serve as a switch case label.
     */
    public static final int buttonIcon;
    public static final int buttonPanel = 2131361922;
    /**
     * Like buttonIcon, a blank final assigned in the static block; in value order it sits between
     * buttonPanel at 2131361922 and checkbox at 2131361959.
     */
    public static final int buttonText;
    public static final int checkbox = 2131361959;
    public static final int checked = 2131361960;
    public static final int chronometer = 2131361972;
    public static final int content = 2131361997;
    public static final int contentPanel = 2131361999;
    public static final int custom = 2131362007;
    public static final int customPanel = 2131362008;
    public static final int decor_content_parent = 2131362014;
    public static final int default_activity_button = 2131362015;
    public static final int dialog_button = 2131362024;
    public static final int edit_query = 2131362049;
    public static final int end = 2131362053;
    public static final int expand_activities_button = 2131362062;
    public static final int expanded_menu = 2131362063;
    public static final int forever = 2131362078;
    public static final int fragment_container_view_tag = 2131362080;
    public static final int gone = 2131362086;
    public static final int group_divider = 2131362091;
    public static final int home = 2131362100;
    public static final int icon = 2131362107;
    public static final int icon_group = 2131362110;
    public static final int image = 2131362116;
    public static final int info = 2131362122;
    public static final int invisible = 2131362129;
    public static final int italic = 2131362131;
    public static final int left = 2131362161;
    public static final int line1 = 2131362167;
    public static final int line3 = 2131362168;
    /**
     * Underscore sorts after capital letters in ASCII, so listMode comes before list_item and
     * takes the lower value.
     */
    public static final int listMode = 2131362171;
    public static final int list_item = 2131362172;
    public static final int message = 2131362219;
    public static final int multiply = 2131362254;
    public static final int none = 2131362273;
    public static final int normal = 2131362274;
    public static final int notification_background = 2131362279;
    public static final int notification_main_column = 2131362287;
    public static final int notification_main_column_container = 2131362288;
    public static final int off = 2131362298;
    public static final int on = 2131362299;
    public static final int packed = 2131362306;
    public static final int parent = 2131362311;
    public static final int parentPanel = 2131362312;
    public static final int percent = 2131362325;
    public static final int progress_circular = 2131362336;
    public static final int progress_horizontal = 2131362337;
    public static final int radio = 2131362341;
    public static final int right = 2131362361;
    public static final int right_icon = 2131362363;
    public static final int right_side = 2131362364;
    public static final int screen = 2131362378;
    public static final int scrollIndicatorDown = 2131362380;
    public static final int scrollIndicatorUp = 2131362381;
    public static final int scrollView = 2131362382;
    /**
     * The ten search_ names from search_badge to search_voice_btn take the consecutive values
     * 2131362385 to 2131362394.
     */
    public static final int search_badge = 2131362385;
    public static final int search_bar = 2131362386;
    public static final int search_button = 2131362387;
    public static final int search_close_btn = 2131362388;
    public static final int search_edit_frame = 2131362389;
    public static final int search_go_btn = 2131362390;
    public static final int search_mag_icon = 2131362391;
    public static final int search_plate = 2131362392;
    public static final int search_src_text = 2131362393;
    public static final int search_voice_btn = 2131362394;
    public static final int select_dialog_listview = 2131362400;
    public static final int shortcut = 2131362411;
    public static final int spacer = 2131362436;
    public static final int special_effects_controller_view_tag = 2131362438;
    public static final int split_action_bar = 2131362440;
    public static final int spread = 2131362441;
    public static final int spread_inside = 2131362442;
    public static final int src_atop = 2131362445;
    public static final int src_in = 2131362446;
    public static final int src_over = 2131362447;
    public static final int start = 2131362449;
    public static final int submenuarrow = 2131362467;
    public static final int submit_area = 2131362468;
    public static final int tabMode = 2131362475;
    /**
     * The thirteen tag_ names run in name order over the consecutive values 2131362476 to
     * 2131362488.
     */
    public static final int tag_accessibility_actions = 2131362476;
    public static final int tag_accessibility_clickable_spans = 2131362477;
    public static final int tag_accessibility_heading = 2131362478;
    public static final int tag_accessibility_pane_title = 2131362479;
    public static final int tag_on_apply_window_listener = 2131362480;
    public static final int tag_on_receive_content_listener = 2131362481;
    public static final int tag_on_receive_content_mime_types = 2131362482;
    public static final int tag_screen_reader_focusable = 2131362483;
    public static final int tag_state_description = 2131362484;
    public static final int tag_transition_group = 2131362485;
    public static final int tag_unhandled_key_event_manager = 2131362486;
    public static final int tag_unhandled_key_listeners = 2131362487;
    public static final int tag_window_insets_animation_callback = 2131362488;
    /**
     * text2 precedes textSpacerNoButtons because the digit 2 sorts before capital S, and the
     * values follow that order.
     */
    public static final int text = 2131362495;
    public static final int text2 = 2131362496;
    public static final int textSpacerNoButtons = 2131362498;
    public static final int textSpacerNoTitle = 2131362499;
    public static final int time = 2131362513;
    public static final int title = 2131362515;
    public static final int titleDividerNoCustom = 2131362516;
    public static final int title_template = 2131362518;
    public static final int top = 2131362520;
    public static final int topPanel = 2131362521;
    public static final int unchecked = 2131362557;
    public static final int uniform = 2131362558;
    public static final int up = 2131362563;
    public static final int view_tree_lifecycle_owner = 2131362572;
    public static final int view_tree_saved_state_registry_owner = 2131362573;
    public static final int view_tree_view_model_store_owner = 2131362574;
    public static final int visible_removing_fragment_view_tag = 2131362577;
    public static final int wrap = 2131362583;
    /**
     * Highest value in the table, 2131362584; wrap_content follows wrap because a longer name with
     * the same prefix sorts later.
     */
    public static final int wrap_content = 2131362584;

    static {
        // Runs once when the class is initialized, before any code can read the field. buttonIcon
        // gets 2131361921, one below buttonPanel.
        buttonIcon = 2131361921;
        // buttonText gets 2131361923, one above buttonPanel, so the three button names still hold
        // consecutive values in name order.
        buttonText = 2131361923;
    }
}
