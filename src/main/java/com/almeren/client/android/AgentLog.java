/*
 * Static logging front end that sends every entry through one LogPrinter, created by the static
 * initializer before any call. Each method except logErrorOrThrow prints only when Config.debug is
 * true, and the overloads without a tag use "ZoneSdk". logErrorOrThrow always prints an error
 * entry, and in debug mode it then throws it as an exception.
 */
package com.almeren.client.android;

import android.util.Log;

public class AgentLog {
    /**
     * Assigned by initLogger, which the static block runs, so it is set before any logging method
     * can run.
     */
    private static LogPrinter printer;

    static{
        initLogger();
    }
    static void initLogger() {
        printer = new AndroidLogPrinter();
    }


    public static void logDebug(String message) {
        logDebug("ZoneSdk", message);
    }

    public static void logError(String message, Throwable e) {
        logError("ZoneSdk", message, e);
    }
    public static void logDebug(String tag, Object... messageParts) {
        if(Config.debug) printer.print(Log.DEBUG, tag, messageParts);
    }

    /**
     * Prints whatever Config.debug is. Outside debug mode the caller's tag is replaced by
     * "ZoneSdk". In debug mode the printed text becomes the message of the IllegalStateException,
     * so callers see an exception only when Config.debug is true.
     */
    public static void logErrorOrThrow(String tag, String... messageParts) {
        if(!Config.debug){
            tag = "ZoneSdk";
        }
        String text = printer.print(Log.ERROR, tag, messageParts);
        if(Config.debug){
            throw new IllegalStateException(text);
        }
    }

    public static void logError(String message) {
        logError("ZoneSdk", message);
    }

    public static void logVerbose(String tag, Object... messageParts) {
        if(Config.debug) printer.print(Log.VERBOSE, tag, messageParts);
    }

    public static void logWarn(String message) {
        logWarn("ZoneSdk", message);
    }
    public static void logWarn(String tag, Object... messageParts) {
        if(Config.debug) printer.print(Log.WARN, tag, messageParts);
    }

    public static void logVerbose(String message) {
        logVerbose("ZoneSdk", message);
    }

    public static void logInfo(String tag, Object... messageParts) {
        if(Config.debug) printer.print(Log.INFO, tag, messageParts);
    }

    public static void logError(String tag, Object... messageParts) {
        if(Config.debug) printer.print(Log.ERROR, tag, messageParts);
    }


}
