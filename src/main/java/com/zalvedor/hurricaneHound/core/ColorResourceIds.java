/*
 * Holds fixed int ids under color names as static final constants in a final class. Being
 * compile-time constants, they are copied into each class that reads them, so a changed value
 * needs those readers recompiled. The 54 values are distinct and fill one unbroken run from
 * 2131296256 to 2131296309, declared in an order unrelated to their values.
 */
package com.zalvedor.hurricaneHound.core;

public final class ColorResourceIds {
	public static final int common_signin_btn_default_background = 2131296275;
	public static final int abs__background_holo_dark = 2131296258;
	public static final int abs__background_holo_light = 2131296259;
	/**
	 * cat1 through cat5 take consecutive values in category order, cat1 at 2131296265 up to cat5
	 * at 2131296269, so cat1 plus 3 equals cat4; stepping between categories by arithmetic works
	 * only while this run stays unbroken.
	 */
	public static final int cat5 = 2131296269;
	public static final int cat1 = 2131296265;
	public static final int cat4 = 2131296268;
	public static final int cat2 = 2131296266;
	public static final int cat3 = 2131296267;
	public static final int common_signin_btn_text_light = 2131296307;
	public static final int common_signin_btn_light_text_disabled = 2131296277;
	public static final int common_signin_btn_light_text_default = 2131296276;
	public static final int common_signin_btn_light_text_focused = 2131296278;
	public static final int common_signin_btn_light_text_pressed = 2131296279;
	public static final int common_signin_btn_text_dark = 2131296306;
	public static final int common_signin_btn_dark_text_disabled = 2131296272;
	public static final int common_signin_btn_dark_text_default = 2131296271;
	public static final int common_signin_btn_dark_text_focused = 2131296273;
	public static final int common_signin_btn_dark_text_pressed = 2131296274;
	public static final int docbg = 2131296281;
	public static final int errorcone = 2131296282;
	public static final int black = 2131296264;
	public static final int nostorm = 2131296286;
	/**
	 * The three probability colors do not rise with their names: highprob is 2131296283, below
	 * lowprob at 2131296284 and medprob at 2131296285, so sorting these ids numerically gives
	 * high, low, medium.
	 */
	public static final int lowprob = 2131296284;
	public static final int medprob = 2131296285;
	public static final int panelbgopaque = 2131296288;
	public static final int common_action_bar_splitter = 2131296270;
	/**
	 * panelbg at 2131296287 and panelbgopaque at 2131296288 are adjacent values, though they are
	 * declared in reverse order here.
	 */
	public static final int panelbg = 2131296287;
	public static final int wallet_holo_blue_light = 2131296300;
	public static final int highprob = 2131296283;
	public static final int abs__primary_text_holo_dark = 2131296304;
	public static final int abs__primary_text_holo_light = 2131296305;
	public static final int abs__bright_foreground_disabled_holo_light = 2131296261;
	public static final int wallet_primary_text_holo_light = 2131296308;
	public static final int wallet_dim_foreground_disabled_holo_dark = 2131296292;
	public static final int wallet_secondary_text_holo_dark = 2131296309;
	public static final int abs__bright_foreground_disabled_holo_dark = 2131296260;
	public static final int abs__primary_text_disable_only_holo_dark = 2131296302;
	public static final int abs__primary_text_disable_only_holo_light = 2131296303;
	public static final int wallet_hint_foreground_holo_dark = 2131296298;
	public static final int wallet_hint_foreground_holo_light = 2131296299;
	public static final int abs__bright_foreground_holo_dark = 2131296262;
	public static final int abs__bright_foreground_holo_light = 2131296263;
	/**
	 * disabled, 2131296280, follows common_signin_btn_light_text_pressed at 2131296279 and
	 * precedes docbg at 2131296281.
	 */
	public static final int disabled = 2131296280;
	public static final int wallet_dim_foreground_holo_dark = 2131296293;
	public static final int wallet_bright_foreground_disabled_holo_light = 2131296289;
	public static final int wallet_highlighted_text_holo_light = 2131296297;
	public static final int wallet_bright_foreground_holo_light = 2131296291;
	public static final int wallet_highlighted_text_holo_dark = 2131296296;
	public static final int wallet_bright_foreground_holo_dark = 2131296290;
	/**
	 * TD and TS hold the two lowest values of the run, 2131296256 and 2131296257.
	 */
	public static final int TD = 2131296256;
	public static final int TS = 2131296257;
	public static final int wallet_dim_foreground_inverse_holo_dark = 2131296295;
	public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 2131296294;
	public static final int wallet_link_text_light = 2131296301;
}
