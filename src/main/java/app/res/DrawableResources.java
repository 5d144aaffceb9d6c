/*
 * Holds a flat table of named int constants, one per identifier, with no methods and no other
 * state, and callers read a field by name to get its number. Each field is a compile-time
 * constant, so javac copies the value into every class that reads it, and a changed number reaches
 * those classes only when they are recompiled. Values rise strictly from the first field to the
 * last, so no two fields share a number. The run has gaps, so code must not derive one identifier
 * from another by adding an offset.
 */
package app.res;

/**
 * The class declares only static fields and no instance members, so fields are read through the
 * class name; for example DrawableResources.abc_btn_check_material yields 2131230736.
 */
public final class DrawableResources {
  /**
   * From here through abc_spinner_textfield_background_material the values step by exactly one per
   * line, from 2131230733 up to 2131230795, which is 63 names across 62 steps.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230733;
  public static final int abc_action_bar_item_background_material = 2131230734;
  public static final int abc_btn_borderless_material = 2131230735;
  public static final int abc_btn_check_material = 2131230736;
  /**
   * A field with the _anim suffix sits directly after its base name and takes the next number:
   * abc_btn_check_material is 2131230736 and its _anim partner is 2131230737, and the radio pair
   * below follows the same pattern at 2131230742 and 2131230743.
   */
  public static final int abc_btn_check_material_anim = 2131230737;
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230738;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230739;
  public static final int abc_btn_colored_material = 2131230740;
  public static final int abc_btn_default_mtrl_shape = 2131230741;
  public static final int abc_btn_radio_material = 2131230742;
  public static final int abc_btn_radio_material_anim = 2131230743;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230744;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230745;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230746;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230747;
  public static final int abc_cab_background_internal_bg = 2131230748;
  public static final int abc_cab_background_top_material = 2131230749;
  public static final int abc_cab_background_top_mtrl_alpha = 2131230750;
  public static final int abc_control_background_material = 2131230751;
  public static final int abc_dialog_material_background = 2131230752;
  public static final int abc_edit_text_material = 2131230753;
  public static final int abc_ic_ab_back_material = 2131230754;
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230755;
  public static final int abc_ic_clear_material = 2131230756;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230757;
  public static final int abc_ic_go_search_api_material = 2131230758;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230759;
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230760;
  public static final int abc_ic_menu_overflow_material = 2131230761;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230762;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230763;
  public static final int abc_ic_menu_share_mtrl_alpha = 2131230764;
  public static final int abc_ic_search_api_material = 2131230765;
  public static final int abc_ic_voice_search_api_material = 2131230766;
  /**
   * Dark and light variants sit in adjacent slots with dark first, one apart, for example
   * 2131230767 and 2131230768 here, and the same holds for each holo_dark and holo_light pair
   * below.
   */
  public static final int abc_item_background_holo_dark = 2131230767;
  public static final int abc_item_background_holo_light = 2131230768;
  public static final int abc_list_divider_material = 2131230769;
  public static final int abc_list_divider_mtrl_alpha = 2131230770;
  public static final int abc_list_focused_holo = 2131230771;
  public static final int abc_list_longpressed_holo = 2131230772;
  public static final int abc_list_pressed_holo_dark = 2131230773;
  public static final int abc_list_pressed_holo_light = 2131230774;
  public static final int abc_list_selector_background_transition_holo_dark = 2131230775;
  public static final int abc_list_selector_background_transition_holo_light = 2131230776;
  public static final int abc_list_selector_disabled_holo_dark = 2131230777;
  public static final int abc_list_selector_disabled_holo_light = 2131230778;
  public static final int abc_list_selector_holo_dark = 2131230779;
  public static final int abc_list_selector_holo_light = 2131230780;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230781;
  public static final int abc_popup_background_mtrl_mult = 2131230782;
  public static final int abc_ratingbar_indicator_material = 2131230783;
  public static final int abc_ratingbar_material = 2131230784;
  public static final int abc_ratingbar_small_material = 2131230785;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230786;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230787;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230788;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230789;
  public static final int abc_scrubber_track_mtrl_alpha = 2131230790;
  public static final int abc_seekbar_thumb_material = 2131230791;
  public static final int abc_seekbar_tick_mark_material = 2131230792;
  public static final int abc_seekbar_track_material = 2131230793;
  public static final int abc_spinner_mtrl_am_alpha = 2131230794;
  public static final int abc_spinner_textfield_background_material = 2131230795;
  /**
   * The value jumps from 2131230795 to 2131230798 here, so 2131230796 and 2131230797 match no
   * field in this class, and a loop over every number from the first value to the last would meet
   * numbers with no name.
   */
  public static final int abc_switch_thumb_material = 2131230798;
  public static final int abc_switch_track_mtrl_alpha = 2131230799;
  public static final int abc_tab_indicator_material = 2131230800;
  public static final int abc_tab_indicator_mtrl_alpha = 2131230801;
  public static final int abc_text_cursor_material = 2131230802;
  /**
   * A second gap: after 2131230802 the next value is 2131230806, leaving three numbers undeclared.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 2131230806;
  public static final int abc_textfield_default_mtrl_alpha = 2131230807;
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230808;
  public static final int abc_textfield_search_default_mtrl_alpha = 2131230809;
  public static final int abc_textfield_search_material = 2131230810;
  public static final int abc_vector_test = 2131230811;
  /**
   * Another gap of three numbers, from 2131230811 to 2131230815.
   */
  public static final int avd_hide_password = 2131230815;
  public static final int avd_show_password = 2131230816;
  /**
   * From 2131230816 the list jumps to 2131230830, and the four btn_checkbox fields then run
   * consecutively to 2131230833. The radio fields resume at 2131230836 after two skipped numbers.
   */
  public static final int btn_checkbox_checked_mtrl = 2131230830;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230831;
  public static final int btn_checkbox_unchecked_mtrl = 2131230832;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230833;
  public static final int btn_radio_off_mtrl = 2131230836;
  public static final int btn_radio_off_to_on_mtrl_animation = 2131230837;
  public static final int btn_radio_on_mtrl = 2131230838;
  public static final int btn_radio_on_to_off_mtrl_animation = 2131230839;
  /**
   * This is the largest jump so far, from 2131230839 to 2131230893, and the five design_ fields
   * then run from 2131230893 to 2131230897 without gaps.
   */
  public static final int design_fab_background = 2131230893;
  public static final int design_ic_visibility = 2131230894;
  public static final int design_ic_visibility_off = 2131230895;
  public static final int design_password_eye = 2131230896;
  public static final int design_snackbar_background = 2131230897;
  /**
   * The ic_ fields are spread thinly. The first is 2131230930 and the next is 2131230979, 49
   * numbers later. Short consecutive runs follow at 2131230986 to 2131230988 and at 2131230992 to
   * 2131230995.
   */
  public static final int ic_clock_black_24dp = 2131230930;
  public static final int ic_keyboard_black_24dp = 2131230979;
  public static final int ic_m3_chip_check = 2131230986;
  public static final int ic_m3_chip_checked_circle = 2131230987;
  public static final int ic_m3_chip_close = 2131230988;
  public static final int ic_mtrl_checked_circle = 2131230992;
  public static final int ic_mtrl_chip_checked_black = 2131230993;
  public static final int ic_mtrl_chip_checked_circle = 2131230994;
  public static final int ic_mtrl_chip_close_circle = 2131230995;
  /**
   * The m3_ and material_ fields form one unbroken run of 18 values, 2131231053 through
   * 2131231070, even though their name prefixes differ.
   */
  public static final int m3_appbar_background = 2131231053;
  public static final int m3_popupmenu_background_overlay = 2131231054;
  public static final int m3_radiobutton_ripple = 2131231055;
  public static final int m3_selection_control_ripple = 2131231056;
  public static final int m3_tabs_background = 2131231057;
  public static final int m3_tabs_line_indicator = 2131231058;
  public static final int m3_tabs_rounded_line_indicator = 2131231059;
  public static final int m3_tabs_transparent_background = 2131231060;
  public static final int material_cursor_drawable = 2131231061;
  public static final int material_ic_calendar_black_24dp = 2131231062;
  public static final int material_ic_clear_black_24dp = 2131231063;
  public static final int material_ic_edit_black_24dp = 2131231064;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231065;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231066;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231067;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231068;
  public static final int material_ic_menu_arrow_down_black_24dp = 2131231069;
  public static final int material_ic_menu_arrow_up_black_24dp = 2131231070;
  /**
   * The mtrl_ fields run from 2131231080 to 2131231089 in one block of ten, and
   * navigation_empty_icon follows at 2131231091 after a single skipped value.
   */
  public static final int mtrl_dialog_background = 2131231080;
  public static final int mtrl_dropdown_arrow = 2131231081;
  public static final int mtrl_ic_arrow_drop_down = 2131231082;
  public static final int mtrl_ic_arrow_drop_up = 2131231083;
  public static final int mtrl_ic_cancel = 2131231084;
  public static final int mtrl_ic_error = 2131231085;
  public static final int mtrl_navigation_bar_item_background = 2131231086;
  public static final int mtrl_popupmenu_background = 2131231087;
  public static final int mtrl_popupmenu_background_overlay = 2131231088;
  public static final int mtrl_tabs_default_indicator = 2131231089;
  public static final int navigation_empty_icon = 2131231091;
  /**
   * The notification fields run from 2131231093 to 2131231100, skip 2131231101, then continue from
   * 2131231102 to 2131231105 with notify_panel_notification_icon_bg.
   */
  public static final int notification_action_background = 2131231093;
  public static final int notification_bg = 2131231094;
  public static final int notification_bg_low = 2131231095;
  public static final int notification_bg_low_normal = 2131231096;
  public static final int notification_bg_low_pressed = 2131231097;
  public static final int notification_bg_normal = 2131231098;
  public static final int notification_bg_normal_pressed = 2131231099;
  public static final int notification_icon_background = 2131231100;
  public static final int notification_template_icon_bg = 2131231102;
  public static final int notification_template_icon_low_bg = 2131231103;
  public static final int notification_tile_bg = 2131231104;
  public static final int notify_panel_notification_icon_bg = 2131231105;
  /**
   * The last three fields are spread out at 2131231140, 2131231144 and 2131231145, so
   * tooltip_frame_light holds the largest value in the class, 412 above the first field.
   */
  public static final int test_custom_background = 2131231140;
  public static final int tooltip_frame_dark = 2131231144;
  public static final int tooltip_frame_light = 2131231145;
}
