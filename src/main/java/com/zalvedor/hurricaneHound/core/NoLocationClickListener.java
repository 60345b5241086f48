/*
 * Handles the negative button of the same dialog. It records confirmLocation as false only when
 * the box is ticked, and always sets myLocation to false. These writes go to the hhound
 * preferences, so while the fragment is resumed StormMapFragment.onSharedPreferenceChanged
 * reapplies preferences and stops and drops the location overlay.
 */
package com.zalvedor.hurricaneHound.core;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

class NoLocationClickListener implements DialogInterface.OnClickListener
{
  final StormMapFragment   owner;
  final CheckBox dontAskAgain;
  final SharedPreferences  prefs;
  
  NoLocationClickListener(StormMapFragment owner, CheckBox dontAskAgain, SharedPreferences prefs)
  {
    this.owner = owner;
    this.dontAskAgain = dontAskAgain;
    this.prefs = prefs;
  }
  @Override
  public void onClick(DialogInterface dialogInterface, int i)
  {
    if (dontAskAgain.isChecked())
      prefs.edit().putBoolean("confirmLocation", false).commit();
    prefs.edit().putBoolean("myLocation", false).commit();
  }
}
