/*
 * Runnable that lets FrontsLayer run its bulletin fetch and parse on the shared executor instead
 * of the UI thread.
 */
package com.zalvedor.hurricaneHound.core;

import com.zalvedor.mapwrap.MapWrapper;

class FrontsLoader implements Runnable {
	final FrontsLayer layer;
	final MapWrapper mapView;

	FrontsLoader(FrontsLayer frontsLayer, MapWrapper mapView) {
		this.layer = frontsLayer;
		this.mapView = mapView;
	}

	@Override
	public void run() {
		layer.loadFronts(mapView);
	}
}
