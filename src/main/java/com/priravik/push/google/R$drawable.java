/*
 * Holds a fixed table of named int constants, one per drawable resource, for other code to pass
 * wherever an Android drawable resource id is expected. There is no behavior, no mutable state and
 * no required call order: each field is a compile-time constant set from a literal, and the class
 * cannot be instantiated. Every value shares the upper half 0x7f08, and the values rise in step
 * with the alphabetical order of the field names. They have gaps, though, so a field's value
 * cannot be worked out from its neighbours and must always be read through its name. Nothing here
 * maps a number back to a name.
 */
package com.priravik.push.google;

/**
 * Declared final with only a private constructor, so it serves purely as a namespace for static
 * constants, with no instances and no subclasses. Every field is a constant variable under Java's
 * rules, so code that reads one gets the literal copied in when that code is compiled. Changing a
 * number here without recompiling its readers leaves them holding the old value.
 */
public final class R$drawable {
  /**
   * Lowest value in the table. The next field is exactly one higher, at 0x7f080047, and that step
   * of one holds through the whole abc_ run but not across the class.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080046;

  public static final int abc_action_bar_item_background_material = 0x7f080047;

  public static final int abc_btn_borderless_material = 0x7f080048;

  public static final int abc_btn_check_material = 0x7f080049;

  public static final int abc_btn_check_material_anim = 0x7f08004a;

  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08004b;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08004c;

  public static final int abc_btn_colored_material = 0x7f08004d;

  public static final int abc_btn_default_mtrl_shape = 0x7f08004e;

  public static final int abc_btn_radio_material = 0x7f08004f;

  public static final int abc_btn_radio_material_anim = 0x7f080050;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080051;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080052;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080053;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080054;

  public static final int abc_cab_background_internal_bg = 0x7f080055;

  public static final int abc_cab_background_top_material = 0x7f080056;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f080057;

  public static final int abc_control_background_material = 0x7f080058;

  public static final int abc_dialog_material_background = 0x7f080059;

  public static final int abc_edit_text_material = 0x7f08005a;

  public static final int abc_ic_ab_back_material = 0x7f08005b;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08005c;

  public static final int abc_ic_clear_material = 0x7f08005d;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08005e;

  public static final int abc_ic_go_search_api_material = 0x7f08005f;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080060;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080061;

  public static final int abc_ic_menu_overflow_material = 0x7f080062;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080063;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080064;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080065;

  public static final int abc_ic_search_api_material = 0x7f080066;

  public static final int abc_ic_voice_search_api_material = 0x7f080067;

  public static final int abc_item_background_holo_dark = 0x7f080068;

  public static final int abc_item_background_holo_light = 0x7f080069;

  public static final int abc_list_divider_material = 0x7f08006a;

  public static final int abc_list_divider_mtrl_alpha = 0x7f08006b;

  public static final int abc_list_focused_holo = 0x7f08006c;

  public static final int abc_list_longpressed_holo = 0x7f08006d;

  public static final int abc_list_pressed_holo_dark = 0x7f08006e;

  public static final int abc_list_pressed_holo_light = 0x7f08006f;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080070;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f080071;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f080072;

  public static final int abc_list_selector_disabled_holo_light = 0x7f080073;

  public static final int abc_list_selector_holo_dark = 0x7f080074;

  public static final int abc_list_selector_holo_light = 0x7f080075;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080076;

  public static final int abc_popup_background_mtrl_mult = 0x7f080077;

  public static final int abc_ratingbar_indicator_material = 0x7f080078;

  public static final int abc_ratingbar_material = 0x7f080079;

  public static final int abc_ratingbar_small_material = 0x7f08007a;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08007b;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08007c;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08007d;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08007e;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f08007f;

  public static final int abc_seekbar_thumb_material = 0x7f080080;

  public static final int abc_seekbar_tick_mark_material = 0x7f080081;

  public static final int abc_seekbar_track_material = 0x7f080082;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f080083;

  public static final int abc_spinner_textfield_background_material = 0x7f080084;

  public static final int abc_star_black_48dp = 0x7f080085;

  public static final int abc_star_half_black_48dp = 0x7f080086;

  public static final int abc_switch_thumb_material = 0x7f080087;

  public static final int abc_switch_track_mtrl_alpha = 0x7f080088;

  public static final int abc_tab_indicator_material = 0x7f080089;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f08008a;

  public static final int abc_text_cursor_material = 0x7f08008b;

  public static final int abc_text_select_handle_left_mtrl = 0x7f08008c;

  public static final int abc_text_select_handle_middle_mtrl = 0x7f08008d;

  public static final int abc_text_select_handle_right_mtrl = 0x7f08008e;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f08008f;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f080090;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080091;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080092;

  public static final int abc_textfield_search_material = 0x7f080093;

  /**
   * Closes the abc_ run, which covers 0x7f080046 through 0x7f080094 with no holes: 79 names for 79
   * consecutive values.
   */
  public static final int abc_vector_test = 0x7f080094;

