/*
 * Tests TileUtils' tile naming and the download and cache rules of SharedPrefsZoneProvider against
 * the stub server's tile host. The host's behaviour is switched between calls through
 * StubServer.captive and failing. Failure counts are kept in placed_zone_prefs, and after eleven
 * hours a purge empties the tile cache and the counts.
 */
package com.almeren.client.android;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalvedor.hurricaneHound.core.StubServerRunner;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

@RunWith(StubServerRunner.class)
public class ZoneProviderTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		SdkState.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/** The 3x3 block wraps at the date line and clamps at the poles. */
	@Test
	public void tileNamesAtTheDateLineAndThePoles() {
		// 89.98 and 179.97 round to 900N and 1800E, the centre tile. The row north of it clamps to
		// 900N again, and the columns on either side wrap to 1799E and 1799W, listed west to east.
		assertEquals(List.of("tile_900N1799E", "tile_900N1800E", "tile_900N1799W", "tile_900N1799E", "tile_900N1800E",
				"tile_900N1799W", "tile_899N1799E", "tile_899N1800E", "tile_899N1799W"), TileUtils.getTileNames(point(89.98, 179.97)));
		// Here -90 gives 900S, so the row south of it clamps to 900S. The 180 column takes the
		// input's sign, W, unlike the E in the case above.
		assertEquals(List.of("tile_899S1799E", "tile_899S1800W", "tile_899S1799W", "tile_900S1799E", "tile_900S1800W",
				"tile_900S1799W", "tile_900S1799E", "tile_900S1800W", "tile_900S1799W"), TileUtils.getTileNames(point(-90, -180)));
		// Latitude 0.5 and longitude 3.2 become tenths of a degree: 005 and 0032.
		assertEquals("tile_005N0032E", TileUtils.getTileName(point(0.5, 3.2)));
	}

	/** 200 and 404 are cached, a sign-in page in place of a tile is not; other errors are counted, and after five the tile is cached empty; a purge resets the counts. */
	@Test
	public void tileDownloadOutcomes() {
		SharedPrefsZoneProvider zones = new SharedPrefsZoneProvider(app);
		assertEquals(2, zones.fetchZones("tile_258N0802W").size());
		assertEquals(2, zones.loadZonesFromCache("tile_258N0802W").size());
		// A 404 gives an empty tile, and that empty result is cached.
		assertEquals(0, zones.downloadTile("tile_100N0100W").length());
		assertNotNull(zones.readTileFromCache("tile_100N0100W"));
		StubServer.captive.add("tiles.example");
		// A sign-in page served in place of the tile yields no zones and is not cached, so after
		// captive is cleared the same call downloads the tile's one zone.
		assertTrue(zones.getTileZones("tile_257N0803W", true).isEmpty());
		StubServer.captive.clear();
		assertEquals(1, zones.getTileZones("tile_257N0803W", true).size());

		StubServer.failing.add("tiles.example");
		// Five failures return null and cache nothing. The sixth failure caches an empty tile, and
		// the count, kept under the lower-cased name, reaches 6.
		for (int i = 0; i < 5; i++) assertNull(zones.downloadTile("tile_258N0801W"));
		assertNull(zones.readTileFromCache("tile_258N0801W"));
		assertEquals(0, zones.downloadTile("tile_258N0801W").length());
		assertNotNull(zones.readTileFromCache("tile_258N0801W"));
		SharedPreferences prefs = app.getSharedPreferences("placed_zone_prefs", Context.MODE_PRIVATE);
		assertEquals(6, prefs.getInt("fail_tile_258n0801w", 0));

		StubServer.failing.clear();
		ShadowSystemClock.advanceBy(Duration.ofHours(11));
		zones.setLocation(point(25.7743, -80.1937));
		assertTrue(zones.getZones(false).isEmpty()); // the purge emptied the cache
		assertEquals(2, zones.getMalls().size());
		assertFalse(prefs.contains("fail_tile_258n0801w"));
	}

	/**
	 * Builds this package's GeoPoint through its setters; the test never uses the MapQuest type.
	 */
	static GeoPoint point(double lat, double lon) {
		GeoPoint p = new GeoPoint();
		p.setLatitude(lat);
		p.setLongitude(lon);
		return p;
	}
}
