/*
 * Only prints the stack trace to standard error; the thread still ends.
 */
package com.almeren.client.android.threading;

class PrintingExceptionHandler implements Thread.UncaughtExceptionHandler {
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
    }
}
