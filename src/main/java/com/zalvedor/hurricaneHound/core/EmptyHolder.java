/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.zalvedor.hurricaneHound.core;

class EmptyHolder
{
}
