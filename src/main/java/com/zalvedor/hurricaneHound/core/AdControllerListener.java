package com.zalvedor.hurricaneHound.core;

import android.util.Log;
import android.view.View;

import com.amazon.device.ads.ae;
import com.amazon.device.ads.be;
import com.amazon.device.ads.bp;
import com.amazon.device.ads.ca;

/**
 * Ad callbacks for owner. Each one swaps or reloads the banners on the AdBannerView.
 */
class AdControllerListener implements bp {

    final AdBannerView owner;

    AdControllerListener(AdBannerView binder) {
        this.owner = binder;
    }

    @Override
    public void a(ae ad, ca properties) {
        if (owner.amazonAdLayout != null) {
            owner.amazonAdLayout.setVisibility(View.VISIBLE);
            owner.adView.setVisibility(View.INVISIBLE);

            //refresh after 30 seconds:
            owner.postDelayed(new AdRefreshTask(this), 30 * 1000);

        }
    }

    @Override
    public void a(ae ad, be error) {
        Log.d("AdController", "amz - " + error.b());
        if (owner.adView != null)
            owner.adView.loadAd(owner.adRequest);
    }

    @Override
    public void a(ae ad) {

    }

    @Override
    public void b(ae ad) {

    }
}
