/*
 * Holds fixed int ids under array names as static final constants in a final class; they are
 * compile-time constants copied into each class that reads them, so a changed value needs those
 * readers recompiled.
 */
package com.zalvedor.hurricaneHound.core;

/**
 * The 22 values are distinct and fill one unbroken run from 2131165184 to 2131165205, though they
 * are declared out of numeric order.
 */
public final class ArrayResourceIds {
	public static final int image_names = 2131165200;
	public static final int image_filenames = 2131165199;
	public static final int themeValues = 2131165205;
	public static final int themeArray = 2131165204;
	public static final int basins = 2131165190;
	public static final int speedunits = 2131165202;
	public static final int speedunitsdesc = 2131165203;
	public static final int basinvalues = 2131165191;
	public static final int errorDistances = 2131165196;
	public static final int al_imagery_names = 2131165188;
	public static final int ep_imagery_names = 2131165195;
	public static final int paidonly = 2131165201;
	public static final int al_imagery_baseuris = 2131165187;
	public static final int ep_imagery_baseuris = 2131165194;
	public static final int al_doc_names = 2131165185;
	public static final int al_doc_uris = 2131165186;
	public static final int ep_doc_names = 2131165192;
	public static final int ep_doc_uris = 2131165193;
	public static final int Layers = 2131165184;
	public static final int basemaps = 2131165189;
	public static final int fontSizeArray = 2131165197;
	public static final int fontSizeValues = 2131165198;
}
