/*
 * Maps string names to int identifiers that other code reads by name. Fields set inline are
 * compile-time constants, and the others are blank finals filled in by the static block. In
 * declaration order the values rise.
 */
package com.app.appcompat.resources;

public final class StringRes {
    public static final int abc_action_bar_home_description = 2131689476;
    /**
     * This blank final receives 2131689477 from the static block, between its inline neighbours at
     * 2131689476 and 2131689478.
     */
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131689478;
    public static final int abc_action_mode_done = 2131689479;
    public static final int abc_activity_chooser_view_see_all = 2131689480;
    public static final int abc_activitychooserview_choose_application = 2131689481;
    public static final int abc_capital_off = 2131689482;
    public static final int abc_capital_on = 2131689483;
    /**
     * Starts a run of ten blank finals valued 2131689484 through 2131689493, all assigned in the
     * static block and one apart.
     */
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131689494;
    public static final int abc_searchview_description_clear = 2131689495;
    public static final int abc_searchview_description_query = 2131689496;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131689498;
    public static final int abc_searchview_description_voice = 2131689499;
    public static final int abc_shareactionprovider_share_with = 2131689500;
    public static final int abc_shareactionprovider_share_with_application = 2131689501;
    public static final int abc_toolbar_collapse_description = 2131689502;
    /**
     * The last two entries leave the run: search_menu_title at 2131689941, then 2131690099 for the
     * next entry.
     */
    public static final int search_menu_title = 2131689941;
    public static final int status_bar_notification_info_overflow = 2131690099;

    static {
        abc_action_bar_up_description = 2131689477;
        abc_menu_alt_shortcut_label = 2131689484;
        abc_menu_ctrl_shortcut_label = 2131689485;
        abc_menu_delete_shortcut_label = 2131689486;
        abc_menu_enter_shortcut_label = 2131689487;
        abc_menu_function_shortcut_label = 2131689488;
        abc_menu_meta_shortcut_label = 2131689489;
        abc_menu_shift_shortcut_label = 2131689490;
        abc_menu_space_shortcut_label = 2131689491;
        abc_menu_sym_shortcut_label = 2131689492;
        abc_prepend_shortcut_label = 2131689493;
        // The only static-block value after the shortcut-label run is 2131689497. It sits between
        // abc_searchview_description_query at 2131689496 and abc_searchview_description_submit at
        // 2131689498.
        abc_searchview_description_search = 2131689497;
    }
}
