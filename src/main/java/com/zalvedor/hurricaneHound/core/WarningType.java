package com.zalvedor.hurricaneHound.core;

/**
 * An enumeration to represent warning types.
 */
enum WarningType {
	/**
	 * Used for any "tcww" code that is not one of the four below.
	 */
	UNKNOWN,
	TWR, TWA, HWR, HWA
}
