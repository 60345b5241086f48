package com.almeren.client.android.fft;

/**
 * Reads input[offset + from .. offset + to) and writes out[2 * from .. 2 * to), so out must hold
 * at least 2 * to floats.
 */
strictfp class FftProcessor$5 implements Runnable {
    final FftProcessor owner;
    final int from;
    final int to;
    final int offset;
    final float[] out;
    final float[] input;

    FftProcessor$5(FftProcessor owner, int from, int to, int offset, float[] out, float[] input) {
        this.owner = owner;
        this.from = from;
        this.to = to;
        this.offset = offset;
        this.out = out;
        this.input = input;
    }

    public void run() {
        // scale each real input value by the conjugated chirp factor
        for(int i = this.from; i < this.to; ++i) {
            int j = i * 2;
            int k = j + 1;
            // Input holds one real value per index, while out and chirpFactors are interleaved
            // with two floats per index.
            int idx = this.offset + i;
            this.out[j] = this.input[idx] * this.owner.chirpFactors[j];
            this.out[k] = -this.input[idx] * this.owner.chirpFactors[k];
        }

    }
}
