/*
 * Receives ad SDK callbacks for an AdBannerView. When an ad loads and the owner has an
 * amazonAdLayout, it shows that layout, hides adView and posts an AdRefreshTask to run on the
 * owner 30 seconds later. When loading fails, it logs the error and has adView load
 * owner.adRequest instead. Expand and collapse events are ignored.
 */
package com.zalvedor.hurricaneHound.core;

import android.util.Log;
import android.view.View;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;

class AdControllerListener implements AdListener {

    final AdBannerView owner;

    AdControllerListener(AdBannerView owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoaded(Ad ad, AdProperties properties) {
        // With no layout, no visibility changes and no refresh is posted, so the 30-second reload
        // cycle only continues while the layout exists.
        if (owner.amazonAdLayout != null) {
            owner.amazonAdLayout.setVisibility(View.VISIBLE);
            owner.adView.setVisibility(View.INVISIBLE);

            //refresh after 30 seconds:
            owner.postDelayed(new AdRefreshTask(this), 30 * 1000);

        }
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError error) {
        Log.d("AdController", "amz - " + error.getMessage());
        if (owner.adView != null)
            owner.adView.loadAd(owner.adRequest);
    }

    @Override
    public void onAdExpanded(Ad ad) {

    }

    @Override
    public void onAdCollapsed(Ad ad) {

    }
}
