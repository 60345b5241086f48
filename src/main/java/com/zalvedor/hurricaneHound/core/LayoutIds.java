/*
 * Gives 36 layout names int values that share the upper half 0x7f03 and run without gaps from
 * 0x7f030000 to 0x7f030023 in the order the names sort, so a value's low half is the name's
 * position counted from zero. Each field is a compile-time constant, so Java copies its value into
 * every class that reads it, and a changed value reaches those classes only when they are
 * recompiled.
 */
package com.zalvedor.hurricaneHound.core;

public final class LayoutIds {
	public static final int abs__action_bar_home = 0x7f030000;
	public static final int abs__action_bar_tab = 0x7f030001;
	public static final int abs__action_bar_tab_bar_view = 0x7f030002;
	public static final int abs__action_bar_title_item = 0x7f030003;
	public static final int abs__action_menu_item_layout = 0x7f030004;
	public static final int abs__action_menu_layout = 0x7f030005;
	public static final int abs__action_mode_bar = 0x7f030006;
	public static final int abs__action_mode_close_item = 0x7f030007;
	public static final int abs__activity_chooser_view = 0x7f030008;
	public static final int abs__activity_chooser_view_list_item = 0x7f030009;
	public static final int abs__list_menu_item_checkbox = 0x7f03000A;
	public static final int abs__list_menu_item_icon = 0x7f03000B;
	public static final int abs__list_menu_item_radio = 0x7f03000C;
	public static final int abs__popup_menu_item_layout = 0x7f03000D;
	public static final int abs__screen_action_bar = 0x7f03000E;
	public static final int abs__screen_action_bar_overlay = 0x7f03000F;
	public static final int abs__screen_simple = 0x7f030010;
	public static final int abs__screen_simple_overlay_action_mode = 0x7f030011;
	public static final int abs__search_dropdown_item_icons_2line = 0x7f030012;
	public static final int abs__search_view = 0x7f030013;
	public static final int abs__simple_dropdown_hint = 0x7f030014;
	public static final int ad = 0x7f030015;
	public static final int docview = 0x7f030016;
	public static final int docview7 = 0x7f030017;
	public static final int docviewv7 = 0x7f030018;
	/**
	 * dontshow here and ViewIds.dontshow share a name but not a value, 0x7f030019 against
	 * 0x7f0a0051, so the class name decides which one is meant.
	 */
	public static final int dontshow = 0x7f030019;
	public static final int header = 0x7f03001A;
	public static final int layerselectorrow = 0x7f03001B;
	public static final int layoutselector = 0x7f03001C;
	/**
	 * Worked example: main is the thirtieth name, so its low half is 0x1D, which is 29.
	 */
	public static final int main = 0x7f03001D;
	public static final int oldtrackmap = 0x7f03001E;
	public static final int sherlock_spinner_dropdown_item = 0x7f03001F;
	public static final int sherlock_spinner_item = 0x7f030020;
	public static final int storminfo = 0x7f030021;
	public static final int stormlist = 0x7f030022;
	public static final int trackmap = 0x7f030023;
}
