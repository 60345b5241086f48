/*
 * Read side of DiskResponseCache: get returns one of these for a fresh file, and getBody opens a
 * new stream over the stored bytes each time it is called.
 */
package com.zalvedor.hurricaneHound.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.CacheResponse;
import java.util.Map;

class DiskCachedResponse extends CacheResponse {

    final File file;
    final DiskResponseCache owner;

    DiskCachedResponse(DiskResponseCache owner, File f) {
        this.owner = owner;
        this.file = f;
    }

    @Override
    public Map getHeaders() {
        // Entries store only the body, so no headers are available to return.
        return null;
    }

    @Override
    public InputStream getBody() throws FileNotFoundException {
        return new FileInputStream(file);
    }
}
