/*
 * Builds a banner frame that stacks two full-size ad views, a Google Mobile Ads AdView and an
 * Amazon AdLayout. The constructor sets up Google first, so the Amazon layout is added last and
 * drawn above it, while the Google view starts invisible and keeps its built request in adRequest.
 * In this class only the Amazon ad is loaded, through loadAmazonAd or reloadAds, while
 * pauseGoogleAd and destroyAds act on whichever views are still set. destroyAds ends both views
 * and nulls their fields, so later load or pause calls skip them.
 */
package com.zalvedor.hurricaneHound.core;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBannerView extends FrameLayout {
	
	AdView adView;
	AdRequest adRequest;
	private boolean adLoaded = false;
	private boolean adFailed = false;
	private boolean adsEnabled = true;
	private AdLoadListener adListener = new AdLoadListener(this);
	AdControllerListener amazonListener = new AdControllerListener(this);
	AdLayout amazonAdLayout;
     AdTargetingOptions targetingOptions;
	
	public AdBannerView(Context c) {
		super(c);
		setupGoogleAd(c);
		// c must be an Activity because it is cast for the Amazon setup; any other Context throws
		// ClassCastException here, after the Google view has already been built.
		setupAmazonAd((Activity) c);
	}
	
	private void setupGoogleAd(Context c){
		adView = new AdView(c);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
	    Criteria criteria = new Criteria();
	    // With true, only enabled providers are considered, and the result is null when none is
	    // enabled; the null check below then leaves the request without a location.
	    String bestProvider = locationManager.getBestProvider(criteria, true);
	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("YOUR_TEST_DEVICE_ID");
		if (bestProvider != null) {
			Location loc = locationManager.getLastKnownLocation(bestProvider);
			if (loc != null) {
				adRequestBuilder.setLocation(loc);
			}
		}
		adRequest = adRequestBuilder.build();
		addView(adView, params);
		adView.setAdListener(adListener);		
		adView.setVisibility(View.INVISIBLE);
	}
	
	private void setupAmazonAd(Activity a){
		AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");
		amazonAdLayout = new AdLayout(a);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		targetingOptions = new AdTargetingOptions();
		targetingOptions.enableGeoLocation(true);
		amazonAdLayout.setVisibility(View.VISIBLE);
		addView(amazonAdLayout, params);
		amazonAdLayout.setListener(amazonListener);
	}
		
	public void loadAmazonAd(){
		if(amazonAdLayout!=null){
			amazonAdLayout.loadAd(targetingOptions);
		}		
	}
	
	public void reloadAds(){
		loadAmazonAd();
	}
	
	public void pauseGoogleAd() {
		if (adView != null) adView.pause();
	}
	
    public void destroyAds(){
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if(amazonAdLayout!=null){
			amazonAdLayout.destroy();
			amazonAdLayout = null;
		}        
    }
}
