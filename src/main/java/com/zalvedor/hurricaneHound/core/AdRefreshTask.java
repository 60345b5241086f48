/*
 * AdControllerListener posts this Runnable after a successful load; when run, it has the banner's
 * adView load the stored adRequest again, and does nothing if adView is null.
 */
package com.zalvedor.hurricaneHound.core;

class AdRefreshTask implements Runnable {

    final AdControllerListener owner;

    AdRefreshTask(AdControllerListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.owner.adView != null)
            owner.owner.adView.loadAd(owner.owner.adRequest);
    }
}
