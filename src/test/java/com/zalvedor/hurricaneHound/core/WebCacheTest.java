/*
 * Checks WebCache and HtmlTextFetcher. The cache tests cover entries named by the URL's hash and
 * served for fifteen minutes, and purgeOld moving the cache directory aside and deleting only
 * stale files. The fetcher test covers text extraction after a broken first read. Each cache test
 * calls WebCache.init before it reads ResponseCache.getDefault or uses webCacheDir.
 */
package com.zalvedor.hurricaneHound.core;

import static com.zalvedor.hurricaneHound.core.MainSetup.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.InetSocketAddress;
import java.net.ResponseCache;
import java.net.URI;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(StubServerRunner.class)
public class WebCacheTest {
    @Test
    public void entriesAreNamedByTheUrlHashAndServedForFifteenMinutes() throws Exception {
        WebCache.init(RuntimeEnvironment.getApplication());
        ResponseCache cache = ResponseCache.getDefault();
        URI uri = URI.create("http://www.nhc.noaa.gov/text/MIATWOAT.shtml?text");
        assertNull(cache.get(uri, "GET", null));
        // put hands back a CacheRequest, and the entry can be read once its body stream is closed.
        CacheRequest put = cache.put(uri, uri.toURL().openConnection());
        try (OutputStream out = put.getBody()) {
            out.write("cached".getBytes());
        }
        // The file name is the hex form of the URL string's hashCode, so the same URL always lands
        // on the same file.
        File entry = new File(WebCache.webCacheDir, Integer.toHexString(uri.toString().hashCode()));
        assertEquals("cached", new String(cache.get(uri, "GET", null).getBody().readAllBytes()));
        // Backdated 16 minutes, one past the 15-minute limit, so the next get misses.
        assertTrue(entry.setLastModified(System.currentTimeMillis() - 16 * 60000));
        assertNull(cache.get(uri, "GET", null));
        // abort removes the entry file, even though that entry was already written and read.
        put.abort();
        assertFalse(entry.exists());
    }

    @Test
    public void purgeDropsOnlyEntriesOlderThanItsAge() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WebCache.init(app);
        File fresh = new File(WebCache.webCacheDir, "fresh"), stale = new File(WebCache.webCacheDir, "stale");
        assertTrue(fresh.createNewFile() && stale.createNewFile());
        assertTrue(stale.setLastModified(System.currentTimeMillis() - 20 * 60000));
        // Asks for files older than 15 minutes to go: stale is 20 minutes old, and fresh was just
        // made.
        WebCache.purgeOld(15);
        File old = new File(app.getCacheDir(), "old");
        // purgeOld finishes in the background, so the test waits until webCacheDir exists again
        // and stale is gone from old.
        until(() -> WebCache.webCacheDir.isDirectory() && !new File(old, "stale").exists());
        // fresh survives inside the moved-aside old directory but no longer sits in webCacheDir.
        assertTrue(new File(old, "fresh").exists());
        assertFalse(fresh.exists());
    }

    @Test
    public void fetcherKeepsTheLinesInsideThePreBlock_withoutTags_onceAfterABrokenRead() throws Exception {
        byte[] page = "<html><body>\n<pre>SKIPPED\nLINE <b>ONE</b>\n<a href=\"x\">TWO</a> end\n</pre>\nAFTER\n".getBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger answers = new AtomicInteger();
        server.createContext("/", ex -> {
            // Only the first request is cut off. answers counts requests, so a second fetch gets
            // the whole page.
            if (answers.getAndIncrement() == 0) {
                // the first answer breaks off inside the pre block
                ex.sendResponseHeaders(200, 0);
                // The 40 bytes end inside the bold tag on the LINE ONE line, after the pre block
                // has opened.
                ex.getResponseBody().write(page, 0, 40);
                ex.getResponseBody().flush();
                throw new IOException("connection lost");
            }
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // A single copy of the text means nothing from the broken read was kept. The text on
            // the pre tag's own line and everything after the closing tag are left out, and tags
            // are stripped.
            assertEquals("LINE ONE\nTWO end\n", HtmlTextFetcher.fetchPreformattedText(url));
        } finally {
            server.stop(0);
        }
    }
}
