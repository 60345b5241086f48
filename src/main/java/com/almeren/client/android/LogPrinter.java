/*
 * Writes one log entry at a Log priority and returns its text.
 */
package com.almeren.client.android;

interface LogPrinter {
    String print(int priority, String tag, Object... messageParts);
}
