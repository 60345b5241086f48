/*
 * Shows the settings XML, bound to the "hhound" preferences file.
 */
package com.zalvedor.hurricaneHound.core;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Preference screen over the "hhound" preferences that the map and the main screen read.
 */
public class Settings extends PreferenceActivity
{
  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // This must run before the resource is added, so that the preferences load and save in
    // "hhound" rather than in the default file.
    getPreferenceManager().setSharedPreferencesName("hhound");
    addPreferencesFromResource(XmlIds.settings);
  }
}
