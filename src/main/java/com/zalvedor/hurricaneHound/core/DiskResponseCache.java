/*
 * Keeps HTTP responses as files in WebCache.webCacheDir, each named by the hexadecimal hashCode of
 * the URL string. get returns a DiskCachedResponse only when that file exists and is under 15
 * minutes old; otherwise it returns null and the request goes to the network. put returns a
 * DiskCacheRequest for the same file name every time.
 */
package com.zalvedor.hurricaneHound.core;

import java.io.File;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.Date;
import java.util.Map;

// Custom response cache. Stores cache objects on disk in a local directory
final class DiskResponseCache extends ResponseCache {

    public CacheResponse get(URI uri, String requestMethod, Map requestHeaders) {
        File f;
        Date now;
        boolean cached = false;
        // The name is the hex form of a 32-bit hash; for example, a hash of 255 maps to the file
        // "ff".
        int resourceHash = uri.toString().hashCode();
        String resourceName = Integer.toHexString(resourceHash);

        f = new File(WebCache.webCacheDir, resourceName);

        now = new Date();

        // cached entries are served for 15 minutes
        if (f.exists() && (now.getTime() - f.lastModified() < 900000))
            cached = true;

        return cached == true ? new DiskCachedResponse(this, f) : null;
    }

    public CacheRequest put(URI uri, URLConnection connection) {
        int resourceHash = connection.getURL().toString().hashCode();
        String resourceName = Integer.toHexString(resourceHash);
        // put keys on the connection's URL rather than the uri argument; hex digits contain none
        // of the replaced characters, so the name equals the one get builds.
        File f = new File(WebCache.webCacheDir, sanitize(resourceName));
        return new DiskCacheRequest(this, f);
    }

    private String sanitize(String input) {
        return input.replaceAll("[/\\.\\?&]", "-");
    }
}
