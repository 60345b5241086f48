// Stands in for the Google Mobile Ads banner com.google.android.gms.ads.AdView. It loads nothing and reports "no fill" to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public static final int ERROR_CODE_NO_FILL = 3;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Size and unit id are dropped; the real AdView needs both set before loadAd.
     */
    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null)
            listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
    }

    public void destroy() {
        listener = null;
    }

    public void pause() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A banner is 50dp tall, whatever room its parent offers.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                (int) (50 * getResources().getDisplayMetrics().density));
    }
}
