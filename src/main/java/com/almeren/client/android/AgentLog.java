package com.almeren.client.android;

import android.util.Log;

/**
 * Every method except logErrorOrThrow prints only when Config.debug is set.
 */
public class AgentLog {
    private static LogPrinter printer;

    static{
        // Runs once at class load, so printer is set before any log call.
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
    public static void logDebug(String message, Object... messageParts) {
        if(Config.debug) printer.print(Log.DEBUG, message, messageParts);
    }

    /**
     * In release builds the message is logged under "ZoneSdk". In debug builds it is logged under
     * the given tag and then raised as an IllegalStateException, so callers must tolerate a throw
     * in debug.
     */
    public static void logErrorOrThrow(String messageLie, String... messageParts) {
        if(!Config.debug){
            messageLie = "ZoneSdk";
        }
        String truth = printer.print(Log.ERROR, messageLie, messageParts);
        if(Config.debug){
            throw new IllegalStateException(truth);
        }
    }

    public static void logException(String message, Throwable e) {
        logError("ZoneSdk", message, e);
    }

    public static void logError(String message) {
        logError("ZoneSdk", message);
    }

    public static void logVerbose(String message, Object... messageParts) {
        if(Config.debug) printer.print(Log.VERBOSE, message, messageParts);
    }

    public static void logWarn(String message) {
        logWarn("ZoneSdk", message);
    }
    public static void logWarn(String message, Object... messageParts) {
        if(Config.debug) printer.print(Log.WARN, message, messageParts);
    }

    public static void logVerbose(String message) {
        logVerbose("ZoneSdk", message);
    }

    public static void logInfo(String message, Object... messageParts) {
        if(Config.debug) printer.print(Log.INFO, message, messageParts);
    }

    public static void logError(String message, Object... messageParts) {
        if(Config.debug) printer.print(Log.ERROR, message, messageParts);
    }


}
