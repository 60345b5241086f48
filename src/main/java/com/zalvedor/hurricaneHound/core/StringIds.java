/*
 * Fixed int constants, one per name, with no methods. Each value is 0x7f060000 plus the field's
 * position counted from 1, so abs__action_bar_home_description, the first field, is 0x7f060001.
 * Since values follow name order, fitting a new name into its sorted place and renumbering would
 * shift every later value by one, and code compiled earlier would then hold numbers that now
 * belong to other fields.
 */
package com.zalvedor.hurricaneHound.core;

/**
 * Holds 82 constants numbered without gaps from 0x7f060001 to 0x7f060052, in name order. Unlike
 * the other classes here, the lower half starts at 0x0001 rather than 0x0000. The last lower half,
 * 0x52, is 82 and so equals the entry count. An added entry therefore needs a value outside that
 * range to stay unique. These are compile-time constants, so a changed number only reaches callers
 * once they are recompiled.
 */
public final class StringIds {
	/**
	 * The thirteen abs__ names take 0x7f060001 to 0x7f06000D.
	 */
	public static final int abs__action_bar_home_description = 0x7f060001;
	public static final int abs__action_bar_up_description = 0x7f060002;
	public static final int abs__action_menu_overflow_description = 0x7f060003;
	public static final int abs__action_mode_done = 0x7f060004;
	public static final int abs__activity_chooser_view_see_all = 0x7f060005;
	public static final int abs__activitychooserview_choose_application = 0x7f060006;
	public static final int abs__searchview_description_clear = 0x7f060007;
	public static final int abs__searchview_description_query = 0x7f060008;
	public static final int abs__searchview_description_search = 0x7f060009;
	/**
	 * Counting is hexadecimal: this tenth entry is 0x0A, and the sixteenth, cancel, is 0x10.
	 */
	public static final int abs__searchview_description_submit = 0x7f06000A;
	public static final int abs__searchview_description_voice = 0x7f06000B;
	public static final int abs__shareactionprovider_share_with = 0x7f06000C;
	public static final int abs__shareactionprovider_share_with_application = 0x7f06000D;
	public static final int accept = 0x7f06000E;
	public static final int app_name = 0x7f06000F;
	public static final int cancel = 0x7f060010;
	public static final int changelog_accept = 0x7f060011;
	public static final int changelog_title = 0x7f060012;
	/**
	 * The common_ names fill 0x13 to 0x2E, 28 values; the common_google_play_services ones among
	 * them run from 0x16 to 0x2B, 22 values.
	 */
	public static final int common_android_wear_notification_needs_update_text = 0x7f060013;
	public static final int common_android_wear_update_text = 0x7f060014;
	public static final int common_android_wear_update_title = 0x7f060015;
	public static final int common_google_play_services_enable_button = 0x7f060016;
	public static final int common_google_play_services_enable_text = 0x7f060017;
	public static final int common_google_play_services_enable_title = 0x7f060018;
	public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f060019;
	public static final int common_google_play_services_install_button = 0x7f06001A;
	public static final int common_google_play_services_install_text_phone = 0x7f06001B;
	public static final int common_google_play_services_install_text_tablet = 0x7f06001C;
	public static final int common_google_play_services_install_title = 0x7f06001D;
	public static final int common_google_play_services_invalid_account_text = 0x7f06001E;
	public static final int common_google_play_services_invalid_account_title = 0x7f06001F;
	public static final int common_google_play_services_needs_enabling_title = 0x7f060020;
	public static final int common_google_play_services_network_error_text = 0x7f060021;
	public static final int common_google_play_services_network_error_title = 0x7f060022;
	public static final int common_google_play_services_notification_needs_installation_title = 0x7f060023;
	public static final int common_google_play_services_notification_needs_update_title = 0x7f060024;
	public static final int common_google_play_services_notification_ticker = 0x7f060025;
	public static final int common_google_play_services_unknown_issue = 0x7f060026;
	public static final int common_google_play_services_unsupported_text = 0x7f060027;
	public static final int common_google_play_services_unsupported_title = 0x7f060028;
	public static final int common_google_play_services_update_button = 0x7f060029;
	public static final int common_google_play_services_update_text = 0x7f06002A;
	public static final int common_google_play_services_update_title = 0x7f06002B;
	/**
	 * common_open_on_phone and the two common_signin names close the common_ run at 0x2C to 0x2E.
	 */
	public static final int common_open_on_phone = 0x7f06002C;
	public static final int common_signin_button_text = 0x7f06002D;
	public static final int common_signin_button_text_long = 0x7f06002E;
	public static final int crash_toast_text = 0x7f06002F;
	public static final int create_calendar_message = 0x7f060030;
	public static final int create_calendar_title = 0x7f060031;
	public static final int decline = 0x7f060032;
	public static final int done = 0x7f060033;
	/**
	 * The three eula_ names end at 0x36, right before forecastKey opens the Key and Name pairs.
	 */
	public static final int eula_accept = 0x7f060034;
	public static final int eula_refuse = 0x7f060035;
	public static final int eula_title = 0x7f060036;
	/**
	 * The Key and Name entries come in pairs, each Key one below its Name; for example,
	 * forecastKey is 0x7f060037 and forecastName is 0x7f060038. notificationKey at 0x7f060040 has
	 * no matching Name.
	 */
	public static final int forecastKey = 0x7f060037;
	public static final int forecastName = 0x7f060038;
	/**
	 * launchClass and menu_settings sit between the forecast and models pairs only because of name
	 * order, and neither has a Key or Name partner.
	 */
	public static final int launchClass = 0x7f060039;
	/**
	 * Shares its name with ViewIds.menu_settings (0x7f0a0075) but not its value.
	 */
	public static final int menu_settings = 0x7f06003A;
	/**
	 * Counting forecast, the pairs are forecast, models, myLocation, prevTrack, radar, satellite,
	 * surfAnal and weather: eight in all.
	 */
	public static final int modelsKey = 0x7f06003B;
	public static final int modelsName = 0x7f06003C;
	public static final int myLocationKey = 0x7f06003D;
	public static final int myLocationName = 0x7f06003E;
	public static final int no = 0x7f06003F;
	/**
	 * It sorts after no because no is its prefix.
	 */
	public static final int notificationKey = 0x7f060040;
	/**
	 * The three pref_ names take 0x41 to 0x43.
	 */
	public static final int pref_acra_disabled = 0x7f060041;
	public static final int pref_acra_enabled = 0x7f060042;
	public static final int pref_disable_acra = 0x7f060043;
	/**
	 * prevTrack comes after the pref_ names because "pref" sorts before "prev".
	 */
	public static final int prevTrackKey = 0x7f060044;
	public static final int prevTrackName = 0x7f060045;
	public static final int radarKey = 0x7f060046;
	public static final int radarName = 0x7f060047;
	public static final int satelliteKey = 0x7f060048;
	public static final int satelliteName = 0x7f060049;
	public static final int set = 0x7f06004A;
	/**
	 * message sorts before title, so the message entry takes the lower value, as
	 * create_calendar_message does against create_calendar_title.
	 */
	public static final int store_picture_message = 0x7f06004B;
	public static final int store_picture_title = 0x7f06004C;
	public static final int surfAnalKey = 0x7f06004D;
	public static final int surfAnalName = 0x7f06004E;
	/**
	 * wallet_buy_button_place_holder is the only entry between the surfAnal and weather pairs.
	 */
	public static final int wallet_buy_button_place_holder = 0x7f06004F;
	public static final int weatherKey = 0x7f060050;
	public static final int weatherName = 0x7f060051;
	/**
	 * The highest value here; 0x7f060053 is the next free value in the same sequence.
	 */
	public static final int yes = 0x7f060052;
}
