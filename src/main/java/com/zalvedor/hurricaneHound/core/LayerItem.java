/*
 * One selectable map layer: its preference key, shown label, enabled state and paid-only flag.
 */
package com.zalvedor.hurricaneHound.core;

class LayerItem
{
	String		label;
	String		key;
	boolean		enabled;
	boolean		paidOnly;
}
