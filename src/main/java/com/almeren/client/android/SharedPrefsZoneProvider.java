/*
 * ZoneProvider backed by a private SharedPreferences file, which keeps the threshold, last zone,
 * last closest point, per-tile failure counts and last purge time across runs. The location and
 * the memoized zones and malls live only in memory. recordFailure counts download failures per
 * normalized tile and keeps the set of failed tiles. Below Honeycomb that set is stored as a
 * comma-joined string, otherwise as a string set. checkCachePurge runs before each zone or mall
 * lookup and, at most every ten hours, deletes the disk tile cache and resets all failure counts.
 */
package com.almeren.client.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

class SharedPrefsZoneProvider extends ZoneProvider {

    private SharedPreferences prefs;

    private Context context;


    public SharedPrefsZoneProvider(Context context) {
        AgentLog.logVerbose("ZoneAndroidProvider", "create new zone android provider");
        this.context = context;
        prefs = this.context.getSharedPreferences("placed_zone_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Below Honeycomb the set is parsed from the joined string and blank entries are dropped, so
     * an unset preference gives an empty set. Both branches return a new mutable set that the
     * caller may add to.
     */
    private Set<String> getFailedZones() {
        Set<String> ret;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            String[] rawFailedZones = TextUtils.split(prefs.getString("pref_failed_zones_compat", ""), ",");
            ret = new HashSet<String>();
            for(String zone : rawFailedZones){
                String trimmed = zone.trim();
                if(trimmed.length() > 0){
                    ret.add(trimmed);
                }
            }
        }else{
            // the set returned by SharedPreferences must not be modified, so work on a copy
            ret = new HashSet<String>(prefs.getStringSet("pref_failed_zones", new HashSet<String>()));
        }
        return ret;
    }

    /**
     * The tile is lower-cased and stripped of spaces, so the counter key and the set entry match
     * what checkCachePurge removes. For example, the third failure of "tile_001N0010E" stores
     * fail_tile_001n0010e = 3 and returns 3. A null or empty tile records nothing and returns 0.
     */
    @Override
    protected int recordFailure(String tile) {
        int number = 0;
        if(!TextUtils.isEmpty(tile)){
            tile = tile.toLowerCase();
            tile = tile.replace(" ", "");
            Set<String> failedZones = getFailedZones();
            String key = "fail_" + tile;
            number = prefs.getInt(key, 0) + 1;
            failedZones.add(tile);

            SharedPreferences.Editor editor = prefs.edit();
            // The counter and the updated set are committed in the same edit.
            editor.putInt(key, number);

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                editor.putString("pref_failed_zones_compat", TextUtils.join(",", failedZones));
            }else{
                editor.putStringSet("pref_failed_zones", failedZones);
            }

            editor.commit();

        }

        return number;
    }

    @Override
    public GeoPoint getLocation() {
        // Only the in-memory value is returned; the location is not persisted.
        return location;
    }

    @Override
    public void setThreshold(double threshold) {
        // Stored as a float, so getThreshold returns the value with float precision rather than
        // the double passed in.
        prefs.edit().putFloat("pref_zone_thresh", (float) threshold).commit();
    }

    @Override
    public void setLastZone(Zone zone) {
        // Stored as zone.toString() and read back with Zone.valueOf, so the two must round-trip
        // for getLastZone to work.
        prefs.edit().putString("pref_last_zone", zone.toString()).commit();
    }

    @Override
    public void setLocation(GeoPoint location) {
        // This is a reference comparison. A new GeoPoint with the same coordinates still clears
        // the memoized zones and malls.
        if(location != this.location){
            zones = null;
            malls = null;
        }
        this.location = location;
    }

    @Override
    public Zone getLastZone() {
        String zoneName = prefs.getString("pref_last_zone", null);
        // With nothing stored, Zone.UNKNOWN is returned.
        return zoneName == null ? Zone.UNKNOWN : Zone.valueOf(zoneName);
    }

    @Override
    public void setLastClosest(GeoPoint pt) {
        LocationUtil.saveLocation(context, "placed_zone_prefs", "pref_last_closest", pt);
    }

    @Override
    public GeoPoint getLastClosest() {
        return LocationUtil.loadLocation(context, "placed_zone_prefs", "pref_last_closest");
    }

    @Override
    public double getThreshold() {
        // Returns -1 when no threshold has been stored.
        return prefs.getFloat("pref_zone_thresh", -1);
    }

    /**
     * Zone Files are stored as a cache.
     */
    @Override
    public File getZoneFile() {
        String path = context.getFilesDir().getPath();
        // getDiskCache opens this path as the DiskLruCache directory.
        return new File(path + File.separator + "p_zone");
    }

    @Override
    protected void checkCachePurge() {
        long now = System.currentTimeMillis();
        // 10 * 60 * 60 * 1000 ms is ten hours. With no stored purge time the difference from 0 is
        // large, so the first call purges.
        if ((now - prefs.getLong("pref_last_purge", 0L)) > 10 * 60 * 60 * 1000) {
            try {
                // closeCache deletes the disk cache, so every tile is downloaded again, including
                // tiles cached as empty after repeated failures.
                closeCache();
                AgentLog.logDebug("ZoneAndroidProvider", "Purged Cache");
            } catch (IOException e) {
                AgentLog.logError("ZoneAndroidProvider", "Unable to purge cache", e);
            }
            // The purge time and the failure reset are written even if the delete threw, so a
            // failed purge waits another ten hours.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("pref_last_purge", now);
            // The failed-tile set is read before it is removed, so each fail_ counter it lists is
            // cleared in the same commit.
            for(String tile : getFailedZones()){
                editor.remove("fail_" + tile);
            }
            editor.remove("pref_failed_zones_compat");
            editor.remove("pref_failed_zones");
            editor.commit();
        } else {
            AgentLog.logDebug("ZoneAndroidProvider", "Cache purging not needed");
        }

    }

}
