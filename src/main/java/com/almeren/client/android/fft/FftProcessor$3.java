package com.almeren.client.android.fft;

strictfp class FftProcessor$3 implements Runnable {
    final FftProcessor owner;
    final int start;
    final int count;
    final int size;
    final float[] input;
    final float[] out;
    final int outOffset;

    FftProcessor$3(FftProcessor owner, int start, int count, int size, float[] input, float[] out, int outOffset) {
        this.owner = owner;
        this.start = start;
        this.count = count;
        this.size = size;
        this.input = input;
        this.out = out;
        this.outOffset = outOffset;
    }

    public void run() {
        int cur = this.start + this.count;
        int number = this.size;
        // depth grows fourfold per split, and n starts at half of it: no split gives n = 0, one
        // split gives n = 2.
        int depth = 1;

        // split the block into quarters until it is small enough for the leaf step
        while(number > 512) {
            number >>= 2;
            // The output offset here is shifted by number, whereas the $2 task shifts it by number
            // >> 1.
            this.owner.transformSubBlock(number, this.input, cur - number, this.out, this.outOffset - number);
            depth *= 4;
        }

        // The first leaf uses type 0; later leaves take their type from access$2400.
        FftProcessor.access$2500(this.owner, number, 0, this.input, cur - number, this.outOffset, this.out);
        int n = depth >> 1;
        // base + remaining steps down by number each pass, so the final leaf begins exactly at
        // start.
        int base = this.start - number;

        for(int remaining = this.count - number; remaining > 0; remaining -= number) {
            n++;
            int leafType = FftProcessor.access$2400(this.owner, number, remaining, n, this.input, this.start, this.outOffset, this.out);
            FftProcessor.access$2500(this.owner, number, leafType, this.input, base + remaining, this.outOffset, this.out);
        }

    }
}
