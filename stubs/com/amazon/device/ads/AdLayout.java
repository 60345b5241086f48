// Stands in for Amazon Mobile Ads' banner com.amazon.device.ads.AdLayout. It loads
// nothing and reports the failure to its listener.
package com.amazon.device.ads;

import android.app.Activity;
import android.view.View;

public class AdLayout extends View implements Ad {
    private AdListener listener;

    public AdLayout(Activity activity) {
        super(activity);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions targeting) {
        if (listener != null)
            listener.onAdFailedToLoad(this, new AdError("No ad to show (stand-in ad service)"));
        return false;
    }

    public void destroy() {
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A banner is 50dp tall, whatever room its parent offers.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                (int) (50 * getResources().getDisplayMetrics().density));
    }
}
