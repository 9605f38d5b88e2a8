/*
 * Fixed int view ids, each naming a view inside an inflated layout so code can find it with
 * findViewById. ToastFactory looks up adt_toast_icon and adt_toast_text in the toast layout to set
 * the icon image and the message text. The remaining ids are grouped by name prefix: hint views,
 * accessibility custom actions, action and notification parts, and view tags.
 */
package app.ui;

public final class IdResources {
	/**
	 * The adt_hint ids take consecutive values directly below the adt_toast ids, one each for the
	 * hint container, its icon and its text.
	 */
	public static final int adt_hint = 0x7f0a00c1;
	public static final int adt_hint_icon = 0x7f0a00c2;
	public static final int adt_hint_text = 0x7f0a00c3;
	/**
	 * adt_toast_icon must name an ImageView and adt_toast_text a TextView, because ToastFactory
	 * casts the found views to those types and a view of another type throws ClassCastException.
	 */
	public static final int adt_toast = 0x7f0a00c4;
	public static final int adt_toast_icon = 0x7f0a00c5;
	public static final int adt_toast_text = 0x7f0a00c6;

	/**
	 * The custom action ids follow the text order of their names, not numeric order: _1 is
	 * followed by _10 through _19, then _2, so the id for action n cannot be computed by adding n
	 * to the value of _0.
	 */
	public static final int accessibility_action_clickable_span = 0x7f0a0053;
	public static final int accessibility_custom_action_0 = 0x7f0a0054;
	public static final int accessibility_custom_action_1 = 0x7f0a0055;
	public static final int accessibility_custom_action_10 = 0x7f0a0056;
	public static final int accessibility_custom_action_11 = 0x7f0a0057;
	public static final int accessibility_custom_action_12 = 0x7f0a0058;
	public static final int accessibility_custom_action_13 = 0x7f0a0059;
	public static final int accessibility_custom_action_14 = 0x7f0a005a;
	public static final int accessibility_custom_action_15 = 0x7f0a005b;
	public static final int accessibility_custom_action_16 = 0x7f0a005c;
	public static final int accessibility_custom_action_17 = 0x7f0a005d;
	public static final int accessibility_custom_action_18 = 0x7f0a005e;
	public static final int accessibility_custom_action_19 = 0x7f0a005f;
	public static final int accessibility_custom_action_2 = 0x7f0a0060;
	public static final int accessibility_custom_action_20 = 0x7f0a0061;
	public static final int accessibility_custom_action_21 = 0x7f0a0062;
	public static final int accessibility_custom_action_22 = 0x7f0a0063;
	public static final int accessibility_custom_action_23 = 0x7f0a0064;
	public static final int accessibility_custom_action_24 = 0x7f0a0065;
	public static final int accessibility_custom_action_25 = 0x7f0a0066;
	public static final int accessibility_custom_action_26 = 0x7f0a0067;
	public static final int accessibility_custom_action_27 = 0x7f0a0068;
	public static final int accessibility_custom_action_28 = 0x7f0a0069;
	public static final int accessibility_custom_action_29 = 0x7f0a006a;
	public static final int accessibility_custom_action_3 = 0x7f0a006b;
	public static final int accessibility_custom_action_30 = 0x7f0a006c;
	public static final int accessibility_custom_action_31 = 0x7f0a006d;
	public static final int accessibility_custom_action_4 = 0x7f0a006e;
	public static final int accessibility_custom_action_5 = 0x7f0a006f;
	public static final int accessibility_custom_action_6 = 0x7f0a0070;
	public static final int accessibility_custom_action_7 = 0x7f0a0071;
	public static final int accessibility_custom_action_8 = 0x7f0a0072;
	public static final int accessibility_custom_action_9 = 0x7f0a0073;
	/**
	 * From here on the names are in alphabetical order, and their values rise with them, with gaps
	 * between groups.
	 */
	public static final int action_container = 0x7f0a007f;
	public static final int action_divider = 0x7f0a0082;
	public static final int action_image = 0x7f0a0083;
	public static final int action_text = 0x7f0a0089;
	public static final int actions = 0x7f0a008a;
	public static final int async = 0x7f0a00f0;
	public static final int blocking = 0x7f0a0114;
	public static final int chronometer = 0x7f0a01de;
	public static final int dialog_button = 0x7f0a02a9;
	public static final int forever = 0x7f0a035a;
	public static final int icon = 0x7f0a039f;
	public static final int icon_group = 0x7f0a03a0;
	public static final int info = 0x7f0a0426;
	public static final int italic = 0x7f0a043e;
	/**
	 * line1 and line3 have consecutive values, and no line2 id is declared between them.
	 */
	public static final int line1 = 0x7f0a0486;
	public static final int line3 = 0x7f0a0487;
	public static final int normal = 0x7f0a05be;
	public static final int notification_background = 0x7f0a05c1;
	public static final int notification_main_column = 0x7f0a05c2;
	public static final int notification_main_column_container = 0x7f0a05c3;
	public static final int right_icon = 0x7f0a06ca;
	public static final int right_side = 0x7f0a06cb;
	public static final int tag_accessibility_actions = 0x7f0a07bf;
	public static final int tag_accessibility_clickable_spans = 0x7f0a07c0;
	public static final int tag_accessibility_heading = 0x7f0a07c1;
	public static final int tag_accessibility_pane_title = 0x7f0a07c2;
	public static final int tag_on_apply_window_listener = 0x7f0a07c3;
	public static final int tag_on_receive_content_listener = 0x7f0a07c4;
	public static final int tag_on_receive_content_mime_types = 0x7f0a07c5;
	public static final int tag_screen_reader_focusable = 0x7f0a07c6;
	public static final int tag_state_description = 0x7f0a07c7;
	public static final int tag_transition_group = 0x7f0a07c8;
	public static final int tag_unhandled_key_event_manager = 0x7f0a07c9;
	public static final int tag_unhandled_key_listeners = 0x7f0a07ca;
	public static final int tag_window_insets_animation_callback = 0x7f0a07cb;
	public static final int text = 0x7f0a07df;
	public static final int text2 = 0x7f0a07e1;
	public static final int time = 0x7f0a0849;
	public static final int title = 0x7f0a084c;
}
