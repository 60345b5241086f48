/*
 * Joins message parts into one line and writes it to the Android log at the given priority. If the
 * log call throws, it writes the line to standard output instead. It returns the text that was
 * written.
 */
package com.almeren.client.android;

import android.util.Log;

class AndroidLogPrinter implements LogPrinter {

    private static final String PRIORITIES_STR = "VDIWE";

    /**
     * Each part is appended and followed by a space, null parts become empty, and the result is
     * trimmed, so parts "a", null, "b" give "a  b". For the log, a Throwable also adds its stack
     * trace on a new line before its own text.
     */
    private static String format(boolean forConsole, Object... messageParts){
        if(messageParts == null || messageParts.length == 0){
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for(Object o : messageParts){
            if(!forConsole && o instanceof  Throwable){
                stringBuilder.append('\n').append(Log.getStackTraceString((Throwable)o));
            }
            stringBuilder.append(o == null? "" : o).append(' ');
        }

        return stringBuilder.toString().trim();
    }

    @Override
    public String print(int priority, String tag, Object... messageParts){
        String result = "";
        try{
            result = format(false, messageParts);
            Log.println(priority, tag, result);
        }catch (Exception e){
            // The console text leaves out stack traces. The priority letter is taken at offset
            // priority minus 2, so Log.ERROR (6) picks index 4.
            result = format(true, messageParts);
            // A priority outside 2..6 makes substring throw here.
            String priorityLetter = PRIORITIES_STR.substring(priority - 2, (priority - 2) + 1);
            System.out.format("LOG %s: %s: %s\n", priorityLetter, tag, result);
        }
        return result;
    }

}
