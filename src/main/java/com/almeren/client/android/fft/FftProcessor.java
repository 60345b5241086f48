/*
 * Holds one JTransforms plan of length n; transform overwrites the given array with the spectrum,
 * so the array must hold n floats.
 */
package com.almeren.client.android.fft;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * Real forward FFT of a fixed length, in place and packed: a[0] is bin 0, a[2k] and a[2k+1] the
 * real and imaginary parts of bin k.
 */
public class FftProcessor {
	private final FloatFFT_1D fft;

	public FftProcessor(int n) {
		fft = new FloatFFT_1D(n);
	}

	public void transform(float[] a) {
		fft.realForward(a);
	}
}
