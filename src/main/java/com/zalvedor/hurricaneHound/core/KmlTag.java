/*
 * The element kinds KmlHandler recognises, with UNKNOWN standing for every unmapped element name.
 */
package com.zalvedor.hurricaneHound.core;

enum KmlTag
{
	UNKNOWN, COORDINATES, DESCRIPTION, PLACEMARK, POINT, PPOINT, LINESTRING, LINEARRING
}