  /**
   * First gap in the table. 0x7f080094 plus one is 0x7f080095, yet this field is 0x7f080099, so
   * the three values in between have no name in this class. Code that steps through ids by adding
   * one would land on them.
   */
  public static final int avd_hide_password = 0x7f080099;

  public static final int avd_show_password = 0x7f08009a;

  public static final int btn_checkbox_checked_mtrl = 0x7f0800a0;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800a1;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f0800a2;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800a3;

  /**
   * Another jump, from 0x7f0800a3 on the field above to 0x7f0800ab, leaving seven values unnamed.
   * The two btn_checkbox and btn_radio pairs are therefore not adjacent even though their names
   * sit side by side.
   */
  public static final int btn_radio_off_mtrl = 0x7f0800ab;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800ac;

  public static final int btn_radio_on_mtrl = 0x7f0800ad;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800ae;

  /**
   * From here the common_ group runs without holes from 0x7f0800bc to 0x7f0800ce, and the design_
   * group carries straight on from 0x7f0800cf to 0x7f0800d3.
   */
  public static final int common_full_open_on_phone = 0x7f0800bc;

  /**
   * Each _focused, _normal and _normal_background variant below is a separate int with its own
   * value. Nothing in this class links a base name to its variants, so picking a state is left to
   * whatever reads these ids.
   */
  public static final int common_google_signin_btn_icon_dark = 0x7f0800bd;

  public static final int common_google_signin_btn_icon_dark_focused = 0x7f0800be;

  public static final int common_google_signin_btn_icon_dark_normal = 0x7f0800bf;

  public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0800c0;

  public static final int common_google_signin_btn_icon_disabled = 0x7f0800c1;

  public static final int common_google_signin_btn_icon_light = 0x7f0800c2;

  public static final int common_google_signin_btn_icon_light_focused = 0x7f0800c3;

  public static final int common_google_signin_btn_icon_light_normal = 0x7f0800c4;

  public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0800c5;

  public static final int common_google_signin_btn_text_dark = 0x7f0800c6;

  public static final int common_google_signin_btn_text_dark_focused = 0x7f0800c7;

  public static final int common_google_signin_btn_text_dark_normal = 0x7f0800c8;

  public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0800c9;

  public static final int common_google_signin_btn_text_disabled = 0x7f0800ca;

  public static final int common_google_signin_btn_text_light = 0x7f0800cb;

  public static final int common_google_signin_btn_text_light_focused = 0x7f0800cc;

  public static final int common_google_signin_btn_text_light_normal = 0x7f0800cd;

  public static final int common_google_signin_btn_text_light_normal_background = 0x7f0800ce;

  public static final int design_fab_background = 0x7f0800cf;

  public static final int design_ic_visibility = 0x7f0800d0;

  public static final int design_ic_visibility_off = 0x7f0800d1;

  public static final int design_password_eye = 0x7f0800d2;

  public static final int design_snackbar_background = 0x7f0800d3;

  /**
   * Skips from 0x7f0800d3 to 0x7f0800d9, so the googleg_ pair starts five values past the design_
   * group.
   */
  public static final int googleg_disabled_color_18 = 0x7f0800d9;

  public static final int googleg_standard_color_18 = 0x7f0800da;

  /**
   * Largest jump so far: from 0x7f0800da to 0x7f080103, a difference of 41, even though the two
   * names are alphabetical neighbours.
   */
  public static final int ic_clock_black_24dp = 0x7f080103;

  /**
   * Jumps again from 0x7f080103 to 0x7f080142, a difference of 63. Two unrelated icons can sit far
   * apart in value.
   */
  public static final int ic_keyboard_black_24dp = 0x7f080142;

  /**
   * The ic_m3_ names come before the ic_mtrl_ names because the digit 3 sorts before the letter t,
   * and their values follow the same order.
   */
  public static final int ic_m3_chip_check = 0x7f080149;

  public static final int ic_m3_chip_checked_circle = 0x7f08014a;

  public static final int ic_m3_chip_close = 0x7f08014b;

