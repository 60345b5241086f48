/*
 * States a WeatherTile moves through while it waits, downloads, holds its image, is freed, or is
 * found outside the imagery bounds.
 */
package com.zalvedor.hurricaneHound.core;

enum TileState {
    UNLOADED,
    LOADING,
    LOADED,
    RECYCLED,
    BLANK
}
