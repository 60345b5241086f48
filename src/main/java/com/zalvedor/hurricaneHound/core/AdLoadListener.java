package com.zalvedor.hurricaneHound.core;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Listener that shows the ad banner in place of the fallback layout once an
 * ad has loaded.
 */
class AdLoadListener extends AdListener {
	final AdBannerView owner;

	AdLoadListener(AdBannerView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();

		/*
		 * Flip the screen to reflect what ad was loaded.
		 */
		owner.amazonAdLayout.setVisibility(View.INVISIBLE);
		// The fallback layout is made INVISIBLE rather than GONE, so it keeps its space. A failed
		// load leaves it showing.
		owner.adView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);

	}

}
