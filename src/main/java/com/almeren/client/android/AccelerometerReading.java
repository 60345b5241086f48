/*
 * Carries one accelerometer sample from the tracking pass's sensor listener to activity
 * recognition.
 */
package com.almeren.client.android;

/**
 * One sensor sample; the timestamp is in milliseconds.
 */
class AccelerometerReading {
	private final int type;
	private final long timestamp;
	/**
	 * Stored and returned exactly as passed, without a copy, so the listener clones the event
	 * array before building a reading.
	 */
	private final float[] values;

	AccelerometerReading(int type, long timestamp, float[] values) {
		this.type = type;
		this.timestamp = timestamp;
		this.values = values;
	}

	public int getType() {
		return type;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public float[] getValues() {
		return values;
	}
}
