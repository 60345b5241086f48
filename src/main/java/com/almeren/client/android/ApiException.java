/*
 * Checked exception for a failed server call, with an optional underlying cause.
 */
package com.almeren.client.android;

/**
 * A failed call to the SDK's server.
 */
class ApiException extends Exception {
	public ApiException(String message) {
		super(message);
	}

	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
