/*
 * Maps style and theme names to int constants whose upper half, 0x7f0d, is used by none of
 * LayoutIds, MenuIds, RawIds, ViewIds or XmlIds, so no value here can equal one there. Because of
 * the name ordering, each leading word forms one unbroken value range: Sherlock___ from 0x01,
 * TextAppearance_ from 0x0C, Theme_ from 0x26, the Wallet names from 0x2C and Widget from 0x30.
 * Keeping the gapless numbering while adding a name means shifting every value that sorts after
 * it. These are compile-time constants copied into the classes that read them, so all such readers
 * must then be recompiled.
 */
package com.zalvedor.hurricaneHound.core;

/**
 * Holds 95 constants numbered without gaps from 0x7f0d0000 to 0x7f0d005E, in name order, with
 * AppTheme taking the lowest value. The names sort with capitals before lower case, which is why
 * every Sherlock___ entry with three underscores sits ahead of TextAppearance_ and Theme_.
 * Sherlock___Theme and Theme_Sherlock are separate names with separate values and must not be
 * confused.
 */
public final class StyleIds {
	/**
	 * AppTheme is the only name in front of the Sherlock___ block, as 'A' precedes every other
	 * first letter used here.
	 */
	public static final int AppTheme = 0x7f0d0000;
	public static final int Sherlock___TextAppearance_Small = 0x7f0d0001;
	/**
	 * Sherlock___Theme at 0x02 is followed by its two variants, DarkActionBar at 0x03 and Light at
	 * 0x04, since a name sorts ahead of any longer name it begins.
	 */
	public static final int Sherlock___Theme = 0x7f0d0002;
	public static final int Sherlock___Theme_DarkActionBar = 0x7f0d0003;
	public static final int Sherlock___Theme_Light = 0x7f0d0004;
	public static final int Sherlock___Widget_ActionBar = 0x7f0d0005;
	public static final int Sherlock___Widget_ActionMode = 0x7f0d0006;
	public static final int Sherlock___Widget_ActivityChooserView = 0x7f0d0007;
	public static final int Sherlock___Widget_Holo_DropDownItem = 0x7f0d0008;
	public static final int Sherlock___Widget_Holo_ListView = 0x7f0d0009;
	public static final int Sherlock___Widget_Holo_Spinner = 0x7f0d000A;
	public static final int Sherlock___Widget_SearchAutoCompleteTextView = 0x7f0d000B;
	/**
	 * TextAppearance_Sherlock, the bare prefix of the 25 TextAppearance_ names after it, heads a
	 * block that ends at 0x25 with TextAppearance_Sherlock_Widget_TextView_SpinnerItem.
	 */
	public static final int TextAppearance_Sherlock = 0x7f0d000C;
	public static final int TextAppearance_Sherlock_Light_SearchResult = 0x7f0d000D;
	public static final int TextAppearance_Sherlock_Light_SearchResult_Subtitle = 0x7f0d000E;
	public static final int TextAppearance_Sherlock_Light_SearchResult_Title = 0x7f0d000F;
	/**
	 * Light names sort before SearchResult since 'L' precedes 'S', so
	 * TextAppearance_Sherlock_Light_Small at 0x10 and TextAppearance_Sherlock_Small at 0x16 sit
	 * six apart instead of next to each other.
	 */
	public static final int TextAppearance_Sherlock_Light_Small = 0x7f0d0010;
	public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Large = 0x7f0d0011;
	public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Small = 0x7f0d0012;
	public static final int TextAppearance_Sherlock_SearchResult = 0x7f0d0013;
	public static final int TextAppearance_Sherlock_SearchResult_Subtitle = 0x7f0d0014;
	public static final int TextAppearance_Sherlock_SearchResult_Title = 0x7f0d0015;
	public static final int TextAppearance_Sherlock_Small = 0x7f0d0016;
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Menu = 0x7f0d0017;
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle = 0x7f0d0018;
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle_Inverse = 0x7f0d0019;
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Title = 0x7f0d001A;
	public static final int TextAppearance_Sherlock_Widget_ActionBar_Title_Inverse = 0x7f0d001B;
	public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle = 0x7f0d001C;
	public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle_Inverse = 0x7f0d001D;
	public static final int TextAppearance_Sherlock_Widget_ActionMode_Title = 0x7f0d001E;
	public static final int TextAppearance_Sherlock_Widget_ActionMode_Title_Inverse = 0x7f0d001F;
	public static final int TextAppearance_Sherlock_Widget_DropDownHint = 0x7f0d0020;
	public static final int TextAppearance_Sherlock_Widget_DropDownItem = 0x7f0d0021;
	public static final int TextAppearance_Sherlock_Widget_PopupMenu = 0x7f0d0022;
	public static final int TextAppearance_Sherlock_Widget_PopupMenu_Large = 0x7f0d0023;
	public static final int TextAppearance_Sherlock_Widget_PopupMenu_Small = 0x7f0d0024;
	public static final int TextAppearance_Sherlock_Widget_TextView_SpinnerItem = 0x7f0d0025;
	/**
	 * Theme_IAPTheme leads the Theme_ block, 0x26 to 0x2B, because 'I' precedes 'S'; the Sherlock
	 * themes fill the other five values.
	 */
	public static final int Theme_IAPTheme = 0x7f0d0026;
	public static final int Theme_Sherlock = 0x7f0d0027;
	public static final int Theme_Sherlock_Light = 0x7f0d0028;
	public static final int Theme_Sherlock_Light_DarkActionBar = 0x7f0d0029;
	public static final int Theme_Sherlock_Light_NoActionBar = 0x7f0d002A;
	public static final int Theme_Sherlock_NoActionBar = 0x7f0d002B;
	/**
	 * The four Wallet names take 0x2C to 0x2F, between Theme_ and Widget, since 'Wa' sorts before
	 * 'Wi'.
	 */
	public static final int WalletFragmentDefaultButtonTextAppearance = 0x7f0d002C;
	public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 0x7f0d002D;
	public static final int WalletFragmentDefaultDetailsTextAppearance = 0x7f0d002E;
	public static final int WalletFragmentDefaultStyle = 0x7f0d002F;
	/**
	 * Widget at 0x30 is a prefix of every later name, which all begin Widget_Sherlock_, so it
	 * comes first; the 46 names from 0x31 to 0x5E follow it.
	 */
	public static final int Widget = 0x7f0d0030;
	/**
	 * Plain and Light forms are far apart: Widget_Sherlock_ActionBar is 0x31 and
	 * Widget_Sherlock_Light_ActionBar is 0x3D, twelve on, because the whole Light run sorts as one
	 * group between DropDownItem_Spinner at 0x3C and ListPopupWindow at 0x56, where 'g' precedes
	 * 's'.
	 */
	public static final int Widget_Sherlock_ActionBar = 0x7f0d0031;
	public static final int Widget_Sherlock_ActionBar_Solid = 0x7f0d0032;
	public static final int Widget_Sherlock_ActionBar_TabBar = 0x7f0d0033;
	public static final int Widget_Sherlock_ActionBar_TabText = 0x7f0d0034;
	public static final int Widget_Sherlock_ActionBar_TabView = 0x7f0d0035;
	public static final int Widget_Sherlock_ActionButton = 0x7f0d0036;
	public static final int Widget_Sherlock_ActionButton_CloseMode = 0x7f0d0037;
	public static final int Widget_Sherlock_ActionButton_Overflow = 0x7f0d0038;
	public static final int Widget_Sherlock_ActionMode = 0x7f0d0039;
	public static final int Widget_Sherlock_ActivityChooserView = 0x7f0d003A;
	public static final int Widget_Sherlock_Button_Small = 0x7f0d003B;
	public static final int Widget_Sherlock_DropDownItem_Spinner = 0x7f0d003C;
	public static final int Widget_Sherlock_Light_ActionBar = 0x7f0d003D;
	public static final int Widget_Sherlock_Light_ActionBar_Solid = 0x7f0d003E;
	/**
	 * An _Inverse name directly follows its base, so Widget_Sherlock_Light_ActionBar_Solid at 0x3E
	 * is one below its _Inverse form at 0x3F.
	 */
	public static final int Widget_Sherlock_Light_ActionBar_Solid_Inverse = 0x7f0d003F;
	public static final int Widget_Sherlock_Light_ActionBar_TabBar = 0x7f0d0040;
	public static final int Widget_Sherlock_Light_ActionBar_TabBar_Inverse = 0x7f0d0041;
	public static final int Widget_Sherlock_Light_ActionBar_TabText = 0x7f0d0042;
	public static final int Widget_Sherlock_Light_ActionBar_TabText_Inverse = 0x7f0d0043;
	public static final int Widget_Sherlock_Light_ActionBar_TabView = 0x7f0d0044;
	public static final int Widget_Sherlock_Light_ActionBar_TabView_Inverse = 0x7f0d0045;
	public static final int Widget_Sherlock_Light_ActionButton = 0x7f0d0046;
	public static final int Widget_Sherlock_Light_ActionButton_CloseMode = 0x7f0d0047;
	public static final int Widget_Sherlock_Light_ActionButton_Overflow = 0x7f0d0048;
	public static final int Widget_Sherlock_Light_ActionMode = 0x7f0d0049;
	public static final int Widget_Sherlock_Light_ActionMode_Inverse = 0x7f0d004A;
	public static final int Widget_Sherlock_Light_ActivityChooserView = 0x7f0d004B;
	public static final int Widget_Sherlock_Light_Button_Small = 0x7f0d004C;
	public static final int Widget_Sherlock_Light_DropDownItem_Spinner = 0x7f0d004D;
	public static final int Widget_Sherlock_Light_ListPopupWindow = 0x7f0d004E;
	public static final int Widget_Sherlock_Light_ListView_DropDown = 0x7f0d004F;
	public static final int Widget_Sherlock_Light_PopupMenu = 0x7f0d0050;
	public static final int Widget_Sherlock_Light_PopupWindow_ActionMode = 0x7f0d0051;
	public static final int Widget_Sherlock_Light_ProgressBar = 0x7f0d0052;
	public static final int Widget_Sherlock_Light_ProgressBar_Horizontal = 0x7f0d0053;
	public static final int Widget_Sherlock_Light_SearchAutoCompleteTextView = 0x7f0d0054;
	public static final int Widget_Sherlock_Light_Spinner_DropDown_ActionBar = 0x7f0d0055;
	public static final int Widget_Sherlock_ListPopupWindow = 0x7f0d0056;
	public static final int Widget_Sherlock_ListView_DropDown = 0x7f0d0057;
	public static final int Widget_Sherlock_PopupMenu = 0x7f0d0058;
	public static final int Widget_Sherlock_PopupWindow_ActionMode = 0x7f0d0059;
	public static final int Widget_Sherlock_ProgressBar = 0x7f0d005A;
	public static final int Widget_Sherlock_ProgressBar_Horizontal = 0x7f0d005B;
	public static final int Widget_Sherlock_SearchAutoCompleteTextView = 0x7f0d005C;
	public static final int Widget_Sherlock_Spinner_DropDown_ActionBar = 0x7f0d005D;
	/**
	 * Widget_Sherlock_TextView_SpinnerItem sorts last and holds the top value 0x7f0d005E; under
	 * the gapless rule, a name sorting after it would take 0x7f0d005F.
	 */
	public static final int Widget_Sherlock_TextView_SpinnerItem = 0x7f0d005E;
}
