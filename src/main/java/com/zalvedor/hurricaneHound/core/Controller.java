/*
 * Main activity of the app. It hosts the storm map fragment under the tag "map" and inserts an ad
 * banner at the top of the main layout. It also shows the changelog and EULA dialogs and serves an
 * options menu that opens other screens, shares a screenshot or enters fullscreen. Settings is
 * started with request code 819; a base map change found there sets reloadOnResume, and the next
 * onResume rebuilds the map fragment. The push registration id is cached in private preferences
 * with the app version and a seven-day expiry, and onResume registers in the background when Play
 * Services are available and no valid id is stored.
 */
package com.zalvedor.hurricaneHound.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.almeren.client.android.persistent.PlacedAgent;
import com.zalvedor.mapwrap.MapSherlockFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicInteger;

/**
* Launch screen for the overall application.
* Upon initialization the application displays the map screen.
*/
public class Controller extends MapSherlockFragmentActivity
{
  /**
   * Re-read from the fragment manager in onResume, because a restored activity gets the fragment
   * back without showMapFragment running.
   */
  StormMapFragment mapFragment = null;
  Context appContext;
  com.google.android.gms.b.a adRequest;
  com.google.android.gms.gcm.GoogleCloudMessaging registrar;
  
  /**
   * Set in onActivityResult and consumed, then reset, in onResume.
   */
  boolean reloadOnResume = false;
  boolean confirmExit = true;

  /**
   * GCM sender ID (project number).
   */
  String senderId = "YOUR_GCM_SENDER_ID";

  /**
   * Registration ID loaded from the {@code SharedPreferences}; empty if none is stored.
   */
  String registrationId;

  /**
   * Kept so onPause can dismiss them; a dialog still showing when its activity goes away leaks its
   * window.
   */
  private Dialog eulaDialog = null;
  private Dialog changelogDialog = null;
  
  private AdBannerView adBanner = null;
  /**
   * True only while in menu-driven fullscreen mode; onBackPressed leaves that mode before any
   * other back action.
   */
  private boolean fullscreen = false;
  
  AtomicInteger requestCounter = new AtomicInteger();

  private void loadPreferences()
  {
    // The same "hhound" file is read by applyFullscreenPreference and handed to the map fragment
    // as its "mapprefs" argument.
    SharedPreferences prefs = getSharedPreferences("hhound", Context.MODE_PRIVATE);

    confirmExit = prefs.getBoolean("confirmExit", true);
        
  }

  @Override
  protected void onPause() {
	  super.onPause();
	  
	  if(adBanner != null) {
		  adBanner.pauseGoogleAd();
	  }
	  if(eulaDialog != null) {
		  eulaDialog.dismiss();
	  }
	  
	  if(changelogDialog != null) {
		  changelogDialog.dismiss();
	  }
  }

  @Override
  protected void onDestroy() {
	  super.onDestroy();
	  
	  if(adBanner != null) {
		  adBanner.destroyAds();
	  }
  }
  
  public void showMapFragment()
  {
    Bundle args = new Bundle();
    args.putInt("basemap", 3);
    args.putString("mapprefs", "hhound");

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();

    mapFragment = new StormMapFragment();
    mapFragment.setArguments(args);
    // replace() discards any fragment already in the container, so a second call rebuilds the map
    // from scratch. The commit is applied asynchronously.
    ft.replace(ViewIds.mapcontainer, mapFragment, "map");
    ft.commit();
  }

  
  /**
   * Applies the fullscreen preference stored under the key given by the
   * {@code notificationKey} string resource.
   */
  public static void applyFullscreenPreference(Activity activity)
  {
    SharedPreferences prefs = activity.getSharedPreferences("hhound", Context.MODE_PRIVATE);
    // When nothing is stored the default false is passed to setFullscreen, which sets the
    // fullscreen flag, so a missing preference means fullscreen.
    setFullscreen(activity, prefs.getBoolean(activity.getResources().getString(StringIds.notificationKey), false));
  }
  
