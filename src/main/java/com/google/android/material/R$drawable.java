/*
 * Maps drawable names to fixed int identifiers, one public static final field per name, with no
 * behavior of its own. Every value is a literal, so each field is a compile-time constant that the
 * Java compiler copies into any class that reads it; editing a value here changes nothing in
 * already compiled callers until they are rebuilt. The fields are in alphabetical order of name,
 * and their values rise strictly in the same order, which keeps every value distinct. Nothing runs
 * beyond class loading, so no state is shared and no call order matters.
 */
package com.google.android.material;

/**
 * Declared final with only a private constructor, so the class can be neither subclassed nor
 * instantiated from outside; the fields are read through the class name alone.
 */
public final class R$drawable {
  /**
   * First and smallest value in the class; every later field holds a larger number, and
   * neighbouring fields differ by exactly one until the run ends after abc_vector_test.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230790;
  
  public static final int abc_action_bar_item_background_material = 2131230791;
  
  public static final int abc_btn_borderless_material = 2131230792;
  
  public static final int abc_btn_check_material = 2131230793;
  
  public static final int abc_btn_check_material_anim = 2131230794;
  
  /**
   * Pairs such as this field and the next differ only in a numeric suffix; their values still
   * follow name order, so the 000 entry sorts and numbers before the 015 entry.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230795;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230796;
  
  public static final int abc_btn_colored_material = 2131230797;
  
  public static final int abc_btn_default_mtrl_shape = 2131230798;
  
  public static final int abc_btn_radio_material = 2131230799;
  
  public static final int abc_btn_radio_material_anim = 2131230800;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230801;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230802;
  
  /**
   * The suffixes 00001 and 00012 are compared as text, and the values follow that same order.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230803;
  
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230804;
  
  public static final int abc_cab_background_internal_bg = 2131230805;
  
  public static final int abc_cab_background_top_material = 2131230806;
  
  public static final int abc_cab_background_top_mtrl_alpha = 2131230807;
  
  public static final int abc_control_background_material = 2131230808;
  
  public static final int abc_dialog_material_background = 2131230809;
  
  public static final int abc_edit_text_material = 2131230810;
  
  public static final int abc_ic_ab_back_material = 2131230811;
  
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230812;
  
  public static final int abc_ic_clear_material = 2131230813;
  
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230814;
  
  public static final int abc_ic_go_search_api_material = 2131230815;
  
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230816;
  
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230817;
  
  public static final int abc_ic_menu_overflow_material = 2131230818;
  
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230819;
  
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230820;
  
  public static final int abc_ic_menu_share_mtrl_alpha = 2131230821;
  
  public static final int abc_ic_search_api_material = 2131230822;
  
  public static final int abc_ic_voice_search_api_material = 2131230823;
  
  public static final int abc_item_background_holo_dark = 2131230824;
  
  public static final int abc_item_background_holo_light = 2131230825;
  
  public static final int abc_list_divider_material = 2131230826;
  
  public static final int abc_list_divider_mtrl_alpha = 2131230827;
  
  public static final int abc_list_focused_holo = 2131230828;
  
  public static final int abc_list_longpressed_holo = 2131230829;
  
  public static final int abc_list_pressed_holo_dark = 2131230830;
  
  public static final int abc_list_pressed_holo_light = 2131230831;
  
  public static final int abc_list_selector_background_transition_holo_dark = 2131230832;
  
  public static final int abc_list_selector_background_transition_holo_light = 2131230833;
  
  public static final int abc_list_selector_disabled_holo_dark = 2131230834;
  
  public static final int abc_list_selector_disabled_holo_light = 2131230835;
  
  public static final int abc_list_selector_holo_dark = 2131230836;
  
  public static final int abc_list_selector_holo_light = 2131230837;
  
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230838;
  
  public static final int abc_popup_background_mtrl_mult = 2131230839;
  
  public static final int abc_ratingbar_indicator_material = 2131230840;
  
  public static final int abc_ratingbar_material = 2131230841;
  
  public static final int abc_ratingbar_small_material = 2131230842;
  
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230843;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230844;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230845;
  
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230846;
  
  public static final int abc_scrubber_track_mtrl_alpha = 2131230847;
  
  public static final int abc_seekbar_thumb_material = 2131230848;
  
  public static final int abc_seekbar_tick_mark_material = 2131230849;
  
  public static final int abc_seekbar_track_material = 2131230850;
  
  public static final int abc_spinner_mtrl_am_alpha = 2131230851;
  
  public static final int abc_spinner_textfield_background_material = 2131230852;
  
  public static final int abc_star_black_48dp = 2131230853;
  
  public static final int abc_star_half_black_48dp = 2131230854;
  
  public static final int abc_switch_thumb_material = 2131230855;
  
  public static final int abc_switch_track_mtrl_alpha = 2131230856;
  
  public static final int abc_tab_indicator_material = 2131230857;
  
  public static final int abc_tab_indicator_mtrl_alpha = 2131230858;
  
  public static final int abc_text_cursor_material = 2131230859;
  
  public static final int abc_text_select_handle_left_mtrl = 2131230860;
  
  public static final int abc_text_select_handle_middle_mtrl = 2131230861;
  
  public static final int abc_text_select_handle_right_mtrl = 2131230862;
  
  public static final int abc_textfield_activated_mtrl_alpha = 2131230863;
  
  public static final int abc_textfield_default_mtrl_alpha = 2131230864;
  
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230865;
  
  public static final int abc_textfield_search_default_mtrl_alpha = 2131230866;
  
  public static final int abc_textfield_search_material = 2131230867;
  
  /**
   * Last of the unbroken run that starts at the top of the class: abc_vector_test is 2131230868
   * and avd_hide_password is 2131230873, a difference of 5, so four values in between belong to no
   * field here.
   */
  public static final int abc_vector_test = 2131230868;
  
