package org.acra.notification;

public final class R {

	private R() {
	}

	public static final class attr {

		public static final int font = 0x7f040165;
		public static final int fontProviderAuthority = 0x7f040167;
		public static final int fontProviderCerts = 0x7f040168;
		public static final int fontProviderFetchStrategy = 0x7f040169;
		public static final int fontProviderFetchTimeout = 0x7f04016a;
		public static final int fontProviderPackage = 0x7f04016b;
		public static final int fontProviderQuery = 0x7f04016c;
		public static final int fontStyle = 0x7f04016d;
		public static final int fontWeight = 0x7f04016f;

		private attr() {
		}
	}

	public static final class bool {

		public static final int abc_action_bar_embed_tabs = 0x7f050000;

		private bool() {
		}
	}

	public static final class color {

		public static final int notification_action_color_filter = 0x7f0600c5;
		public static final int notification_icon_bg_color = 0x7f0600c6;
		public static final int ripple_material_light = 0x7f0600d3;
		public static final int secondary_text_default_material_light = 0x7f0600d5;

		private color() {
		}
	}

	public static final class dimen {

		public static final int compat_button_inset_horizontal_material = 0x7f070056;
		public static final int compat_button_inset_vertical_material = 0x7f070057;
		public static final int compat_button_padding_horizontal_material = 0x7f070058;
		public static final int compat_button_padding_vertical_material = 0x7f070059;
		public static final int compat_control_corner_material = 0x7f07005a;
		public static final int notification_action_icon_size = 0x7f070179;
		public static final int notification_action_text_size = 0x7f07017a;
		public static final int notification_big_circle_margin = 0x7f07017b;
		public static final int notification_content_margin_start = 0x7f07017c;
		public static final int notification_large_icon_height = 0x7f07017d;
		public static final int notification_large_icon_width = 0x7f07017e;
		public static final int notification_main_column_padding_top = 0x7f07017f;
		public static final int notification_media_narrow_margin = 0x7f070180;
		public static final int notification_right_icon_size = 0x7f070181;
		public static final int notification_right_side_padding_top = 0x7f070182;
		public static final int notification_small_icon_background_padding = 0x7f070183;
		public static final int notification_small_icon_size_as_large = 0x7f070184;
		public static final int notification_subtext_size = 0x7f070185;
		public static final int notification_top_pad = 0x7f070186;
		public static final int notification_top_pad_large_text = 0x7f070187;

		private dimen() {
		}
	}

	public static final class drawable {

		public static final int notification_action_background = 0x7f0800ce;
		public static final int notification_bg = 0x7f0800cf;
		public static final int notification_bg_low = 0x7f0800d0;
		public static final int notification_bg_low_normal = 0x7f0800d1;
		public static final int notification_bg_low_pressed = 0x7f0800d2;
		public static final int notification_bg_normal = 0x7f0800d3;
		public static final int notification_bg_normal_pressed = 0x7f0800d4;
		public static final int notification_icon_background = 0x7f0800d5;
		public static final int notification_template_icon_bg = 0x7f0800d6;
		public static final int notification_template_icon_low_bg = 0x7f0800d7;
		public static final int notification_tile_bg = 0x7f0800d8;
		public static final int notify_panel_notification_icon_bg = 0x7f0800d9;

		private drawable() {
		}
	}

	public static final class id {

		public static final int action_container = 0x7f090039;
		public static final int action_divider = 0x7f09003b;
		public static final int action_image = 0x7f09003d;
		public static final int action_text = 0x7f090043;
		public static final int actions = 0x7f090044;
		public static final int async = 0x7f09008a;
		public static final int blocking = 0x7f090096;

		/**
		 * custom notification ids (one for each button)
		 */
		public static final int button_discard;
		public static final int button_send;
		public static final int chronometer = 0x7f0900d9;
		public static final int forever = 0x7f090149;
		public static final int icon = 0x7f090159;
		public static final int icon_group = 0x7f09015a;
		public static final int info = 0x7f090163;
		public static final int italic = 0x7f090180;
		public static final int line1 = 0x7f09019a;
		public static final int line3 = 0x7f09019b;
		public static final int normal = 0x7f0901ef;
		public static final int notification_background = 0x7f0901f1;
		public static final int notification_main_column = 0x7f0901f2;
		public static final int notification_main_column_container = 0x7f0901f3;
		public static final int right_icon = 0x7f090218;
		public static final int right_side = 0x7f090219;
		public static final int tag_transition_group = 0x7f090296;
		public static final int text;
		public static final int text2 = 0x7f09029f;
		public static final int time = 0x7f0902c2;
		public static final int title;

		static {
			button_discard = 0x7f0900b8;
			button_send = 0x7f0900c0;
			text = 0x7f09029e;
			title = 0x7f0902c3;
		}

		private id() {
		}
	}

	public static final class integer {

		public static final int status_bar_notification_info_maxnum = 0x7f0a0014;

		private integer() {
		}
	}

	public static final class layout {

		public static final int notification_action = 0x7f0c009d;
		public static final int notification_action_tombstone = 0x7f0c009e;
		public static final int notification_big;
		public static final int notification_small;
		public static final int notification_template_custom_big = 0x7f0c00a7;
		public static final int notification_template_icon_group = 0x7f0c00a8;
		public static final int notification_template_part_chronometer = 0x7f0c00ac;
		public static final int notification_template_part_time = 0x7f0c00ad;

		static {
			notification_big = 0x7f0c009f;
			notification_small = 0x7f0c00a2;
		}

		private layout() {
		}
	}

	public static final class string {

		public static final int status_bar_notification_info_overflow = 0x7f1001a9;

		private string() {
		}
	}

	public static final class style {

		public static final int TextAppearance_Compat_Notification = 0x7f110162;
		public static final int TextAppearance_Compat_Notification_Info = 0x7f110163;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f110165;
		public static final int TextAppearance_Compat_Notification_Time = 0x7f110168;
		public static final int TextAppearance_Compat_Notification_Title = 0x7f11016a;
		public static final int Widget_Compat_NotificationActionContainer = 0x7f110253;
		public static final int Widget_Compat_NotificationActionText = 0x7f110254;

		private style() {
		}
	}

	public static final class styleable {

		public static final int[] FontFamily = {
				0x7f040167, 0x7f040168, 0x7f040169, 0x7f04016a,
				0x7f04016b, 0x7f04016c
		};

		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;

		public static final int[] FontFamilyFont = {
				0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
				0x01010570, 0x7f040165, 0x7f04016d, 0x7f04016e,
				0x7f04016f, 0x7f040357
		};
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontVariationSettings = 4;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_android_ttcIndex = 3;
		public static final int FontFamilyFont_font = 5;
		public static final int FontFamilyFont_fontStyle = 6;
		public static final int FontFamilyFont_fontVariationSettings = 7;
		public static final int FontFamilyFont_fontWeight = 8;
		public static final int FontFamilyFont_ttcIndex = 9;

		private styleable() {
		}
	}
}
