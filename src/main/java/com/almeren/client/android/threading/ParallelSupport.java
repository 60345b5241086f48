/*
 * One static cached thread pool plus integer helpers for power-of-two sizes. submit hands tasks to
 * the pool, whose threads print uncaught exceptions, and waitForAll blocks on the returned
 * futures. threadCount is fixed at class load to the largest power of two not above the processor
 * count.
 */
package com.almeren.client.android.threading;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ParallelSupport {
    private static final ExecutorService executor = Executors.newCachedThreadPool(new HandlerThreadFactory(new PrintingExceptionHandler()));
    /**
     * Example: 6 processors give 4, and 8 give 8.
     */
    private static int threadCount = floorPowerOfTwo(getCpuCount());
    private static int blockSize = 8192;
    private static int mixedRadixLimit = 65536;
    private static int bluesteinLimit = 65536;
    private static int parallelLimit = 65536;

    public static Future submit(Runnable task) {
        // An exception thrown by the task is stored in the Future instead of reaching the thread's
        // handler, so it surfaces in waitForAll.
        return executor.submit(task);
    }

    public static void waitForAll(Future[] tasks) {
        // waits for every task, even after one fails; an interrupt stops the wait and stays set
        for(Future future : tasks) {
            try {
                future.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }
        }

    }

    public static int getBlockSize() {
        return blockSize;
    }

    public static int getMixedRadixLimit() {
        return mixedRadixLimit;
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static int getThreadCount() {
        return threadCount;
    }

    public static int floorPowerOfTwo(int x) {
        if(x < 1) {
            throw new IllegalArgumentException("x must be greater or equal 1");
        } else {
            // Worked through logarithms: x=12 gives log2 of about 3.58, floor 3, result 8.
            return (int)Math.pow(2.0D, Math.floor(Math.log((double)x) / Math.log(2.0D)));
        }
    }

    public static boolean isPowerOfTwo(int x) {
        // x & (x - 1) clears the lowest set bit, leaving zero only for a single-bit value: 8 & 7 =
        // 0, but 12 & 11 = 8.
        return x > 0 && (x & x - 1) == 0;
    }

    public static int nextPowerOfTwo(int x) {
        if(x < 1) {
            throw new IllegalArgumentException("x must be greater or equal 1");
        } else {
            if(!isPowerOfTwo(x)) {
                // spread the highest set bit into all lower bits, then round up
                x |= x >>> 1;
                x |= x >>> 2;
                x |= x >>> 4;
                x |= x >>> 8;
                x |= x >>> 16;
                x |= x >>> 32;
                // Example: 5 (101) spreads to 111 = 7, then becomes 8; a power of two is returned
                // unchanged.
                ++x;
            }

            return x;
        }
    }
}