  public static final int avd_hide_password = 2131230873;
  
  public static final int avd_show_password = 2131230874;
  
  /**
   * Another skip: avd_show_password is 2131230874 and this field is 2131230880, leaving five
   * values unused in this class, so code must not assume that neighbouring names have neighbouring
   * values.
   */
  public static final int btn_checkbox_checked_mtrl = 2131230880;
  
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230881;
  
  public static final int btn_checkbox_unchecked_mtrl = 2131230882;
  
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230883;
  
  /**
   * From btn_checkbox_unchecked_to_checked_mtrl_animation at 2131230883 to this field at
   * 2131230891 the step is 8, so seven values are skipped.
   */
  public static final int btn_radio_off_mtrl = 2131230891;
  
  public static final int btn_radio_off_to_on_mtrl_animation = 2131230892;
  
  public static final int btn_radio_on_mtrl = 2131230893;
  
  public static final int btn_radio_on_to_off_mtrl_animation = 2131230894;
  
  /**
   * The largest jump so far, 2131230894 to 2131230927, is 33 and skips 32 values, which is why a
   * value cannot be worked out from a field's position in the list.
   */
  public static final int design_fab_background = 2131230927;
  
  public static final int design_ic_visibility = 2131230928;
  
  public static final int design_ic_visibility_off = 2131230929;
  
  public static final int design_password_eye = 2131230930;
  
  public static final int design_snackbar_background = 2131230931;
  
  /**
   * The ic_ fields are spread thinly: this one, ic_clear_black_24 at 2131230978 and
   * ic_keyboard_black_24dp at 2131231042 are separated by steps of 30 and of 63 from
   * ic_clock_black_24dp.
   */
  public static final int ic_arrow_back_black_24 = 2131230948;
  
  public static final int ic_clear_black_24 = 2131230978;
  
  public static final int ic_clock_black_24dp = 2131230979;
  
  public static final int ic_keyboard_black_24dp = 2131231042;
  
  /**
   * The three ic_m3_chip fields run from 2131231049 to 2131231051, and the next field,
   * ic_mtrl_checked_circle at 2131231064, comes 13 skipped values later.
   */
  public static final int ic_m3_chip_check = 2131231049;
  
  public static final int ic_m3_chip_checked_circle = 2131231050;
  
  public static final int ic_m3_chip_close = 2131231051;
  
  public static final int ic_mtrl_checked_circle = 2131231064;
  
  public static final int ic_mtrl_chip_checked_black = 2131231065;
  
  public static final int ic_mtrl_chip_checked_circle = 2131231066;
  
  public static final int ic_mtrl_chip_close_circle = 2131231067;
  
  public static final int ic_search_black_24 = 2131231104;
  
  /**
   * After ic_search_black_24 at 2131231104 this field jumps 55 to 2131231159; the m3_ fields that
   * follow are consecutive up to 2131231169.
   */
  public static final int m3_appbar_background = 2131231159;
  
  public static final int m3_avd_hide_password = 2131231160;
  
  public static final int m3_avd_show_password = 2131231161;
  
  public static final int m3_password_eye = 2131231162;
  
  public static final int m3_popupmenu_background_overlay = 2131231163;
  
  public static final int m3_radiobutton_ripple = 2131231164;
  
  public static final int m3_selection_control_ripple = 2131231165;
  
  public static final int m3_tabs_background = 2131231166;
  
  public static final int m3_tabs_line_indicator = 2131231167;
  
  public static final int m3_tabs_rounded_line_indicator = 2131231168;
  
  public static final int m3_tabs_transparent_background = 2131231169;
  
  /**
   * Only 2131231170, between m3_tabs_transparent_background and this field, is skipped; from here
   * the values run with no gap for sixty fields through notify_panel_notification_icon_bg at
   * 2131231230.
   */
  public static final int material_cursor_drawable = 2131231171;
  
  public static final int material_ic_calendar_black_24dp = 2131231172;
  
  public static final int material_ic_clear_black_24dp = 2131231173;
  
