package com.almeren.client.android.fft;

/**
 * Multiplies interleaved (re, im) pairs in place for indices from (inclusive) to to (exclusive),
 * so several tasks can share one array on disjoint ranges.
 */
strictfp class FftProcessor$1 implements Runnable {
    final FftProcessor owner;
    final int from;
    final int to;
    final float[] data;

    FftProcessor$1(FftProcessor owner, int from, int to, float[] data) {
        this.owner = owner;
        this.from = from;
        this.to = to;
        this.data = data;
    }

    public void run() {
        // complex multiplication of each (re, im) pair by the convolution factors
        for(int i = this.from; i < this.to; ++i) {
            int j = i * 2;
            int k = j + 1;
            // The new imaginary part is kept aside because the next line overwrites data[j], which
            // it still needs.
            float tmp = this.data[j] * this.owner.convolutionFactors[k] + this.data[k] * this.owner.convolutionFactors[j];
            this.data[j] = this.data[j] * this.owner.convolutionFactors[j] - this.data[k] * this.owner.convolutionFactors[k];
            this.data[k] = tmp;
        }

    }
}
