/*
 * Gives four names consecutive values, 0x7f050000 to 0x7f050003, in name order.
 */
package com.zalvedor.hurricaneHound.core;

public final class RawIds {
	public static final int about = 0x7f050000;
	public static final int changelog = 0x7f050001;
	public static final int eula = 0x7f050002;
	public static final int gtm_analytics = 0x7f050003;
}