  public static final int material_ic_edit_black_24dp = 2131231174;
  
  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231175;
  
  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231176;
  
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231177;
  
  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231178;
  
  public static final int material_ic_menu_arrow_down_black_24dp = 2131231179;
  
  public static final int material_ic_menu_arrow_up_black_24dp = 2131231180;
  
  public static final int mtrl_bottomsheet_drag_handle = 2131231181;
  
  /**
   * Ten consecutive values, 2131231182 to 2131231191, cover the mtrl_checkbox_button fields;
   * sorting is by full name, so mtrl_checkbox_button_checked_unchecked comes before every _icon
   * field because c sorts before i, and mtrl_checkbox_button_unchecked_checked comes last.
   */
  public static final int mtrl_checkbox_button = 2131231182;
  
  public static final int mtrl_checkbox_button_checked_unchecked = 2131231183;
  
  public static final int mtrl_checkbox_button_icon = 2131231184;
  
  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231185;
  
  public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231186;
  
  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231187;
  
  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231188;
  
  public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231189;
  
  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231190;
  
  public static final int mtrl_checkbox_button_unchecked_checked = 2131231191;
  
  public static final int mtrl_dialog_background = 2131231192;
  
  public static final int mtrl_dropdown_arrow = 2131231193;
  
  public static final int mtrl_ic_arrow_drop_down = 2131231194;
  
  public static final int mtrl_ic_arrow_drop_up = 2131231195;
  
  public static final int mtrl_ic_cancel = 2131231196;
  
  public static final int mtrl_ic_check_mark = 2131231197;
  
  public static final int mtrl_ic_checkbox_checked = 2131231198;
  
  public static final int mtrl_ic_checkbox_unchecked = 2131231199;
  
  public static final int mtrl_ic_error = 2131231200;
  
  public static final int mtrl_ic_indeterminate = 2131231201;
  
  public static final int mtrl_navigation_bar_item_background = 2131231202;
  
  public static final int mtrl_popupmenu_background = 2131231203;
  
  public static final int mtrl_popupmenu_background_overlay = 2131231204;
  
  /**
   * The ten mtrl_switch_thumb fields take 2131231205 to 2131231214 in strict name order: the bare
   * name first, then the checked, pressed and unchecked variants, each followed by its longer
   * combinations.
   */
  public static final int mtrl_switch_thumb = 2131231205;
  
  public static final int mtrl_switch_thumb_checked = 2131231206;
  
  public static final int mtrl_switch_thumb_checked_pressed = 2131231207;
  
  public static final int mtrl_switch_thumb_checked_unchecked = 2131231208;
  
  public static final int mtrl_switch_thumb_pressed = 2131231209;
  
  public static final int mtrl_switch_thumb_pressed_checked = 2131231210;
  
  public static final int mtrl_switch_thumb_pressed_unchecked = 2131231211;
  
  public static final int mtrl_switch_thumb_unchecked = 2131231212;
  
  public static final int mtrl_switch_thumb_unchecked_checked = 2131231213;
  
  public static final int mtrl_switch_thumb_unchecked_pressed = 2131231214;
  
  public static final int mtrl_switch_track = 2131231215;
  
  public static final int mtrl_switch_track_decoration = 2131231216;
  
  public static final int mtrl_tabs_default_indicator = 2131231217;
  
  public static final int navigation_empty_icon = 2131231218;
  
  /**
   * The eleven notification_ fields take 2131231219 to 2131231229, and
   * notify_panel_notification_icon_bg follows at 2131231230 because notification sorts before
   * notify, i before y.
   */
  public static final int notification_action_background = 2131231219;
  
  public static final int notification_bg = 2131231220;
  
  public static final int notification_bg_low = 2131231221;
  
  public static final int notification_bg_low_normal = 2131231222;
  
  public static final int notification_bg_low_pressed = 2131231223;
  
  public static final int notification_bg_normal = 2131231224;
  
  public static final int notification_bg_normal_pressed = 2131231225;
  
  public static final int notification_icon_background = 2131231226;
  
  public static final int notification_template_icon_bg = 2131231227;
  
  public static final int notification_template_icon_low_bg = 2131231228;
  
  public static final int notification_tile_bg = 2131231229;
  
  public static final int notify_panel_notification_icon_bg = 2131231230;
  
  /**
   * After notify_panel_notification_icon_bg at 2131231230 this field is 27 higher, so 26 values
   * are skipped before it.
   */
  public static final int test_level_drawable = 2131231257;
  
  /**
   * One value, 2131231258, lies between test_level_drawable and this field and belongs to no field
   * here.
   */
  public static final int tooltip_frame_dark = 2131231259;
  
  /**
   * Largest value in the class; to keep the ascending order that holds for every field here, a
   * name sorting after this one would need a value above 2131231260.
   */
  public static final int tooltip_frame_light = 2131231260;
  
  /**
   * Private and empty, so no instance can be made outside the class; every field is static, so an
   * instance would carry no data anyway.
   */
  private R$drawable() {}
}
