/*
 * Holds one constant, settings, alone in its upper half 0x7f04.
 */
package com.zalvedor.hurricaneHound.core;

public final class XmlIds {
	public static final int settings = 0x7f040000;
}
