/*
 * Background task that deletes each file in dir last modified more than maxAgeMinutes ago, then
 * tries to remove dir itself. Before that it recreates WebCache.webCacheDir if it is missing,
 * because WebCache.purgeOld renames that directory away just before queuing this task.
 */
package com.zalvedor.hurricaneHound.core;

import java.io.File;
import java.util.Calendar;

final class CacheCleanupTask implements Runnable {

    final File dir;
    final int maxAgeMinutes;

    CacheCleanupTask(File dir, int maxAgeMinutes) {
        this.dir = dir;
        this.maxAgeMinutes = maxAgeMinutes;
    }

    @Override
    public void run() {
        if (!WebCache.webCacheDir.isDirectory())
            WebCache.webCacheDir.mkdir();

        File[] files = dir.listFiles();
        Calendar purgeBefore = Calendar.getInstance();

        // Cutoff example: running at 12:30 with maxAgeMinutes 20 gives 12:10, so a file modified
        // at 12:05 is deleted and one from 12:15 is kept.
        purgeBefore.add(Calendar.MINUTE, -maxAgeMinutes);

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(f.lastModified());
                if (c.before(purgeBefore))
                    files[i].delete();
            }

            // finally, delete the directory itself
            dir.delete();
        }
    }
}
