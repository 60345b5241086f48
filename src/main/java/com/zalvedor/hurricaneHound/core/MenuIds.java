/*
 * Gives three menu names consecutive values, 0x7f0e0000 to 0x7f0e0002, in name order.
 */
package com.zalvedor.hurricaneHound.core;

public final class MenuIds {
	public static final int doc_context_menu = 0x7f0e0000;
	public static final int menu = 0x7f0e0001;
	public static final int sat_context_menu = 0x7f0e0002;
}
