/*
 * Shows a document screen with an Up button in the action bar and applies the stored fullscreen
 * preference. On first creation it places a DocumentFragment in the content area, using the
 * launching intent's extras as the fragment's arguments. Up finishes the activity, returning to
 * whichever screen started it.
 */
package com.zalvedor.hurricaneHound.core;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class DocumentActivity extends SherlockFragmentActivity
{
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case android.R.id.home:
      {
        finish();
        return true;
      }
      default:
      {
        return super.onOptionsItemSelected(item);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstance)
  {
    super.onCreate(savedInstance);
    
    //Set the default theme
    setTheme(StyleIds.Theme_Sherlock);
    
  	// Show the Up button in the action bar.
    ActionBar ab = getSupportActionBar();
  	ab.setDisplayHomeAsUpEnabled(true);
      
    // Apply fullscreen preference.
    Controller.applyFullscreenPreference(this);
  	
    // After a restore the fragment manager recreates the earlier fragment, so adding one again
    // would create a duplicate.
    if (savedInstance == null)
    {
      DocumentFragment 
      df = new DocumentFragment();
      Bundle args = getIntent().getExtras();
      df.setArguments(args);
      
      getSupportFragmentManager()
        .beginTransaction()
        .replace(android.R.id.content, df)
        .commit();
    }
  }
}
