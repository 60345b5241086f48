/*
 * Drives ClientConfigLoader against the stub server. The first test points StubServer's static
 * data directory at a temporary client_config.json to check how each attribute type is applied and
 * then persisted for Config.load. The second test uses the stub's default data to follow the
 * geometry file through its ETag cache: downloaded, then served from cache after a 304, then
 * dropped when the host fails. setUp resets the SDK and creates the agent first, so every load has
 * a user to sign in with.
 */
package com.almeren.client.android;

import static org.junit.Assert.*;

import android.app.Application;

import com.jakewharton.disklrucache.DiskLruCache;
import com.zalvedor.hurricaneHound.core.StubServerRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(StubServerRunner.class)
public class ClientConfigLoaderTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		SdkState.reset();
		app = RuntimeEnvironment.getApplication();
		PlacedAgentInternal.getInstance(app, "key"); // the user id the loader signs in with
	}

	/** Each value type applied and kept, under a Turkish locale too; a wrong type and an unknown name skipped alone; no GEO entry turns geometry off; a failed request loads nothing. */
	@Test
	public void attributesOfEachTypeApplied() throws Exception {
		// Value types are mixed on purpose: hfw gets a string where a number is expected, and nope
		// is an unknown name.
		File dir = Files.createTempDirectory("config").toFile();
		Files.writeString(new File(dir, "client_config.json").toPath(), "{\"attribute\": [{\"name\": \"A\", \"value\": 7},"
				+ " {\"name\": \"msi\", \"value\": 3}, {\"name\": \"Fb\", \"value\": true}, {\"name\": \"sig_place\", \"value\": \"p\"},"
				+ " {\"name\": \"hfw\", \"value\": \"soon\"}, {\"name\": \"nope\", \"value\": 1}, {\"name\": \"csi\", \"value\": 9}]}");
		// Saved so the test can show that the wrongly typed hfw left the old value in place.
		long hfw = Config.hfw;
		// A URL set before the load; the file has no GEO entry, so the later assertNull shows that
		// the load cleared it.
		Config.setGeometry(app, "https://tiles.example/geometry/miami.json");
		// The field is swapped by reflection and restored in finally, so later tests get the
		// stub's default data even if the load throws.
		Field data = StubServer.class.getDeclaredField("data");
		data.setAccessible(true);
		Object served = data.get(null);
		Locale locale = Locale.getDefault();
		try {
			data.set(null, dir);
			// Under a Turkish locale, case mapping turns i into a dotless or dotted form, so names
			// such as msi and csi must still match.
			Locale.setDefault(new Locale("tr", "TR"));
			assertTrue(ClientConfigLoader.loadClientConfig(app));
		} finally {
			data.set(null, served);
			Locale.setDefault(locale);
		}
		assertEquals(7, Config.paramA);
		assertEquals(3, Config.msi);
		assertTrue(Config.facebook);
		assertEquals("p", Config.sigPlace);
		assertEquals(hfw, Config.hfw);
		assertEquals(9, Config.csi);
		// The fields are zeroed before Config.load so that any value coming back must have been
		// persisted by the load.
		Config.paramA = 0;
		Config.msi = 0;
		Config.load(app);
		assertEquals(7, Config.paramA);
		assertEquals(3, Config.msi);
		assertNull(Config.geometryUrl);

		StubServer.failing.add("api.almeren.com");
		assertFalse(ClientConfigLoader.loadClientConfig(app));
	}

	/** The GEO file: downloaded (200) and cached with its ETag, then taken from the cache on 304; a failure drops it. */
	@Test
	public void geometryDownloadedThenNotModifiedThenFailing() throws Exception {
		assertTrue(ClientConfigLoader.loadClientConfig(app));
		assertEquals("https://tiles.example/geometry/miami.json", Config.geometryUrl);
		assertEquals("FeatureCollection", new JSONObject(Config.geometries.get(0)).getString("type"));

		// mark the cached copy, so that the next load shows where its geometry came from
		File cacheDir = new File(app.getFilesDir(), "cache/etags-geometries");
		// Opens the same directory the loader uses, with a cap of 1 << 21 bytes (2 MiB).
		// DiskLruCache keys allow only a restricted character set, so the URL is stripped to
		// letters.
		DiskLruCache cache = DiskLruCache.open(cacheDir, 1, 1, 1 << 21);
		String key = "httpstilesexamplegeometrymiamijson";
		JSONObject cached = new JSONObject(cache.get(key).getString(0));
		DiskLruCache.Editor editor = cache.edit(key);
		// Only the stored file is replaced with a marker; the rest of the entry stays, so the next
		// request still matches and is answered from this entry.
		editor.set(0, cached.put("file", new JSONObject().put("cached", true)).toString());
		editor.commit();
		// Closed before the loader opens the same directory.
		cache.close();
		assertTrue(ClientConfigLoader.loadClientConfig(app));
		assertEquals("{\"cached\":true}", Config.geometries.get(0));

		// Even when the geometry host fails, the load as a whole succeeds, but no stale geometry
		// is kept.
		StubServer.failing.add("tiles.example");
		assertTrue(ClientConfigLoader.loadClientConfig(app));
		assertNull(Config.geometries);
	}
}
