/*
 * Applies a finished storm list load to the owning fragment. It stops the progress indicator and
 * stores the list, or an empty list with an error toast when the load gave null. It then hands the
 * list to an existing storm overlay and refreshes an existing map.
 */
package com.zalvedor.hurricaneHound.core;

import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A Runnable that updates the storm list once loading is complete.
 */
class StormListUpdater implements Runnable {
	final StormListLoader owner;
	final List storms;

	StormListUpdater(StormListLoader owner, List storms) {
		this.owner = owner;
		this.storms = storms;
	}

	@Override
	public void run() {
		SherlockFragmentActivity activity = (SherlockFragmentActivity) owner.owner
				.getActivity();
		if (activity != null) {
			activity.setSupportProgressBarIndeterminateVisibility(false);
		}
		// A failed load leaves lastLoaded and reloadPending unchanged.
		if (storms == null) {
			if (activity != null) {
				Toast.makeText(activity, "Error loading current storm information",
						Toast.LENGTH_LONG).show();
			}
			owner.owner.storms = new ArrayList();
		} else {
			owner.owner.storms = storms;
			owner.owner.lastLoaded = new Date();
			owner.owner.reloadPending = true;
		}

		// If the map overlay already exists, populate its elements.
		if (owner.owner.stormLayer != null) {
			owner.owner.stormLayer.elements = owner.owner.storms;
			// Cleared so that StormOverlay.computeBounds recomputes from the new elements rather
			// than returning its cached box.
			owner.owner.stormLayer.cachedBounds = null;
		}
		if (owner.owner.mapView != null) {
			owner.owner.updateMap();
		}

	}
}
