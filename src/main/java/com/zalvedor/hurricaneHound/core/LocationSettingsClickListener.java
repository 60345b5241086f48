/*
 * Handles the positive button of the no-location-services dialog built in
 * StormMapFragment.checkLocationServices. If the do-not-ask box is ticked, it stores
 * confirmLocation as false, which keeps that dialog from showing again. It then opens the system
 * location source settings screen through the supplied activity.
 */
package com.zalvedor.hurricaneHound.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

// Listener classes to control action from popup dialog request for GPS

class LocationSettingsClickListener implements DialogInterface.OnClickListener
{
  final StormMapFragment  owner;
  final CheckBox  dontAskAgain;
  final SharedPreferences    prefs;
  final Activity activity;
  
  LocationSettingsClickListener(
          StormMapFragment owner,
          CheckBox dontAskAgain, SharedPreferences prefs, Activity activity)
  {
    this.owner = owner;
    this.dontAskAgain = dontAskAgain;
    this.prefs = prefs;
    this.activity = activity;
   }
   @Override
   public void onClick(DialogInterface dialogInterface, int i)
   {
     if (dontAskAgain.isChecked())
       prefs.edit().putBoolean("confirmLocation", false).commit();
     Intent sourceSettings =
       new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
     activity.startActivity(sourceSettings);
   }
}
