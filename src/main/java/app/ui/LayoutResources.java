/*
 * Fixed int layout resource ids, one per layout file name; ToastFactory inflates adt_layout_toast
 * as the view of each toast.
 */
package app.ui;

public final class LayoutResources {
	public static final int adt_layout_toast = 0x7f0d0040;
	/**
	 * adt_layout_hint has a lower value than the toast layout declared above it.
	 */
	public static final int adt_layout_hint = 0x7f0d003f;

	public static final int custom_dialog = 0x7f0d005a;
	public static final int notification_action = 0x7f0d0124;
	public static final int notification_action_tombstone = 0x7f0d0125;
	public static final int notification_template_custom_big = 0x7f0d012c;
	public static final int notification_template_icon_group = 0x7f0d012d;
	public static final int notification_template_part_chronometer = 0x7f0d0131;
	public static final int notification_template_part_time = 0x7f0d0132;
}
