/*
 * Assigns 149 view names int values with upper half 0x7f0a, filling every low half from 0x0000
 * (none) to 0x0094 (pf4_ir) exactly once, so no two names here share a value. Names are ordered by
 * character code, which places capitals first, then '_', then lower case. Value order follows a
 * separate pattern, so a name's neighbour in value can sit anywhere in the list. As compile-time
 * constants the values are copied into the classes that read them, which must be recompiled after
 * any renumbering.
 */
package com.zalvedor.hurricaneHound.core;

public final class ViewIds {
	/**
	 * Entries are sorted by name, not by value, so the lower halves jump around.
	 */
	public static final int CheckBox01 = 0x7f0a0054;
	public static final int HorizontalScrollView01 = 0x7f0a004e;
	public static final int ImagePane = 0x7f0a004c;
	public static final int LinearLayout01 = 0x7f0a0068;
	public static final int PubAdvButton = 0x7f0a006a;
	public static final int RelativeLayout01 = 0x7f0a004f;
	public static final int RelativeLayout02 = 0x7f0a0049;
	/**
	 * TextView02 is the last of the eight capitalised names; about follows because every capital
	 * has a lower character code than any lower-case letter.
	 */
	public static final int TextView02 = 0x7f0a0066;
	public static final int about = 0x7f0a0079;
	public static final int abs__action_bar = 0x7f0a0035;
	/**
	 * abs__action_bar_container holds 0x34, one below abs__action_bar at 0x35, although the list
	 * shows it second.
	 */
	public static final int abs__action_bar_container = 0x7f0a0034;
	public static final int abs__action_bar_subtitle = 0x7f0a0026;
	public static final int abs__action_bar_title = 0x7f0a0025;
	public static final int abs__action_context_bar = 0x7f0a0036;
	public static final int abs__action_menu_divider = 0x7f0a001f;
	public static final int abs__action_menu_presenter = 0x7f0a0020;
	public static final int abs__action_mode_bar = 0x7f0a003a;
	/**
	 * abs__action_mode_bar_stub at 0x39 and abs__action_mode_bar at 0x3A show the same inversion:
	 * lower value, yet earlier in the list.
	 */
	public static final int abs__action_mode_bar_stub = 0x7f0a0039;
	public static final int abs__action_mode_close_button = 0x7f0a0029;
	public static final int abs__activity_chooser_view_content = 0x7f0a002a;
	public static final int abs__checkbox = 0x7f0a0031;
	public static final int abs__content = 0x7f0a0037;
	public static final int abs__default_activity_button = 0x7f0a002d;
	public static final int abs__expand_activities_button = 0x7f0a002b;
	public static final int abs__home = 0x7f0a0021;
	public static final int abs__icon = 0x7f0a002f;
	public static final int abs__image = 0x7f0a002c;
	public static final int abs__imageButton = 0x7f0a0027;
	public static final int abs__list_item = 0x7f0a002e;
	public static final int abs__progress_circular = 0x7f0a0022;
	public static final int abs__progress_horizontal = 0x7f0a0023;
	public static final int abs__radio = 0x7f0a0032;
	public static final int abs__search_badge = 0x7f0a003d;
	public static final int abs__search_bar = 0x7f0a003c;
	public static final int abs__search_button = 0x7f0a003e;
	public static final int abs__search_close_btn = 0x7f0a0043;
	public static final int abs__search_edit_frame = 0x7f0a003f;
	public static final int abs__search_go_btn = 0x7f0a0045;
	public static final int abs__search_mag_icon = 0x7f0a0040;
	public static final int abs__search_plate = 0x7f0a0041;
	public static final int abs__search_src_text = 0x7f0a0042;
	public static final int abs__search_voice_btn = 0x7f0a0046;
	public static final int abs__shortcut = 0x7f0a0033;
	public static final int abs__split_action_bar = 0x7f0a0038;
	public static final int abs__submit_area = 0x7f0a0044;
	public static final int abs__textButton = 0x7f0a0028;
	public static final int abs__title = 0x7f0a0030;
	public static final int abs__up = 0x7f0a0024;
	/**
	 * adView and adWindow precede adjust_height because capital 'V' and 'W' sort before lower-case
	 * 'j', yet their values 0x47 and 0x59 lie far above adjust_height at 0x02.
	 */
	public static final int adView = 0x7f0a0047;
	public static final int adWindow = 0x7f0a0059;
	public static final int adjust_height = 0x7f0a0002;
	public static final int adjust_width = 0x7f0a0001;
	public static final int atl_discussion = 0x7f0a006e;
	/**
	 * Each _visible name and its _ir twin are adjacent in value, with _visible one lower, here
	 * 0x7C and 0x7D. The list shows _ir first since 'i' precedes 'v'. east, gulf, f1 to f4, pac
	 * and pf1 to pf4 keep the same pairing.
	 */
	public static final int atl_ir = 0x7f0a007d;
	public static final int atl_outlook = 0x7f0a006d;
	public static final int atl_visible = 0x7f0a007c;
	public static final int atlantic = 0x7f0a006b;
	public static final int atlanticheader = 0x7f0a006c;
	public static final int book_now = 0x7f0a001a;
	public static final int buyButton = 0x7f0a0015;
	public static final int buy_now = 0x7f0a0019;
	public static final int buy_with_google = 0x7f0a0018;
	public static final int classic = 0x7f0a001c;
	public static final int closebutton = 0x7f0a0050;
	public static final int contact = 0x7f0a0077;
	public static final int details = 0x7f0a0067;
	public static final int disableHome = 0x7f0a000e;
	public static final int discussionButton = 0x7f0a0069;
	public static final int docImage = 0x7f0a004d;
	public static final int docPane = 0x7f0a004a;
	public static final int document = 0x7f0a004b;
	public static final int donate_with_google = 0x7f0a001b;
	public static final int dontshow = 0x7f0a0051;
	public static final int east_ir = 0x7f0a007f;
	public static final int east_visible = 0x7f0a007e;
	public static final int edit_query = 0x7f0a003b;
	public static final int f1_ir = 0x7f0a0083;
	public static final int f1_visible = 0x7f0a0082;
	public static final int f2_ir = 0x7f0a0085;
	public static final int f2_visible = 0x7f0a0084;
	public static final int f3_ir = 0x7f0a0087;
	public static final int f3_visible = 0x7f0a0086;
	public static final int f4_ir = 0x7f0a0089;
	public static final int f4_visible = 0x7f0a0088;
	public static final int forecasts = 0x7f0a0073;
	public static final int fullscreen = 0x7f0a007b;
	public static final int grayscale = 0x7f0a001d;
	public static final int gulf_ir = 0x7f0a0081;
	public static final int gulf_visible = 0x7f0a0080;
	public static final int holo_dark = 0x7f0a0010;
	public static final int holo_light = 0x7f0a0011;
	public static final int homeAsUp = 0x7f0a000b;
	public static final int hybrid = 0x7f0a0006;
	public static final int infoPane = 0x7f0a0064;
	public static final int infobutton = 0x7f0a005d;
	public static final int layerlist = 0x7f0a0056;
	public static final int layers = 0x7f0a007a;
	public static final int layerselector = 0x7f0a0055;
	public static final int linearLayout1 = 0x7f0a0065;
	public static final int listMode = 0x7f0a0007;
	public static final int loadwait = 0x7f0a005f;
	public static final int mainlayout = 0x7f0a0057;
	public static final int mapcontainer = 0x7f0a0058;
	public static final int maplayout = 0x7f0a005a;
	public static final int mapview = 0x7f0a0060;
	/**
	 * match_parent, wrap_content, normal and similar names are plain constants in the same
	 * numbering as the rest.
	 */
	public static final int match_parent = 0x7f0a0017;
	/**
	 * menu_refresh and menu_settings are neighbours in both name and value, 0x75 and 0x76;
	 * contact, share, about, layers and fullscreen then continue the values to 0x7B.
	 */
	public static final int menu_refresh = 0x7f0a0075;
	public static final int menu_settings = 0x7f0a0076;
	public static final int monochrome = 0x7f0a001e;
	public static final int noStorms = 0x7f0a0061;
	/**
	 * none has low half 0x0000; the next values, 0x01 to 0x04, belong to adjust_width,
	 * adjust_height, normal and satellite, which are spread across the list.
	 */
	public static final int none = 0x7f0a0000;
	public static final int normal = 0x7f0a0003;
	/**
	 * pac_ir and pac_visible come before pacdiscussion because '_' has a lower character code than
	 * any lower-case letter.
	 */
	public static final int pac_ir = 0x7f0a008c;
	public static final int pac_visible = 0x7f0a008b;
	public static final int pacdiscussion = 0x7f0a0072;
	public static final int pacheader = 0x7f0a0070;
	public static final int pacific = 0x7f0a006f;
	/**
	 * pacificheader at 0x8A, pacheader at 0x70 and atlanticheader at 0x6C are three separate
	 * fields with separate values.
	 */
	public static final int pacificheader = 0x7f0a008a;
	public static final int pacoutlook = 0x7f0a0071;
	public static final int pf1_ir = 0x7f0a008e;
	public static final int pf1_visible = 0x7f0a008d;
	public static final int pf2_ir = 0x7f0a0090;
	public static final int pf2_visible = 0x7f0a008f;
	public static final int pf3_ir = 0x7f0a0092;
	public static final int pf3_visible = 0x7f0a0091;
	public static final int pf4_ir = 0x7f0a0094;
	public static final int pf4_visible = 0x7f0a0093;
	public static final int production = 0x7f0a0012;
	public static final int rowTextView = 0x7f0a0053;
	public static final int sandbox = 0x7f0a0013;
	public static final int sat_images = 0x7f0a0074;
	public static final int satbutton = 0x7f0a005e;
	public static final int satellite = 0x7f0a0004;
	public static final int selectionDetails = 0x7f0a0016;
	public static final int separator = 0x7f0a0052;
	public static final int share = 0x7f0a0078;
	public static final int showCustom = 0x7f0a000d;
	public static final int showHome = 0x7f0a000a;
	public static final int showTitle = 0x7f0a000c;
	/**
	 * storminfo here (0x7f0a0062) and LayoutIds.storminfo (0x7f030021) share only a name; their
	 * upper halves differ, as do those of about here and RawIds.about.
	 */
	public static final int storminfo = 0x7f0a0062;
	public static final int stormname = 0x7f0a0063;
	public static final int strict_sandbox = 0x7f0a0014;
	public static final int tabMode = 0x7f0a0008;
	public static final int terrain = 0x7f0a0005;
	/**
	 * title at 0x48 and abs__title at 0x30 are different fields; only the prefix tells them apart.
	 */
	public static final int title = 0x7f0a0048;
	public static final int toolbar = 0x7f0a005b;
	public static final int toolcontent = 0x7f0a005c;
	public static final int useLogo = 0x7f0a0009;
	/**
	 * wrap_content is last by name, yet its value 0x0F is among the lowest, between disableHome at
	 * 0x0E and holo_dark at 0x10.
	 */
	public static final int wrap_content = 0x7f0a000f;
}
