/*
 * Click handler that opens a storm's public advisory page in DocumentActivity, passing the page
 * address and a display title as intent extras.
 */
package com.zalvedor.hurricaneHound.core;

import android.content.Intent;
import android.view.View;

import com.zalvedor.mapwrap.MapWrapper;

class AdvisoryLinkListener implements View.OnClickListener {
	final String stormName;
	final String stormCode;
	final int advisoryNumber;
	final MapWrapper mapView;

	AdvisoryLinkListener(StormPointElement owner, String stormCode, int advisoryNumber, MapWrapper mapView, String stormName) {
		this.stormCode = stormCode;
		this.advisoryNumber = advisoryNumber;
		this.mapView = mapView;
		this.stormName = stormName;
	}

	@Override
	public void onClick(View v) {
		// The code and number are joined with no separator, so code "AL04" with advisory 12 gives
		// ".../MIATCPAL0412.shtml?text".
		String url = String.format("http://www.nhc.noaa.gov/text/MIATCP%s%d.shtml?text", stormCode, advisoryNumber);

		Intent i = new Intent(mapView.getContext(), DocumentActivity.class);
		i.setAction(android.content.Intent.ACTION_VIEW);
		i.putExtra("com.zalvedor.hurricaneHound.core.documenturl", url);
		i.putExtra("com.zalvedor.hurricaneHound.core.documenttitle", "Public Advisory - " + stormName);
		// The activity is started from the map view's context, so the listener needs no context of
		// its own.
		mapView.getContext().startActivity(i);
	}
}
