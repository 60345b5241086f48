/*
 * Checked exception that wraps the cause of a failed geometry download.
 */
package com.almeren.client.android;

class GeometryDownloadException extends Exception {
	public GeometryDownloadException(Exception e) {
		super(e);
	}
}
