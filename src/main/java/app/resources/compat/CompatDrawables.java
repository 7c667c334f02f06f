/*
 * Holds named int ids for drawables as static final fields of a final class with no methods, so a
 * reference such as CompatDrawables.collapse yields the value directly. Fields are declared in
 * name order and every value is larger than the one before it, so no two names in the class share
 * an id. Most fields are constant expressions that javac copies into each class that uses them.
 * image_placeholder is instead set in the static block, so its value is read from this class once
 * the class is initialized. The abc_, notification_ and tooltip_ entries it shares with
 * MaterialDrawables carry the same values there.
 */
package app.resources.compat;

/**
 * Drawable resource ids.
 */
@SuppressWarnings("unused")
public final class CompatDrawables {

    /**
     * This is the smallest id in the class, and each following line is larger. That rising order
     * is what keeps the ids unique here. The value matches the same name in MaterialDrawables.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
    public static final int abc_action_bar_item_background_material = 2131165191;
    public static final int abc_btn_borderless_material = 2131165192;
    public static final int abc_btn_check_material = 2131165193;
    /**
     * This is one of two ids, with abc_btn_radio_material_anim, that MaterialDrawables does not
     * declare. Its value 2131165194 is skipped there, so that class runs from 2131165193 straight
     * to 2131165195.
     */
    public static final int abc_btn_check_material_anim = 2131165194;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
    public static final int abc_btn_colored_material = 2131165197;
    public static final int abc_btn_default_mtrl_shape = 2131165198;
    public static final int abc_btn_radio_material = 2131165199;
    /**
     * This is the second id absent from MaterialDrawables: there, abc_btn_radio_material at
     * 2131165199 is followed directly by 2131165201.
     */
    public static final int abc_btn_radio_material_anim = 2131165200;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
    public static final int abc_cab_background_internal_bg = 2131165205;
    public static final int abc_cab_background_top_material = 2131165206;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165207;
    public static final int abc_control_background_material = 2131165208;
    public static final int abc_dialog_material_background = 2131165209;
    public static final int abc_edit_text_material = 2131165210;
    public static final int abc_ic_ab_back_material = 2131165211;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
    public static final int abc_ic_clear_material = 2131165213;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;
    public static final int abc_ic_go_search_api_material = 2131165215;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;
    public static final int abc_ic_menu_overflow_material = 2131165218;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;
    public static final int abc_ic_search_api_material = 2131165222;
    public static final int abc_ic_star_black_16dp = 2131165223;
    public static final int abc_ic_star_black_36dp = 2131165224;
    public static final int abc_ic_star_black_48dp = 2131165225;
    public static final int abc_ic_star_half_black_16dp = 2131165226;
    public static final int abc_ic_star_half_black_36dp = 2131165227;
    public static final int abc_ic_star_half_black_48dp = 2131165228;
    public static final int abc_ic_voice_search_api_material = 2131165229;
    public static final int abc_item_background_holo_dark = 2131165230;
    public static final int abc_item_background_holo_light = 2131165231;
    public static final int abc_list_divider_material = 2131165232;
    public static final int abc_list_divider_mtrl_alpha = 2131165233;
    public static final int abc_list_focused_holo = 2131165234;
    public static final int abc_list_longpressed_holo = 2131165235;
    public static final int abc_list_pressed_holo_dark = 2131165236;
    public static final int abc_list_pressed_holo_light = 2131165237;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165238;
    public static final int abc_list_selector_background_transition_holo_light = 2131165239;
    public static final int abc_list_selector_disabled_holo_dark = 2131165240;
    public static final int abc_list_selector_disabled_holo_light = 2131165241;
    public static final int abc_list_selector_holo_dark = 2131165242;
    public static final int abc_list_selector_holo_light = 2131165243;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165244;
    public static final int abc_popup_background_mtrl_mult = 2131165245;
    public static final int abc_ratingbar_indicator_material = 2131165246;
    public static final int abc_ratingbar_material = 2131165247;
    public static final int abc_ratingbar_small_material = 2131165248;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165252;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165253;
    public static final int abc_seekbar_thumb_material = 2131165254;
    public static final int abc_seekbar_tick_mark_material = 2131165255;
    public static final int abc_seekbar_track_material = 2131165256;
    public static final int abc_spinner_mtrl_am_alpha = 2131165257;
    public static final int abc_spinner_textfield_background_material = 2131165258;
    public static final int abc_switch_thumb_material = 2131165259;
    public static final int abc_switch_track_mtrl_alpha = 2131165260;
    public static final int abc_tab_indicator_material = 2131165261;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165262;
    public static final int abc_text_cursor_material = 2131165263;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165264;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165265;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165266;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165267;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165268;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165269;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165270;
    public static final int abc_textfield_default_mtrl_alpha = 2131165271;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165272;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165273;
    public static final int abc_textfield_search_material = 2131165274;
    /**
     * This is the last of the abc_ run. The values up to here rise by exactly one per line from
     * 2131165190, so the run holds 86 ids with no gaps.
     */
    public static final int abc_vector_test = 2131165275;
    /**
     * Values jump here from 2131165275 to 2131165288, so the 12 ids between them have no name in
     * this class. MaterialDrawables names two of them, avd_hide_password and avd_show_password.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165288;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165289;
    public static final int btn_checkbox_unchecked_mtrl = 2131165290;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165291;
    public static final int btn_clear = 2131165292;
    public static final int btn_radio_off_mtrl = 2131165293;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165294;
    public static final int btn_radio_on_mtrl = 2131165295;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165296;
    /**
     * Values skip 2131165297 and 2131165298 just before this line. After it they skip 2131165300
     * through 2131165322, which is 23 values, before the next entry.
     */
    public static final int collapse = 2131165299;
    /**
     * The common_ entries run from 2131165323 to 2131165341 without a gap, which makes 19
     * consecutive ids.
     */
    public static final int common_full_open_on_phone = 2131165323;
    public static final int common_google_signin_btn_icon_dark = 2131165324;
    public static final int common_google_signin_btn_icon_dark_focused = 2131165325;
    public static final int common_google_signin_btn_icon_dark_normal = 2131165326;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131165327;
    public static final int common_google_signin_btn_icon_disabled = 2131165328;
    public static final int common_google_signin_btn_icon_light = 2131165329;
    public static final int common_google_signin_btn_icon_light_focused = 2131165330;
    public static final int common_google_signin_btn_icon_light_normal = 2131165331;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131165332;
    public static final int common_google_signin_btn_text_dark = 2131165333;
    public static final int common_google_signin_btn_text_dark_focused = 2131165334;
    public static final int common_google_signin_btn_text_dark_normal = 2131165335;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131165336;
    public static final int common_google_signin_btn_text_disabled = 2131165337;
    public static final int common_google_signin_btn_text_light = 2131165338;
    public static final int common_google_signin_btn_text_light_focused = 2131165339;
    public static final int common_google_signin_btn_text_light_normal = 2131165340;
    public static final int common_google_signin_btn_text_light_normal_background = 2131165341;
    /**
     * Values resume at 2131165351 after a gap of nine. Of those nine, 2131165344 through
     * 2131165349 are named by design_ fields in MaterialDrawables.
     */
    public static final int googleg_disabled_color_18 = 2131165351;
    public static final int googleg_standard_color_18 = 2131165352;
    /**
     * This field is left blank here and set in the static block below. Java requires exactly one
     * assignment there, or the class does not compile. Because it is not a constant expression, it
     * cannot serve as a switch case label or an annotation value.
     */
    public static final int image_placeholder;
    /**
     * The notification_ block skips 2131165384 between notification_bg_normal_pressed and
     * notification_icon_background. The same names, values and gap appear in MaterialDrawables.
     */
    public static final int notification_action_background = 2131165377;
    public static final int notification_bg = 2131165378;
    public static final int notification_bg_low = 2131165379;
    public static final int notification_bg_low_normal = 2131165380;
    public static final int notification_bg_low_pressed = 2131165381;
    public static final int notification_bg_normal = 2131165382;
    public static final int notification_bg_normal_pressed = 2131165383;
    public static final int notification_icon_background = 2131165385;
    public static final int notification_template_icon_bg = 2131165386;
    public static final int notification_template_icon_low_bg = 2131165387;
    public static final int notification_tile_bg = 2131165388;
    public static final int notify_panel_notification_icon_bg = 2131165389;
    /**
     * rounded_layout at 2131165391 appears only in this class. MaterialDrawables goes from
     * notify_panel_notification_icon_bg straight to tooltip_frame_dark past this value.
     */
    public static final int rounded_layout = 2131165391;
    public static final int tooltip_frame_dark = 2131165392;
    /**
     * This is the largest id and the last field in the class, and it has the same value in
     * MaterialDrawables.
     */
    public static final int tooltip_frame_light = 2131165393;

    static {
        // The value 2131165364 falls between googleg_standard_color_18 at 2131165352 and
        // notification_action_background at 2131165377, so the rising order still holds. Changing
        // it here changes what other classes read without recompiling them, unlike the inlined
        // constants above.
        image_placeholder = 2131165364;
    }

}
