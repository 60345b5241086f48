/*
 * Declares an empty final class with no fields or methods.
 */
package com.zalvedor.hurricaneHound.core;

public final class PlaceholderHolder {
}
