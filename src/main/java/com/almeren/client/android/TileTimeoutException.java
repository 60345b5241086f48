/*
 * Unchecked wrapper that lets a tile download timeout end the current pass.
 */
package com.almeren.client.android;

import java.net.SocketTimeoutException;

class TileTimeoutException extends RuntimeException {
    public TileTimeoutException(String message, SocketTimeoutException e) {
        super(message, e);
    }
}
