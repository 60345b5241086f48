/*
 * Runs a storm list download off the UI thread and hands the outcome back to StormMapFragment.
 * start shows the progress spinner, or a toast when no network is known, then queues run on the
 * shared executor. run fetches the basin's storms, may append example storms, and queues cache
 * cleanup. Unless cancel was called, it posts a StormListUpdater to the UI handler.
 */
package com.zalvedor.hurricaneHound.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.List;

/**
 * Loads the storm list on a background thread and posts the result to the
 * UI thread.
 */
class StormListLoader implements Runnable
{
  final StormMapFragment owner;
  public boolean cancelled;
  
  StormListLoader(StormMapFragment owner)
  {
    this.owner = owner;
    cancelled = false;
  }
  void cancel()
  {
    cancelled = true;
  }
  void start()
  {
    Context context = owner.getActivity().getBaseContext();
    ConnectivityManager cm =
      (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni = cm.getActiveNetworkInfo();
    // A missing network only shows a message; the task is still submitted, so the fetch runs
    // anyway.
    if (ni == null)
      Toast.makeText(context, "No network detected.  Check network settings and refresh",
                      Toast.LENGTH_LONG).show();
    else if (ni.isConnected())
      ((SherlockFragmentActivity) owner.getActivity()).setSupportProgressBarIndeterminateVisibility(true);
    HurricaneHoundApplication.executor.submit(this);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void run()
  {
    List result = StormDataLoader.fetchStormLayers(owner.basinFilter);
    // Example storms are added only when the main fetch succeeded; a failed example fetch leaves
    // the main list as it was.
    if (result != null && owner.showExample)
    {
      List exampleStorms = StormDataLoader.fetchStormLayers("EX");
      if (exampleStorms != null)
        result.addAll(exampleStorms);
    }
    // Purge old cache entries in the background
    HurricaneHoundApplication.executor.submit(new DelayedCacheTask(owner));
    StormListUpdater updater = new StormListUpdater(this, result);
    if (!cancelled)
      HurricaneHoundApplication.handler.post(updater);
    // Clears the fragment's reference only if no newer loader has replaced this one in the
    // meantime.
    if (owner.loader == this)
      owner.loader = null;
  }
}