  public static final int ic_mtrl_checked_circle = 0x7f080158;

  public static final int ic_mtrl_chip_checked_black = 0x7f080159;

  public static final int ic_mtrl_chip_checked_circle = 0x7f08015a;

  public static final int ic_mtrl_chip_close_circle = 0x7f08015b;

  /**
   * The widest gap in the table: 0x7f08015b to 0x7f0801b7, a difference of 92.
   */
  public static final int m3_appbar_background = 0x7f0801b7;

  public static final int m3_popupmenu_background_overlay = 0x7f0801bb;

  public static final int m3_radiobutton_ripple = 0x7f0801bc;

  public static final int m3_selection_control_ripple = 0x7f0801bd;

  public static final int m3_tabs_background = 0x7f0801be;

  public static final int m3_tabs_line_indicator = 0x7f0801bf;

  public static final int m3_tabs_rounded_line_indicator = 0x7f0801c0;

  public static final int m3_tabs_transparent_background = 0x7f0801c1;

  /**
   * Skips 0x7f0801c2, which no field here uses. The material_ group that follows is contiguous up
   * to 0x7f0801cc.
   */
  public static final int material_cursor_drawable = 0x7f0801c3;

  public static final int material_ic_calendar_black_24dp = 0x7f0801c4;

  public static final int material_ic_clear_black_24dp = 0x7f0801c5;

  public static final int material_ic_edit_black_24dp = 0x7f0801c6;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0801c7;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0801c8;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0801c9;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0801ca;

  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0801cb;

  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0801cc;

  /**
   * Jumps twelve from 0x7f0801cc, the last material_ value, to start the mtrl_ group.
   */
  public static final int mtrl_dialog_background = 0x7f0801d8;

  public static final int mtrl_dropdown_arrow = 0x7f0801d9;

  public static final int mtrl_ic_arrow_drop_down = 0x7f0801da;

  public static final int mtrl_ic_arrow_drop_up = 0x7f0801db;

  public static final int mtrl_ic_cancel = 0x7f0801dc;

  /**
   * Leaves three unnamed values, 0x7f0801dd to 0x7f0801df, between the two mtrl_ icons.
   */
  public static final int mtrl_ic_error = 0x7f0801e0;

  public static final int mtrl_navigation_bar_item_background = 0x7f0801e2;

  public static final int mtrl_popupmenu_background = 0x7f0801e3;

  public static final int mtrl_popupmenu_background_overlay = 0x7f0801e4;

  /**
   * Jumps from 0x7f0801e4 to 0x7f0801f1. From this field on, the values run without holes through
   * the navigation_, notification_ and notify_ names up to 0x7f0801fe.
   */
  public static final int mtrl_tabs_default_indicator = 0x7f0801f1;

  public static final int navigation_empty_icon = 0x7f0801f2;

  /**
   * The notification_ constants share a prefix with notify_panel_notification_icon_bg below, but
   * they are separate values. Sorting places notification before notify, which is why that field
   * comes last and has the higher value.
   */
  public static final int notification_action_background = 0x7f0801f3;

  public static final int notification_bg = 0x7f0801f4;

  public static final int notification_bg_low = 0x7f0801f5;

  public static final int notification_bg_low_normal = 0x7f0801f6;

  public static final int notification_bg_low_pressed = 0x7f0801f7;

  public static final int notification_bg_normal = 0x7f0801f8;

  public static final int notification_bg_normal_pressed = 0x7f0801f9;

  public static final int notification_icon_background = 0x7f0801fa;

  public static final int notification_template_icon_bg = 0x7f0801fb;

  public static final int notification_template_icon_low_bg = 0x7f0801fc;

  public static final int notification_tile_bg = 0x7f0801fd;

  public static final int notify_panel_notification_icon_bg = 0x7f0801fe;

  /**
   * Jumps 27 from 0x7f0801fe. Like every other field, it is an ordinary public constant that any
   * code can reference.
   */
  public static final int test_level_drawable = 0x7f080219;

  /**
   * Skips exactly one value, 0x7f08021a. The dark and light tooltip frames that follow are
   * adjacent at 0x7f08021b and 0x7f08021c, the highest value in the table.
   */
  public static final int tooltip_frame_dark = 0x7f08021b;

  public static final int tooltip_frame_light = 0x7f08021c;

  /**
   * Private, so no code outside this class can create an instance. With the class final and every
   * member static, the empty body has nothing to set up.
   */
  private R$drawable() {
  }
}
