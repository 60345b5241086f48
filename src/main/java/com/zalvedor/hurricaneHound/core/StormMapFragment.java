/*
 * Hosts the storm map and ties user preferences, overlays and background loading together.
 * onActivityCreated builds the map and the weather tile overlay and restores state kept by
 * saveState. onResume applies preferences, then starts a StormListLoader when the storm list is
 * missing, stale or from another basin, or else redraws through updateMap. Changes made while
 * resumed arrive through onSharedPreferenceChanged, where clearing storms marks a reload without
 * starting one. Every listener and setting uses the private preferences file hhound.
 */
package com.zalvedor.hurricaneHound.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.mapquest.android.maps.GeoPoint;
import com.zalvedor.mapwrap.MapFragment;
import com.zalvedor.mapwrap.MapWrapper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Map fragment showing the storm list together with optional location and
 * surface analysis layers.
 */
public class StormMapFragment extends MapFragment 
implements
  SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Static, so it is shared by every instance; applyPreferences refreshes it from the speedunits
	 * setting, default mph.
	 */
	public static String speedUnits = "mph";
  MapWrapper       mapView;
  /**
   * Set when a fresh list is wanted; updateMap uses it once to zoom the map to fit the storms and
   * then clears it.
   */
  boolean          reloadPending;
  StormListLoader  loader = null;
  List             storms = null;
  StormOverlay     stormLayer = null;
  TileOverlay      tileOverlay = null;
  FrontsLayer      surfAnalLayer = null;
  MyLocationOverlay locationLayer = null;
  Date       lastLoaded = null;
  StormPointElement stormStyle = null;
  String    basinFilter = null;
  String      themeName = null;
  /**
   * Basin filter and example flag joined as text at the last resume, so AL with false gives
   * ALfalse; used to spot a basin change made while paused.
   */
  String      lastBasin = null;
  private boolean   satelliteEnabled;
  boolean   showExample = false; 
  private boolean   myLocationEnabled;
  private boolean   surfAnalEnabled;


  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
  {
    // Only these two keys change which storms are fetched, so only they discard the list; other
    // settings just reapply and redraw.
    if ("basin".equals(key) || "showExample".equals(key))
    {
      storms = null;
      reloadPending = true;
    }
    applyPreferences(prefs);
    if (mapView != null)
      mapView.invalidate();
  }

  /**
   * Apply global options to control behavior of map as based on user preferences.
   * @param settings preferences associated with the application.
   */
  public void applyPreferences(SharedPreferences settings)
  {
    Resources res = getResources();
    satelliteEnabled = settings.getBoolean(res.getString(StringIds.satelliteKey), true);
    if (mapView != null)
      mapView.setSatellite(satelliteEnabled);
    showExample = settings.getBoolean("showExample", false);
    myLocationEnabled = settings.getBoolean("myLocation", false);
    surfAnalEnabled = settings.getBoolean(res.getString(StringIds.surfAnalKey), false);
    // A layer kept for the paid edition counts as off, whatever is stored under its key.
    List paidOnly = Arrays.asList(res.getStringArray(ArrayResourceIds.paidonly));
    boolean radar = !paidOnly.contains(res.getString(StringIds.radarKey))
                    && settings.getBoolean(res.getString(StringIds.radarKey), false);
    boolean weather = !paidOnly.contains(res.getString(StringIds.weatherKey))
                      && settings.getBoolean(res.getString(StringIds.weatherKey), false);
    // The cache is cleared only when radar or weather really changes, compared with the
    // WeatherTile flags before they are overwritten, so tiles drawn under the old choice are not
    // reused.
    if (tileOverlay != null && (radar != WeatherTile.radarEnabled || weather != WeatherTile.satelliteEnabled))
      tileOverlay.clearCache();
    WeatherTile.radarEnabled = radar;
    WeatherTile.satelliteEnabled = weather;

    // Simple hiding first
    if (!surfAnalEnabled && surfAnalLayer != null)
      surfAnalLayer.hidden = true;
    // Try allocation if shown but not instantiated
    if (surfAnalEnabled)
    {
      // Creating the layer uses mapView, so this branch relies on onActivityCreated having run;
      // once created, the layer is only hidden or shown.
      if (surfAnalLayer == null)
      {
        surfAnalLayer = new FrontsLayer(getActivity(), mapView);
        mapView.addOverlay(surfAnalLayer, "SurfAnal");
      }
      surfAnalLayer.hidden = false;
    }

    KmlLayer.showTracks = settings.getBoolean(res.getString(StringIds.prevTrackKey), false);
    KmlLayer.showForecast = settings.getBoolean(res.getString(StringIds.forecastKey), true);
    ForecastTrack.showTracks = settings.getBoolean(res.getString(StringIds.modelsKey), false);
    // Turning location off stops and discards the overlay, so a later enable builds a new one.
    // Turning it on adds the overlay only when the map exists; updateMap covers the case where it
    // does not.
    if (!myLocationEnabled)
    {
      if (locationLayer != null)
      {
        locationLayer.setEnabled(false);
        locationLayer.stop();
      }
      locationLayer = null;
    }
    else if (mapView != null && locationLayer == null)
    {
      locationLayer = new MyLocationOverlay(mapView);
      mapView.addOverlay(locationLayer, "Location");
    }
    // This runs on every preference pass, so the dialog can appear after any settings change while
    // location is wanted and confirmLocation is still true.
    checkLocationServices(getActivity());

    basinFilter = settings.getString("basin", "Both");
    if ("Both".equals(basinFilter))
      basinFilter = "";
    speedUnits = settings.getString("speedunits", "mph");

    // Process theme preferences
    String name = settings.getString("stormTheme", "falsecolornum");
    StormPointElement.setIconStyle(name, getActivity());
  }

  void checkLocationServices(Activity activity)
  {
    final SharedPreferences settings =
                          activity.getSharedPreferences("hhound", Context.MODE_PRIVATE);
    LocationManager lm = (LocationManager)
                          activity.getSystemService(Context.LOCATION_SERVICE);
    Criteria c = new Criteria();
    // Asking only for enabled providers means null signals that every location source is off.
    String provider = lm.getBestProvider(c,  true);
    boolean enabled = (provider != null);
    boolean confirmLocation = settings.getBoolean("confirmLocation", true);

    if (!enabled && myLocationEnabled && confirmLocation)
    {
      final AlertDialog.Builder lsDialog = new AlertDialog.Builder(activity);
      final CheckBox dontAskAgain =
        (CheckBox) LayoutInflater.from(activity).inflate(LayoutIds.dontshow, null);
      lsDialog.setView(dontAskAgain);
      lsDialog.setTitle("No location services available.");
      lsDialog.setCancelable(true);
      lsDialog.setPositiveButton("Go to location settings",
                      new LocationSettingsClickListener(this, dontAskAgain, settings, activity));
      lsDialog.setNegativeButton("Turn off location",
              new NoLocationClickListener(this, dontAskAgain, settings));
      lsDialog.create();
      lsDialog.show();
    }
  }

  final void updateMap()
  {
    mapView.setBuiltInZoomControls(true);
    mapView.setSatellite(satelliteEnabled);
    ((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
    // The storm overlay is built once around the current storms list and reused by later calls.
    if (stormLayer == null)
    {
      stormLayer = new StormOverlay(storms, mapView);
      mapView.addOverlay(stormLayer);
    }
    if (myLocationEnabled && locationLayer == null)
    {
      locationLayer = new MyLocationOverlay(mapView);
      mapView.addOverlay(locationLayer, "Location");
    }

    if (reloadPending)
    {
      stormLayer.zoomToFit(mapView, locationLayer);
      reloadPending = false;
    }
    mapView.invalidate();
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    FragmentActivity baseActivity = getActivity();
    Activity activity = getHostActivity();
    
    setContentView(LayoutIds.trackmap);
    final RelativeLayout mapLayout = (RelativeLayout) 
                                   activity.findViewById(ViewIds.maplayout);

    // Initialise the static WebCache
    WebCache.init(baseActivity.getApplicationContext());
    final SharedPreferences settings = 
          baseActivity.getSharedPreferences("hhound", Context.MODE_PRIVATE);
    settings.registerOnSharedPreferenceChangeListener(this);
    
    // The map is created with satelliteEnabled still at its field value; applyPreferences and
    // updateMap apply the stored setting afterwards.
    mapView = createMapWrapper(mapLayout, satelliteEnabled);
    tileOverlay = new TileOverlay();
    // The map may not have its final size yet; drawOverlay rebuilds the tile cache whenever the
    // width or height differ from the cached values.
    tileOverlay.resizeCache(mapView);
    mapView.addOverlay(tileOverlay, "Tiles");
    Object[] savedState = (Object[]) baseActivity.getLastCustomNonConfigurationInstance();
    if (savedState != null)
    {
      storms = (List) savedState[0];
      // savedState[1] holds lastLoaded and is not restored here
      mapView.setCenter((GeoPoint) savedState[2]);
      mapView.setZoom((Integer) savedState[3]);
      
    }
  }

  public void reload()
  {
    // A manual reload drops cached weather tiles and the storm list, and reloadPending makes the
    // new list zoom the map to fit.
    if (tileOverlay != null)
      tileOverlay.clearCache();
    storms = null;
    reloadPending = true;
    loader = new StormListLoader(this);
    loader.start();
  }


  /**
   * Collect the state that onActivityCreated restores from the last
   * non-configuration instance.
   * 
   * @return an array of storms, last load time, map center and zoom level
   */
  public Object saveState()
  {
    return new Object[] {storms,
                 lastLoaded,
                 mapView.getCenter(),
                 mapView.getZoomLevel()};
  }


  @Override
  public void onDestroy()
  {
    super.onDestroy();
    storms = null;
    mapView = null;
  }

  /**
   * Hide the storm layer's open panel, if any.
   * 
   * @return true if an open panel was found and dismissed
   */
  public boolean dismissPanel()
  {
    if (stormLayer != null && stormLayer.isVisible())
    {
      stormLayer.hide();
      return true;
    }
    return false;
  }

  
  @Override
  public void onPause()
  {
    super.onPause();
    SharedPreferences settings = 
          getActivity().getSharedPreferences("hhound", Context.MODE_PRIVATE);
    // The listener is removed while paused, which is why onResume compares lastBasin to catch
    // basin changes made in Settings meanwhile.
    settings.unregisterOnSharedPreferenceChangeListener(this);
    if (locationLayer != null)
      locationLayer.stop();
    // Cancelling keeps the running loader from posting its result; the download itself still runs
    // to the end.
    if (loader != null)
      loader.cancel();
  }
  
  
  @Override
  public void onResume()
  {
    super.onResume();
    
    SharedPreferences settings = 
      getActivity().getSharedPreferences("hhound", Context.MODE_PRIVATE);
    settings.registerOnSharedPreferenceChangeListener(this);
    applyPreferences(settings);
    // A basin chosen in Settings, while this was paused, needs a new load.
    if (lastBasin != null && !lastBasin.equals(basinFilter + showExample))
      storms = null;
    lastBasin = basinFilter + showExample;
    if (locationLayer != null)
      locationLayer.start();
    Date now = new Date();
    if (lastLoaded != null)
      Log.d("StormMap", "elapsed time - " + (now.getTime() - lastLoaded.getTime()));
    // 900000 ms is 15 minutes; an older list is discarded and fetched again.
    if (lastLoaded != null && now.getTime() - lastLoaded.getTime() > 900000)
      storms = null;
    if (storms == null)
    {
      loader = new StormListLoader(this);
      loader.start();
    }
    else
      updateMap();
  }
  
}