  /**
   * Sets or clears the window's fullscreen flag, depending on the given flag.
   * 
   * @param showStatusBar
   *          if {@code true}, the fullscreen flag is cleared; otherwise it is set
   */
  public static void setFullscreen(Activity activity, boolean showStatusBar)
  {
    Window window = activity.getWindow();
    if (showStatusBar)
      window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    else
      window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  @Override
  protected void onCreate(Bundle savedInstance)
  {
	  com.b.a.d.a(this);
	  
	//Set the default theme
    setTheme(StyleIds.Theme_Sherlock);
    
    requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);

    super.onCreate(savedInstance);

    setContentView(LayoutIds.main);
    appContext = getApplicationContext();
    // Read here once; onResume relies on an empty value to trigger background registration.
    registrationId = getRegistrationId(appContext);
    
    PlacedAgent.setRestrictDeviceIds(this, true);
    PlacedAgent.registerAppWithDialog(this, "YOUR_PLACED_APP_KEY");
    
    // AdMob Banner
    adBanner = new AdBannerView(this);
    adBanner.setId(ViewIds.adWindow);
    LinearLayout mainLayout = (LinearLayout)this.findViewById(ViewIds.mainlayout);
    LinearLayout.LayoutParams adViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // Index 0 places the banner above the layout's existing children.
    mainLayout.addView(adBanner, 0, adViewLayout);
   
    changelogDialog = EulaDialogs.showChangelog(this);
    eulaDialog = EulaDialogs.showEula(this);

    //Only create the map fragment when the activity is not being restored
    if(savedInstance == null) {
      //Create the container for the map
      showMapFragment();
    }
  }

  @Override
  protected void  onStart()
  {
    super.onStart();
  }

