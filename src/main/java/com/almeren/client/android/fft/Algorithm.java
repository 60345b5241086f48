package com.almeren.client.android.fft;

/**
 * Transform strategies; the constants carry neither data nor behaviour.
 */
enum Algorithm {
    SPLIT_RADIX,
    MIXED_RADIX,
    BLUESTEIN
}
