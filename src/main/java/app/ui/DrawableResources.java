/*
 * Fixed int drawable resource ids, one constant per drawable name. ToastFactory passes
 * adt_ic_error, adt_ic_success and adt_ic_warning as the icons of its three preset toasts, and
 * uses adt_toast_background as the default toast background.
 */
package app.ui;

public final class DrawableResources {
	public static final int adt_ic_error = 0x7f080060;
	public static final int adt_ic_success = 0x7f080061;
	public static final int adt_ic_warning = 0x7f080062;
	public static final int adt_toast_background = 0x7f080063;
	/**
	 * adt_hint_background has a lower value than the toast entries above it, so the values do not
	 * follow declaration order.
	 */
	public static final int adt_hint_background = 0x7f08005f;

	//Notification
	public static final int notification_action_background = 0x7f080264;
	public static final int notification_bg = 0x7f080265;
	public static final int notification_bg_low = 0x7f080266;
	public static final int notification_bg_low_normal = 0x7f080267;
	public static final int notification_bg_low_pressed = 0x7f080268;
	public static final int notification_bg_normal = 0x7f080269;
	public static final int notification_bg_normal_pressed = 0x7f08026a;
	public static final int notification_icon_background = 0x7f08026b;
	public static final int notification_template_icon_bg = 0x7f08026c;
	public static final int notification_template_icon_low_bg = 0x7f08026d;
	public static final int notification_tile_bg = 0x7f08026e;
	public static final int notify_panel_notification_icon_bg = 0x7f08026f;
}