  @Override
  protected void onResume()
  {
    Log.d("Controller", "Resume");
    
    //Reference the map view if needed
    mapFragment = (StormMapFragment) getSupportFragmentManager().findFragmentByTag("map");

    //Load the user preferences
    loadPreferences();
    
    // Apply fullscreen preference.
    applyFullscreenPreference(this);
    
    //Reload the map if the reset flag is set
    if(reloadOnResume)
    {
      showMapFragment();
      reloadOnResume = false;
    }

    //Check if Google Play Services is Available
    
    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    // Statuses not listed leave playServicesAvailable unchanged. The update-required and disabled
    // cases show a resolution dialog with request code 1, also without changing the flag.
    switch(status)
    {
      //Return code of SUCCESS indicates the service is available
      case (ConnectionResult.SUCCESS):
      {
        HurricaneHoundApplication.playServicesAvailable = true;
      }
      break;

      //Return code of SERVICE_MISSING indicates the service was never installed
      case (ConnectionResult.SERVICE_MISSING):
      {
        HurricaneHoundApplication.playServicesAvailable = false;
      }
      break;

      //Return codes of SERVICE_VERSION_UPDATE_REQUIRED or SERVICE_DISABLED indicate that the service is not available
      case (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED):
      case (ConnectionResult.SERVICE_DISABLED):
      {
        GooglePlayServicesUtil.getErrorDialog(status, this, 1).show();
      }
      break;
    }

    // Registration runs when getRegistrationId returned an empty string: no stored id, a different
    // app version, or an expired entry.
    if(HurricaneHoundApplication.playServicesAvailable && registrationId.length() == 0)
    {
    	Controller.this.registerInBackground();
    }
    
    if(adBanner != null) {
    	adBanner.reloadAds();
    }
    
    super.onResume();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // 819 is the request code used when the settings screen is started from the menu.
    if(requestCode == 819)
    {
      if(mapFragment != null)
      {
        // Compare the stored base map with the current one
        if(mapFragment.getBaseMapPreference("hhound") != mapFragment.baseMap)
        {
          //The base map has changed so trigger a reload when the user
          //returns to the main activity
          reloadOnResume = true;
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
	  // If there is more than one item on the back stack then pass the
	  // event up the chain.
      FragmentManager fm = getSupportFragmentManager();
      // Read before any dismissal so the decision below uses the back stack as it was when back
      // was pressed.
      int stackCount = fm.getBackStackEntryCount();
    
	  // Back is handled in priority order: an open map panel, then leaving fullscreen, then
	  // finishing when the back stack is empty, otherwise the default behavior.
	  boolean dismissed = false;
	  
	  if(mapFragment != null) {
		  dismissed = mapFragment.dismissPanel();
	  }
	  
	  if(!dismissed) {
		  // Leaving fullscreen reapplies the stored preference rather than just clearing the flag,
		  // so the window returns to the user's chosen state.
		  if(fullscreen) {
			  fullscreen = false;
			  this.getSupportActionBar().show();
			  // Apply fullscreen preference.
			    applyFullscreenPreference(this);
		  } else if(stackCount == 0) { 
			  //if we've reached the end of the back stack then finish.
			  this.finish();
		  } else {
			  super.onBackPressed();
		  }
	  }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(MenuIds.menu, menu);
      
      return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = true;

    int itemId = item.getItemId();

    if(itemId == ViewIds.menu_settings)
    {
      startActivityForResult(new Intent(getBaseContext(), 
                  Settings.class), 819);
    }
    else if (itemId == ViewIds.menu_refresh)
    {
      WebCache.purgeOld(-1);
      if (mapFragment != null)
        mapFragment.reload();
    }
    else if (itemId == ViewIds.forecasts)
    {
  	  Intent launch = new Intent(this, RemoteAssetSelector.class);
  	  launch.putExtra("com.zalvedor.hurricaneHound.core.type", 1);
  	  launch.setAction(Intent.ACTION_VIEW);
  	  
  	  startActivity(launch);
    }
    else if (itemId == ViewIds.sat_images)
    {
  	  Intent launch = new Intent(this, RemoteAssetSelector.class);
  	  launch.putExtra("com.zalvedor.hurricaneHound.core.type", 3);
  	  launch.setAction(Intent.ACTION_VIEW);
  	  
  	  startActivity(launch);
    }
    else if (itemId == ViewIds.share)
    {
      Log.d("Controller", "share tapped");
      
      //bitmap
      View decorView = getWindow().peekDecorView();
      // peekDecorView returns null when the window has no decor view yet; in that case nothing is
      // shared.
      if (decorView != null) {
    	  //Hide the ad while the screenshot is taken
    	  View adWindow = this.findViewById(ViewIds.adWindow);
    	  if(adWindow != null) {
    		  adWindow.setVisibility(View.GONE);
    	  }
    	  	
      	decorView.setDrawingCacheEnabled(true);
      	Bitmap bm = decorView.getDrawingCache();

      	if(adWindow != null) {
  		  adWindow.setVisibility(View.VISIBLE);
      	} 

      	File screenshot = saveScreenshot(bm, "screenshot.jpg");
      	// The cache is turned off only after the bitmap has been compressed, since disabling it
      	// releases the cached bitmap.
      	decorView.setDrawingCacheEnabled(false);
      	
      	if(screenshot != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(screenshot));
            startActivity(Intent.createChooser(shareIntent, "Share image with..."));

      	}
      }
    }
    else if (itemId == ViewIds.contact)
    {
        String title = getResources().getString(StringIds.app_name) + " " + HurricaneHoundApplication.getVersionName(this);
        String email = "contact@app-developer.example";
        String uriText = "mailto:" + email + "?subject=" + title;
        // Spaces are escaped by hand because Uri.parse does not encode, so a subject of "Name 2.0"
        // becomes "Name%202.0".
        uriText = uriText.replace(" ", "%20");
        Uri mailUri = Uri.parse(uriText);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(mailUri);
        startActivity(Intent.createChooser(sendIntent, "Email developer"));
    }
    else if (itemId == ViewIds.about)
    {
        Intent viewDoc = new Intent(this, DocumentActivity.class);
        viewDoc.setAction(Intent.ACTION_VIEW);
        
        Resources res = getResources();
        // These extras become DocumentFragment's arguments through DocumentActivity, which passes
        // the intent extras on unchanged.
        viewDoc.putExtra("com.zalvedor.hurricaneHound.core.res", RawIds.about);
        viewDoc.putExtra("com.zalvedor.hurricaneHound.core.type", 2);
        viewDoc.putExtra("com.zalvedor.hurricaneHound.core.documenttitle", res.getString(StringIds.app_name) 
      		  + " " + HurricaneHoundApplication.getVersionName(this));
        
        startActivity(viewDoc);
    }
    else if (itemId == ViewIds.layers)
    {
      LayerSelectorDialog ls = LayerSelectorDialog.newInstance();
      ls.show(getSupportFragmentManager(), "layers");
    }
    else if(itemId == ViewIds.fullscreen)
    {
    	getSupportActionBar().hide();
        // Passing false sets FLAG_FULLSCREEN; the back key undoes it through onBackPressed.
        setFullscreen(this, false);
        Toast.makeText(this, "Press back key to exit fullscreen mode", Toast.LENGTH_SHORT).show();
        fullscreen = true;
    }
    else
    {
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }

  public File saveScreenshot(Bitmap screenshot, String filename)
  {
    File result = null;

    // The file name is fixed by the caller, so each share overwrites the previous screenshot in
    // the same folder.
    File mediaOut = new File(Environment.getExternalStorageDirectory(), "hhound");
    result = new File(mediaOut, filename);

    try
    {
      // The mkdirs result is ignored; a folder that cannot be created surfaces as an IOException
      // from opening the stream, which is handled below.
      mediaOut.mkdirs();
      OutputStream fout = new FileOutputStream(result);
      screenshot.compress(Bitmap.CompressFormat.JPEG, 85, fout);
      fout.close();
    }
    catch(IOException e)
    {
      Toast.makeText(this, "Unable to save screenshot!", Toast.LENGTH_LONG).show();
      Log.e("Controller", "Failed to write " + result.toString() + ":" + e.toString());
      result = null;
    }

    return result;
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    //If the map fragment exists return the information necessary
    //to restore the basic layer/region state after a configuration change.
    return (mapFragment != null ? mapFragment.saveState() : null);
  }
  

  
  /**
   * The id, the current app version and the expiry are written in a single commit so
   * getRegistrationId always validates a consistent set.
   */
  void storeRegistrationId(Context context, String regId) {
      final SharedPreferences prefs = getPreferences(context);
      int appVersion = HurricaneHoundApplication.getAppVersion(context);
      Log.v("Controller", "Saving regId on app version " + appVersion);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("registration_id", regId);
      editor.putInt("appVersion", appVersion);
      // registration expires after seven days
      long expirationTime = System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000L;
      Log.v("Controller", "Setting registration expiry time to " + new Timestamp(expirationTime));
      editor.putLong("onServerExpirationTimeMs", expirationTime); 
      editor.commit();
  }
  
  public static String getRegistrationId(Context context) {
      final SharedPreferences prefs = getPreferences(context);
      String registrationId = prefs.getString("registration_id", "");
      if (registrationId.length() == 0) {
          Log.v("Controller", "Registration not found.");
          return "";
      }
      // an app update or an expired registration invalidates the stored id
      int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
      if (registeredVersion != HurricaneHoundApplication.getAppVersion(context) || isRegistrationExpired(context)) {
          Log.v("Controller", "App version changed or registration expired.");
          return "";
      }
      return registrationId;
  }
  
  private void registerInBackground() {
	  (new RegistrationTask(this)).execute(null, null, null);
  }
  
  private static SharedPreferences getPreferences(Context context) {
      // The file is named after the class's simple name, so renaming Controller would lose every
      // stored registration.
      return context.getSharedPreferences(Controller.class.getSimpleName(), Context.MODE_PRIVATE);
  }
  
  private static boolean isRegistrationExpired(Context context) {
      final SharedPreferences prefs = getPreferences(context);
      // checks if the information is not stale
      long expirationTime =
              prefs.getLong("onServerExpirationTimeMs", -1);
      return System.currentTimeMillis() > expirationTime;
  }
}
