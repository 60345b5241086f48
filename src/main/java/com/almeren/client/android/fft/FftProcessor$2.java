package com.almeren.client.android.fft;

strictfp class FftProcessor$2 implements Runnable {
    final FftProcessor owner;
    final int start;
    final int count;
    final int size;
    final float[] input;
    final float[] out;
    final int outOffset;

    FftProcessor$2(FftProcessor owner, int start, int count, int size, float[] input, float[] out, int outOffset) {
        this.owner = owner;
        this.start = start;
        this.count = count;
        this.size = size;
        this.input = input;
        this.out = out;
        this.outOffset = outOffset;
    }

    /**
     * Works backwards from start + count: each split handles a sub-block ending at cur, then leaf
     * steps cover the rest in number-sized pieces.
     */
    public void run() {
        int cur = this.start + this.count;
        int number = this.size;

        // split the block into quarters until it is small enough for the leaf step
        while(number > 512) {
            number >>= 2;
            FftProcessor.access$2600(this.owner, number, this.input, cur - number, this.out, this.outOffset - (number >> 1));
        }

        FftProcessor.access$2500(this.owner, number, 1, this.input, cur - number, this.outOffset, this.out);
        int n = 0;
        int base = this.start - number;

        // The first leaf covered the last number elements; this walks down toward start. With
        // count 2048 and number 512, remaining goes 1536, 1024, 512, and the last leaf begins at
        // start.
        for(int remaining = this.count - number; remaining > 0; remaining -= number) {
            n++;
            // After the first leaf, which is fixed at type 1, each leaf's type comes from
            // access$2400 and depends on the running counter n.
            int leafType = FftProcessor.access$2400(this.owner, number, remaining, n, this.input, this.start, this.outOffset, this.out);
            FftProcessor.access$2500(this.owner, number, leafType, this.input, base + remaining, this.outOffset, this.out);
        }

    }
}
