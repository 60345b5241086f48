/*
 * Holds the web cache directory and opens HTTP connections. init must run first: it creates the
 * "web" folder under the app cache directory and installs DiskResponseCache as the process-wide
 * ResponseCache. purgeOld and CacheCleanupTask rely on the directories it sets. purgeOld renames
 * the folder to "old" and hands it to CacheCleanupTask, and openConnection retries failed attempts
 * before giving up.
 */
package com.zalvedor.hurricaneHound.core;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URL;

public class WebCache {
    private static File cacheDir;
    static File webCacheDir;

    public static void init(Context context) {
        cacheDir = context.getCacheDir();

        webCacheDir = new File(cacheDir, "web");
        if (!webCacheDir.isDirectory())
            webCacheDir.mkdir();

        ResponseCache.setDefault(new DiskResponseCache());
    }

    public static void purgeOld(int minutesToKeep) {
        File oldDir = new File(cacheDir, "old");
        File webCache = new File(cacheDir, "web");
        // Everything cached so far is moved aside at once by the rename. CacheCleanupTask then
        // recreates "web" on the executor and deletes files in "old" that are older than
        // minutesToKeep.
        webCache.renameTo(oldDir);

        HurricaneHoundApplication.executor.submit(new CacheCleanupTask(oldDir, minutesToKeep));
    }

    public static BufferedReader openReader(String resourceUrl) throws IOException {
        // The reader uses the platform default charset, since none is given.
        return new BufferedReader(new InputStreamReader(openConnection(resourceUrl, false).getInputStream()));
    }

    public static HttpURLConnection openConnection(String resourceUrl, boolean noCache) throws IOException {
        HttpURLConnection conn = null;
        // Up to three attempts, 250 ms apart; the last failure is logged and rethrown to the
        // caller.
        int maxTries = 3, retries = 0;

        while (retries < maxTries) {
                retries++;
            try {
                // URL.openConnection only builds the connection object without contacting the
                // server, so the retry covers that step; errors while reading the stream surface
                // later in the caller.
                conn = (HttpURLConnection) new URL(resourceUrl).openConnection();
                // Caches are off whatever noCache says, so DiskResponseCache is not consulted for
                // connections opened here.
                conn.setUseCaches(false);
                return conn;
            } catch (IOException ex) {
                if (retries < maxTries) {
                    SystemClock.sleep(250);
                    Log.d("WebCache", "retrying...");
                } else {
                    Log.e("WebCache", ex.getMessage());
                    throw ex;
                }
            }

        }
        return conn;
    }
}
