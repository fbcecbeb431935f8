/*
 * Holds int resource identifiers for dimensions, notification layouts, views, colors, notification
 * drawables, two status bar values and font family attributes, grouped by kind in nested classes.
 * Every member is a static final constant, so nothing is computed or changed at run time. The font
 * family part pairs two arrays of attribute identifiers with index constants that select entries
 * from those arrays.
 */
package android.support.res;

/**
 * Contains only nested classes, so it acts as a namespace, and values are read as
 * ResourceIds.Kind.name.
 */
public final class ResourceIds {

	/**
	 * Declarations are not in numeric order; for example notification_content_margin_start
	 * (0x7f0a001c) follows entries ending in 00b2, so no code should rely on the listing order.
	 * Each value in this class is distinct.
	 */
	public static final class DimensionIds {

		/**
		 * These are static final ints with constant initializers, so Java inlines them into the
		 * code that reads them; a changed value reaches that code only when it is recompiled.
		 */
		public static final int notification_big_circle_margin = 0x7f0a00b2;
		public static final int notification_small_icon_background_padding = 0x7f0a00b6;
		public static final int notification_right_icon_size = 0x7f0a00b5;
		public static final int notification_small_icon_size_as_large = 0x7f0a00b7;
		public static final int notification_large_icon_width = 0x7f0a00b4;
		public static final int notification_top_pad_large_text = 0x7f0a00ba;
		public static final int notification_top_pad = 0x7f0a00b9;
		public static final int notification_subtext_size = 0x7f0a00b8;
		public static final int compat_button_padding_vertical_material = 0x7f0a006e;
		public static final int compat_button_padding_horizontal_material = 0x7f0a006d;
		public static final int compat_button_inset_vertical_material = 0x7f0a006c;
		public static final int compat_button_inset_horizontal_material = 0x7f0a006b;
		public static final int compat_control_corner_material = 0x7f0a006f;
		public static final int notification_content_margin_start = 0x7f0a001c;
		public static final int notification_main_column_padding_top = 0x7f0a001d;
		public static final int notification_media_narrow_margin = 0x7f0a001e;
		public static final int notification_right_side_padding_top = 0x7f0a001a;
		public static final int notification_large_icon_height = 0x7f0a00b3;
		public static final int notification_action_icon_size = 0x7f0a00b0;
		public static final int notification_action_text_size = 0x7f0a00b1;
	}

	/**
	 * Six layout identifiers, each distinct, and none repeats a value from another class in this
	 * file.
	 */
	public static final class NotificationLayouts {

		public static final int notification_action = 0x7f03003c;
		public static final int notification_action_tombstone = 0x7f03003d;
		public static final int notification_template_custom_big = 0x7f030044;
		public static final int notification_template_icon_group = 0x7f030045;
		public static final int notification_template_part_chronometer = 0x7f030049;
		public static final int notification_template_part_time = 0x7f03004a;
	}

	/**
	 * Short generic names such as text, text2, line1 and line3 sit beside notification-specific
	 * ones; each value is distinct, so no two names share an identifier.
	 */
	public static final class ViewIds {

		public static final int forever = 0x7f0f0090;
		public static final int blocking = 0x7f0f008f;
		public static final int async = 0x7f0f008e;
		public static final int line3 = 0x7f0f0021;
		public static final int line1 = 0x7f0f0020;
		public static final int time = 0x7f0f0125;
		public static final int title = 0x7f0f003e;
		public static final int icon_group = 0x7f0f012b;
		public static final int text2 = 0x7f0f0038;
		public static final int text = 0x7f0f0037;
		public static final int italic = 0x7f0f0091;
		public static final int info = 0x7f0f0127;
		public static final int normal = 0x7f0f006c;
		public static final int icon = 0x7f0f00b0;
		public static final int right_icon = 0x7f0f0128;
		public static final int action_image = 0x7f0f011b;
		public static final int action_divider = 0x7f0f0121;
		public static final int action_text = 0x7f0f011c;
		public static final int actions = 0x7f0f012a;
		public static final int action_container = 0x7f0f011a;
		public static final int notification_main_column_container = 0x7f0f0122;
		public static final int notification_main_column = 0x7f0f0123;
		public static final int right_side = 0x7f0f0124;
		public static final int notification_background = 0x7f0f0129;
		public static final int chronometer = 0x7f0f0126;
	}

	public static final class ColorIds {

		public static final int notification_action_color_filter = 0x7f0e0000;
		public static final int notification_icon_bg_color = 0x7f0e00e4;
		public static final int secondary_text_default_material_light = 0x7f0e012b;
		public static final int ripple_material_light = 0x7f0e0129;
	}

	/**
	 * The normal, low and pressed background variants each get their own identifier and are not
	 * derived from one another.
	 */
	public static final class NotificationDrawables {

		public static final int notification_action_background = 0x7f02008e;
		public static final int notification_bg_low_normal = 0x7f020091;
		public static final int notification_bg_low_pressed = 0x7f020092;
		public static final int notification_bg_normal = 0x7f020093;
		public static final int notification_bg_normal_pressed = 0x7f020094;
		public static final int notification_tile_bg = 0x7f020096;
		public static final int notify_panel_notification_icon_bg = 0x7f020097;
		public static final int notification_bg = 0x7f02008f;
		public static final int notification_bg_low = 0x7f020090;
		public static final int notification_icon_background = 0x7f020095;
		public static final int notification_template_icon_bg = 0x7f0200a8;
		public static final int notification_template_icon_low_bg = 0x7f0200a9;
	}

	/**
	 * Holds a single identifier whose high part differs from the overflow value kept in
	 * StatusBarOverflowValues.
	 */
	public static final class StatusBarMaxNumValues {

		public static final int status_bar_notification_info_maxnum = 0x7f0d000a;
	}

	public static final class StatusBarOverflowValues {

		public static final int status_bar_notification_info_overflow = 0x7f08001b;
	}

	/**
	 * Each X_y constant here is an index into the array X, not a resource identifier. For example,
	 * FontFamily_fontProviderCerts is 3, so FontFamily[3] gives 0x7f010152.
	 */
	public static final class FontFamilyStyleable {

		/**
		 * FontFamilyFont indices run from 0 to 2 (fontStyle 0, font 1, fontWeight 2), one for each
		 * entry of the three-element FontFamilyFont array. The same numbers recur among the
		 * FontFamily indices, so an index only has meaning together with the array named by its
		 * prefix.
		 */
		public static final int FontFamilyFont_font = 1;
		public static final int FontFamilyFont_fontStyle = 0;
		public static final int FontFamilyFont_fontWeight = 2;
		/**
		 * FontFamily indices cover 0 to 5 with no gaps or repeats (authority 0, package 1, query
		 * 2, certs 3, fetch strategy 4, fetch timeout 5), one for each element of the six-entry
		 * FontFamily array.
		 */
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 3;
		public static final int FontFamily_fontProviderFetchStrategy = 4;
		public static final int FontFamily_fontProviderFetchTimeout = 5;
		public static final int FontFamily_fontProviderPackage = 1;
		public static final int FontFamily_fontProviderQuery = 2;
		/**
		 * final fixes only the array references. The element order must stay in step with the
		 * index constants above, and an index of 6 or more on FontFamily would throw
		 * ArrayIndexOutOfBoundsException.
		 */
		public static final int[] FontFamily = new int[] { 0x7f01014f, 0x7f010150, 0x7f010151, 0x7f010152, 0x7f010153, 0x7f010154 };
		public static final int[] FontFamilyFont = new int[] { 0x7f010155, 0x7f010156, 0x7f010157 };
	}
}
