package com.zalvedor.mapwrap;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The base of activities that host a MapFragment.
 */
public class MapSherlockFragmentActivity extends SherlockFragmentActivity {
}
