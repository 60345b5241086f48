/*
 * Classifies a window of sensor readings as walking, stationary or unknown. recognizeActivity
 * keeps only accelerometer readings and rejects windows that are too short or too sparse. It turns
 * each reading into the length of its x/y/z vector and takes the strongest nonzero-frequency bin
 * of computeSpectrum's FFT as the movement frequency. classifyActivity maps that frequency and its
 * magnitude to a code, and each of the three return paths also logs the label to EventLogger.
 */
package com.almeren.client.android;

import android.hardware.Sensor;

import com.almeren.client.android.fft.FftProcessor;

import java.util.ArrayList;
import java.util.List;

class ActivityRecognizer {
	// activity codes: 0 = walking, 1 = stationary, 2 = unknown
	private static int classifyActivity(float freq, float mag) {
		AgentLog.logInfo("ActivityRecognizer", "fundamental freq: ", freq);
		AgentLog.logInfo("ActivityRecognizer", "magnitude: ", mag);
		
		if (mag > 5 && freq < 2.0 && freq > 0.8) {
			return 0;
		} else {
			return mag < Config.stationaryThreshold ? 1 : 2;
		}
	}

	public static int recognizeActivity(List<AccelerometerReading> readings) {
		List<AccelerometerReading> copy = filterReadings(readings);

		if (copy.size() < 2) {		// we need at least 2 readings to compute duration
			AgentLog.logInfo("ActivityRecognizer", "Activity: unknown less than 2 data points");
			EventLogger.logEventNoForce("activity", "unknown");
			return 2;
		}

		// Timestamps are milliseconds turned into seconds, and only the first and last are used,
		// so the readings must be in time order.
		float duration = (copy.get(copy.size()-1).getTimestamp()
				- copy.get(0).getTimestamp()) / 1000f;

		AgentLog.logInfo("ActivityRecognizer", "# total accelerometer readings: ", copy.size());

		// Rejects sparse windows: with a minimum of 20 Hz over 10 s, fewer than 200 readings
		// returns unknown.
		if (copy.size() < Config.minFrequency * duration) {
			AgentLog.logInfo("ActivityRecognizer", "Activity: unknown, frequency less than ", Config.minFrequency + "Hz in " + copy.size() + " readings");
			EventLogger.logEventNoForce("activity", "unknown");
			return 2;
		}

		AgentLog.logInfo("ActivityRecognizer", "duration (sec): ", duration);

		// compute the magnitude of the acceleration vector
		float[] mVec = new float[copy.size()];
		for (int i = 0; i < mVec.length; i++) {
			double sumSqrs = ((copy.get(i).getValues()[0] * copy.get(i).getValues()[0]) +
				(copy.get(i).getValues()[1] * copy.get(i).getValues()[1]) +
				(copy.get(i).getValues()[2] * copy.get(i).getValues()[2]));
			mVec[i] = (float)Math.sqrt(sumSqrs);
		}

		// compute the FFT
		float[] powerSpectrum = computeSpectrum(mVec);
		float fundamentalFreq = 0;
		float magnitude = 0;
		// Bin 0 is skipped and ties keep the lower bin; if no bin beats 0, the frequency and
		// magnitude stay 0.
		for (int i = 0; i < powerSpectrum.length; i++) {
			if (powerSpectrum[i] > magnitude && i > 0) {
				magnitude = powerSpectrum[i];
				fundamentalFreq = i;
			}
		}
		
		// A bin index over the window length gives hertz: a peak at bin 15 of a 10 s window is 1.5
		// Hz.
		int activity = classifyActivity(fundamentalFreq/duration, magnitude);
		AgentLog.logInfo("ActivityRecognizer", "Activity: ", activity);
		EventLogger.logEventNoForce("activity", activityLabel(activity));
		return activity;
	}

	private static String activityLabel(int activity) {
		switch (activity) {
		case 0:
			return "walking";
		case 1:
			return "stationary";
		case 2:
			return "unknown";
		}
		return null;
	}

	/**
	 * A null or empty input gives an empty list, which recognizeActivity reports as unknown.
	 */
	private static List<AccelerometerReading> filterReadings(List<AccelerometerReading> readings) {
		List<AccelerometerReading> copy = new ArrayList<AccelerometerReading>();

		// validate that the readings are non-empty
		if (null != readings && !readings.isEmpty()) {
			// let's copy the accelerometer readings into the local list, filtering out the others
			for (AccelerometerReading r : readings) {
				if (r.getType() == Sensor.TYPE_ACCELEROMETER) {
					copy.add(r);
				}
			}
		}
		return copy;
	}

	/**
	 * The FFT works in place on a clone, so mVec is left unchanged. Bins above 0 are read as real
	 * and imaginary pairs, and there are N/2 bins, so 5 samples give 2.
	 */
	private static float[] computeSpectrum(float[] mVec) {
		FftProcessor fft = new FftProcessor(mVec.length);
		float[] result = mVec.clone();
		fft.transform(result);

		float[] powerSpectrum = new float[mVec.length / 2];
		for (int i = 0; i < powerSpectrum.length; i++) {
			//sqrt( (real*real) + (imaginary*imaginary) )
			if (i == 0) {
				powerSpectrum[i] = result[0];
			} else {
				powerSpectrum[i] = (float) Math.sqrt(result[i*2]*result[i*2] + result[i*2+1]*result[i*2+1]);
			}
		}
		return powerSpectrum;
	}
}
