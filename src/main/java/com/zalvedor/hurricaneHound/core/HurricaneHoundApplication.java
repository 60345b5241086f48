/*
 * Holds process-wide statics that other classes read directly: a fixed worker pool, a handler on
 * the main looper and a flag. It also looks up the package version and shows the upgrade prompt.
 * The handler exists only after onCreate has run.
 */
package com.zalvedor.hurricaneHound.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Application state shared by the screens: the background executor, the UI thread's handler and the
 * Play services flag.
 */
public class HurricaneHoundApplication extends Application
{
  /**
   * At most four threads run; extra tasks wait in the queue. Daemon threads do not keep the JVM
   * from exiting, and all of them share one name.
   */
  static final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory()
  {
    @Override
    public Thread newThread(Runnable r)
    {
      Thread t = new Thread(r, "hhound-worker");
      t.setDaemon(true);
      return t;
    }
  });
  static Handler handler;
  /**
   * Starts false; nothing in this class sets it.
   */
  static boolean playServicesAvailable = false;

  @Override
  public void onCreate()
  {
    super.onCreate();
    handler = new Handler(getMainLooper());
  }

  private static PackageInfo packageInfo(Context context) throws PackageManager.NameNotFoundException
  {
    return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
  }

  public static String getVersionName(Context context)
  {
    try
    {
      return packageInfo(context).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // A missing package gives a value here instead of an exception, while getAppVersion below
      // throws.
      return "";
    }
  }

  public static int getAppVersion(Context context)
  {
    try
    {
      return packageInfo(context).versionCode;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // The checked exception is rethrown unchecked, so callers need no try block but can crash on
      // it.
      throw new RuntimeException("Could not get package name: " + e);
    }
  }

  static void onZoomChanged()
  {
    // Only logs; this method itself reloads nothing.
    Log.d("HHOUND", "zoom changed, weather tiles reloading");
  }

  /**
   * Paid-only layers are locked in this edition; the prompt only leads to the paid edition's store page.
   */
  public static void showUpgradePrompt(Activity activity)
  {
    // The negative button has a null listener, so it just closes the dialog.
    new AlertDialog.Builder(activity)
      .setTitle("Paid edition only")
      .setMessage("This layer is available in the paid edition of Hurricane Hound.")
      .setPositiveButton("Get it", new StartActivityListener(activity))
      .setNegativeButton("Not now", null)
      .show();
  }

  public static Intent getUpgradeIntent()
  {
    // Only builds the intent; the caller must start it.
    return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalvedor.hurricaneHound.pro"));
  }
}
