/*
 * Creates threads with the JDK default factory and installs one shared uncaught-exception handler
 * on each; ParallelSupport uses it with PrintingExceptionHandler for its cached pool.
 */
package com.almeren.client.android.threading;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

class HandlerThreadFactory implements ThreadFactory {
    private static final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    private final Thread.UncaughtExceptionHandler exceptionHandler;

    HandlerThreadFactory(Thread.UncaughtExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    public Thread newThread(Runnable r) {
        Thread t = defaultFactory.newThread(r);
        t.setUncaughtExceptionHandler(this.exceptionHandler);
        return t;
    }
}
