/*
 * Write side of DiskResponseCache: put returns one of these per response, and getBody opens a new
 * stream on the target file, replacing any earlier entry under that name. abort deletes the file
 * so a partly written body is not served later.
 */
package com.zalvedor.hurricaneHound.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.CacheRequest;

class DiskCacheRequest extends CacheRequest {
    final File file;
    final DiskResponseCache owner;

    DiskCacheRequest(DiskResponseCache owner, File f) {
        this.owner = owner;
        this.file = f;
    }

    @Override
    public OutputStream getBody() throws FileNotFoundException {
        return new FileOutputStream(file);
    }

    @Override
    public void abort() {
        file.delete();
    }
}
