/*
 * A plain three-value enum with no fields or methods.
 */
package com.almeren.client.android;

/**
 * Where the user is against the nearest zone. The name is stored, so renaming changes stored values.
 */
enum Zone {
	IN,
	OUT,
	UNKNOWN
}
