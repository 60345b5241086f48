/*
 * Fetches the client configuration from "/user/client_config" and applies each named attribute to
 * Config through a switch on ConfigParam. Then, if the GEO attribute enabled geometry, it
 * downloads every URL in the comma-separated Config.geometryUrl. Geometry requests are conditional
 * GETs: each response's ETag and parsed body are stored together in a DiskLruCache under a key
 * derived from the URL, and a 304 reply reuses the stored body. The two phases share state only
 * through the static geometryEnabled flag. A failure on any geometry URL reports an event, passes
 * null to Config.setGeometries and stops the remaining downloads.
 */
package com.almeren.client.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.jakewharton.disklrucache.DiskLruCache;
import com.jakewharton.disklrucache.DiskLruCache.Snapshot;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads client configuration and returns true to indicate loading succeeded, false indicates failure
 *
 */
class ClientConfigLoader {
	private final static String TAG = ClientConfigLoader.class.getSimpleName();

	/**
	 * Set only in the GEO case of applyConfigValue and read by loadClientConfig after the
	 * attribute loop; being static, it outlives a single call.
	 */
	private static boolean geometryEnabled;



	/**
	 * Returns the stored (etag, body text) pair for url, or null when the cache is absent, the key
	 * is empty, no entry exists, or reading or parsing fails; callers treat null as nothing
	 * cached.
	 */
	private static Pair findCachedEtag(DiskLruCache etags, String url) {
		if (etags == null) {
			return null;
		}

		// Uses the same key derivation as cacheGeometry, so a lookup finds what was stored.
		String key = toCacheKey(url);
		if (TextUtils.isEmpty(key)) {
			return null;
		}

		Snapshot snapshot;
		try {
			snapshot = etags.get(key);
			if (snapshot == null) {
				return null;
			}

			// Value index 0 holds the JSON written by cacheGeometry, {"etag": ..., "file": ...}.
			String etagJson = snapshot.getString(0);
			snapshot.close();
			if (!TextUtils.isEmpty(etagJson)) {
				try {
					JSONObject etagResult = new JSONObject(etagJson);
					// On Android, getString coerces the nested "file" object to its JSON text,
					// which loadGeometries passes on after a 304.
					return Pair.create(etagResult.getString("etag"), etagResult.getString("file"));
				} catch (JSONException e) {
					AgentLog.logError(TAG, "Error parsing cached json", e);
				}
			}
		} catch (IOException e) {
			AgentLog.logError(TAG, "Error accessing etag cache", e);
		}

		return null;
	}

	/**
	 * Produces a key with only lowercase letters, digits and underscore, at most 64 characters
	 * long; null for a null URL or one with nothing left after cleaning.
	 */
	private static String toCacheKey(String url) {

		if (url != null) {
			// Example: " Maps/Zone-1.json" is trimmed and lowercased, then loses "/", "-" and ".",
			// giving "mapszone1json".
			String cleanedUrl = url.trim().toLowerCase().replaceAll("[^a-z0-9_]", "");
			if (cleanedUrl.length() > 64) {
				// keep the last 64 characters
				return cleanedUrl.substring(cleanedUrl.length() - 64);
			} else if (cleanedUrl.length() > 0) {
				return cleanedUrl;
			}
		}

		return null;
	}

	/**
	 * Performs one GET, adding If-None-Match when an etag is given; returns null on 304, otherwise
	 * {"etag": response ETag, "file": parsed body}. Every failure, including an unparseable body,
	 * is logged and rethrown as GeometryDownloadException.
	 */
	private static JSONObject downloadGeometry(String etag, String geometryUrl) throws GeometryDownloadException {
		HttpURLConnection urlConnection = null;
		InputStream inStream = null;
		try {
			URL url = new URL(geometryUrl);

			// This sets a process-wide system property, so it affects every later
			// HttpURLConnection in the app, not only this one.
			System.setProperty("http.keepAlive", "false");
			urlConnection = (HttpURLConnection) url.openConnection();
			if (!TextUtils.isEmpty(etag)) {
				urlConnection.setRequestProperty("If-None-Match", etag);
			}

			urlConnection.setReadTimeout(2 * 60000); // 2 minute read timeout
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();

			// A 304 means the caller's cached body is still current; null tells loadGeometries to
			// use its cached pair.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
				AgentLog.logVerbose(TAG, "Loaded "+ geometryUrl + " from etag file");
				return null;
			}

			// Content-Length only sizes the StringBuilder; 256 is used when the header is absent
			// or not a number.
			int fileSize = urlConnection.getHeaderFieldInt("Content-Length", 256);
			AgentLog.logVerbose(TAG, "Downloading geometry file, size=" + fileSize);

            // The response's ETag replaces the one sent. If the header is missing this is null,
            // and Android's JSONObject.put then leaves no "etag" member, so the cached entry later
            // fails to parse and the next request goes out without If-None-Match.
            etag = urlConnection.getHeaderField("ETag");

			inStream = urlConnection.getInputStream();
            StringBuilder stringBuilder = new StringBuilder(fileSize);
			BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
			String line;
			// readLine strips line breaks; JSON allows raw newlines only as whitespace between
			// tokens, so joining the lines keeps the document's meaning.
			while ((line = in.readLine()) != null) {
				stringBuilder.append(line);
			}
			in.close();

			JSONObject result = new JSONObject();
			result.put("etag", etag);
			result.put("file", new JSONObject(stringBuilder.toString()));

			return result;
		} catch (JSONException e) {
			AgentLog.logError(TAG, "Error JSON Exception Unable to retrieve file: ", geometryUrl, e);
			throw new GeometryDownloadException(e);
		} catch (IOException e) {
			AgentLog.logError(TAG, "Unable to retrieve file: ", geometryUrl, e);
			throw new GeometryDownloadException(e);
		} catch (Exception e) {
			AgentLog.logError(TAG, "Error getting file", e);
			throw new GeometryDownloadException(e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * log current client config values
	 */
	public static void logConfig() {
		// Produces output only when Config.debug is set.
		if (Config.debug) {
			AgentLog.logVerbose("Config Param A: ", Long.toString(Config.paramA));
			AgentLog.logVerbose("Config Param C: ", Long.toString(Config.paramC));
			AgentLog.logVerbose("Config Param F: ", Long.toString(Config.paramF));
			AgentLog.logVerbose("Config Param G: ", Long.toString(Config.paramG));
			AgentLog.logVerbose("Config Param S: ", Long.toString(Config.paramS));
			AgentLog.logVerbose("Config Param T: ", Long.toString(Config.paramT));
			AgentLog.logVerbose("Config Param V: ", Long.toString(Config.paramV));
			AgentLog.logVerbose("Config Param L: ", Long.toString(Config.paramL));
			AgentLog.logVerbose("Config Param R: ", Long.toString(Config.paramR));
			AgentLog.logVerbose("Config Param D: ", Long.toString(Config.paramD));
			AgentLog.logVerbose("Config Param D_H: ", Long.toString(Config.paramDh));
			AgentLog.logVerbose("Config Param S_MAX: ", Long.toString(Config.paramSMax));
			AgentLog.logVerbose("Config RSP: ", Boolean.toString(Config.rsp));
			AgentLog.logVerbose("Config Param CSI: ", Long.toString(Config.csi));
			AgentLog.logVerbose("Config Param WIFI_DATA: ", Boolean.toString(Config.wifiData));
			AgentLog.logVerbose("Config Param WIFI_INTERVAL: ", Long.toString(Config.wifiInterval));
			AgentLog.logVerbose("Config Param FACEBOOK: ", Boolean.toString(Config.facebook));
			AgentLog.logVerbose("Config Param MSI: ", Integer.toString(Config.msi));
			AgentLog.logVerbose("Config Param SCCRL: ", Integer.toString(Config.sccrl));
			AgentLog.logVerbose("Config Param HFW: ", Long.toString(Config.hfw));
			AgentLog.logVerbose("Config Param HFW Conservative: ", Long.toString(Config.hfwConservative));
			AgentLog.logVerbose("Config Param HFW Precise: ", Long.toString(Config.hfwPrecise));
			AgentLog.logVerbose("Config Param SIG_PLACE: ", Config.sigPlace);
			AgentLog.logVerbose("Config Param HW: ", Boolean.toString(Config.hw));
			AgentLog.logVerbose("Config Param MS: ", Boolean.toString(Config.ms));
			AgentLog.logVerbose("Config Param LM: ", Boolean.toString(Config.lm));
			AgentLog.logVerbose("Config Param MM: ", Boolean.toString(Config.mm));
			AgentLog.logVerbose("Config Param CA: ", Boolean.toString(Config.ca));
			AgentLog.logVerbose("Config Param AT: ", Long.toString(Config.at));
			AgentLog.logVerbose("Config Param SS: ", Long.toString(Config.ss));
			AgentLog.logVerbose("Config Param ESS: ", Boolean.toString(Config.ess));
			AgentLog.logVerbose("Config Param SZC: ", Long.toString(Config.szc));
			AgentLog.logVerbose("Config Param SZR: ", Long.toString(Config.szr));
			AgentLog.logVerbose("Config Param SM: ", Long.toString(Config.sm));
			AgentLog.logVerbose("Config Param WT: ", Boolean.toString(Config.wt));
			AgentLog.logVerbose("Config Param SA: ", Boolean.toString(Config.sa));
			AgentLog.logVerbose("Config Param EZ: ", Boolean.toString(Config.ez));
			AgentLog.logVerbose("Config Param PH: ", Boolean.toString(Config.ph));
			AgentLog.logVerbose("Config Param BH: ", Boolean.toString(Config.bh));
			AgentLog.logVerbose("Config Param DUI: ", Long.toString(Config.dui));
			AgentLog.logVerbose("Config Param RDI: ", Boolean.toString(Config.rdi));
			AgentLog.logVerbose("Config Param IMP: ", Boolean.toString(Config.imp));
			AgentLog.logVerbose("Config Param IMP_URL: ", Config.impUrl);
			AgentLog.logVerbose("Config Param IMP_INT: ", Long.toString(Config.impInt));
			AgentLog.logVerbose("Config Param GEOMETRY_URL", Config.geometryUrl);
		}
	}

	/**
	 * Takes the params received and applies them to the config
	 *
	 * @param context
	 * @param attr
	 * @throws JSONException
	 */
	private static void applyConfigValue(Context context, ConfigParam configParam, JSONObject attr) throws JSONException {
		// Calls the Config setter for configParam, reading "value" as long, int, boolean or string
		// to match that setter. A missing or wrongly typed value throws JSONException, which the
		// loop in loadClientConfig catches per attribute. Only GEO handles a null attr.
		switch (configParam) {
			case A:
				Config.setParamA(context, attr.getLong("value"));
				break;

			case C:
				Config.setParamC(context, attr.getLong("value"));
				break;

			case F:
				Config.setParamF(context, attr.getLong("value"));
				break;

			case G:
				Config.setParamG(context, attr.getLong("value"));
				break;

			case L:
				Config.setParamL(context, attr.getLong("value"));
				break;

			case S:
				Config.setParamS(context, attr.getLong("value"));
				break;

			case T:
				Config.setParamT(context, attr.getLong("value"));
				break;

			case V:
				Config.setParamV(context, attr.getLong("value"));
				break;
			// NBM is a known name but changes nothing.
			case NBM:
				break;
			case CSI:
				Config.setCsi(context, attr.getLong("value"));
				break;

            case RSP:
                Config.setRsp(context, attr.getBoolean("value"));
                break;

			case WIFI:
				Config.setWifiData(context, attr.getBoolean("value"));
				break;

			case WIFI_INT:
				Config.setWifiInterval(context, attr.getLong("value"));
				break;

			case FB:
				Config.setFacebook(context, attr.getBoolean("value"));
				break;

			case MSI:
				Config.setMsi(context, attr.getInt("value"), true);
				break;

			case SCCRL:
				Config.setSccrl(context, attr.getInt("value"));
				break;

			case HFW:
				Config.setHfw(context, attr.getLong("value"));
				break;

			case R:
				Config.setParamR(context, attr.getLong("value"));
				break;

			case D:
				Config.setParamD(context, attr.getLong("value"));
				break;

			case D_H:
				Config.setParamDh(context, attr.getLong("value"));
				break;

			case S_MAX:
				Config.setParamSMax(context, attr.getLong("value"));
				break;

			case HFW_CON:
				Config.setHfwConservative(context, attr.getLong("value"));
				break;

			case HFW_PRE:
				Config.setHfwPrecise(context, attr.getLong("value"));
				break;

			case MS:
				Config.setMs(context, attr.getBoolean("value"));
				break;

			case HW:
				Config.setHw(context, attr.getBoolean("value"));
				break;

			case SIG_PLACE:
				Config.setSigPlace(context, attr.getString("value"));
				break;

			case LM:
				Config.setLm(context, attr.getBoolean("value"));
				break;

			case MM:
				Config.setMm(context, attr.getBoolean("value"));
				break;

			case CA:
				Config.setCa(context, attr.getBoolean("value"));
				break;

			case AT:
				Config.setAt(context, attr.getLong("value"));
				break;

			case SS:
				Config.setSs(context, attr.getLong("value"));
				break;

			case ESS:
				Config.setEss(context, attr.getBoolean("value"));
				break;

			case SZC:
				Config.setSzc(context, attr.getLong("value"));
				break;

			case SZR:
				Config.setSzr(context, attr.getLong("value"));
				break;

			case SM:
				Config.setSm(context, attr.getLong("value"));
				break;

			case WT:
				Config.setWt(context, attr.getBoolean("value"));
				break;

			case SAI:
				Config.setSa(context, attr.getBoolean("value"));
				break;

			case EZ:
				Config.setEz(context, attr.getBoolean("value"));
				break;

            case ALA:
                Config.setAla(context, attr.getLong("value"));
                break;

			case PH:
				Config.setPh(context, attr.getBoolean("value"));
				break;

			case BH:
				Config.setBh(context, attr.getBoolean("value"));
				break;

			case RBL:
				Config.setRbl(context, attr.getBoolean("value"));
				break;

			case DUI:
				Config.setDui(context, attr.getLong("value"));
				break;

			case RDI:
				Config.setRdi(context, attr.getBoolean("value"), false);
				break;

			case IMP:
				Config.setImp(context, attr.getBoolean("value"));
				break;

			case IMP_URL:
				Config.setImpUrl(context, attr.getString("value"));
				break;

			case IMP_INT:
				Config.setImpInt(context, attr.getLong("value"));
				break;

			case GEO:
				// This static flag is read by loadClientConfig after the loop. It keeps its
				// earlier value in any run where this case is not reached. A config without a GEO
				// entry comes here with a null attr, which turns geometry off.
				geometryEnabled = Config.setGeometry(context, attr == null ? null : attr.getString("value"));
				break;

			default:
				AgentLog.logWarn("unrecognized config param: ", String.valueOf(configParam));
		}
	}

	/**
	 * Records the url and message as an event, then passes null to Config.setGeometries;
	 * geometries already fetched for earlier URLs in the same run are dropped, since the caller's
	 * list is never published.
	 */
	private static void reportGeometryError(Context context, String url, String msg) {
		TreeMap<String, String> m = new TreeMap<String, String>();
		m.put("url", url);
		m.put("geometry_download_error", msg);
		EventLogger.logEventMap(m);
		Config.setGeometries(context, null);
	}

	/**
	 * Accepts null so callers can pass the possibly-null result of openEtagCache; close errors are
	 * only logged.
	 */
	private static void closeCache(DiskLruCache cache) {
		if (cache != null) {
			try {
				cache.close();
			} catch (IOException e) {
				AgentLog.logError(TAG, "Error closing cache", e);
			}
		}
	}

	/**
	 * Stores the whole download result, etag plus parsed body, as value 0 under the URL's key, and
	 * flush writes the journal at once. Does nothing without a cache or a usable key.
	 */
	private static void cacheGeometry(DiskLruCache etags, String url, JSONObject file) {

		if (etags != null) {
			String cacheKey = toCacheKey(url);
			if (!TextUtils.isEmpty(cacheKey)) {
				try {
					DiskLruCache.Editor editor = etags.edit(cacheKey);
					editor.set(0, file.toString());
					editor.commit();
					etags.flush();
				} catch (IOException e) {
					AgentLog.logError(TAG, "Error caching data from "+url, e);
				}
			}
		}
	}

	/**
	 * call the client config api to retrieve live configuration settings
	 *
	 * @return boolean
	 */
	public static boolean loadClientConfig(final Context context) {
		// Uses basic auth built from the stored user and device ids. Returns false for a status
		// other than 200 or 204, and for an ApiException or a JSONException from the response.
		final DatabaseHelper db = DatabaseHelper.getInstance(context);
		HttpClientWrapper apiClient = new HttpClientWrapper(db);
		apiClient.setBasicAuth(db.getUserId(), db.getDeviceId());

		try {
			ServerResponse resp = apiClient.get("/user/client_config");
			switch (resp.getStatusCode()) {
				case HttpURLConnection.HTTP_OK:
					JSONObject parsed = (JSONObject) resp.getEntity(JSONObject.class);
					JSONObject attr;
					// getJSONArray throws JSONException when "attribute" is missing, so that case
					// returns false; an empty array returns true before logConfig and the geometry
					// step.
					JSONArray attrs = parsed.getJSONArray("attribute");
					if (attrs == null || attrs.length() == 0) {
						return true;
					}

					boolean geometryLoaded = false;
					for (int i = 0; i < attrs.length(); i++) {
						String configKey = null;
						try {
							attr = attrs.getJSONObject(i);
							configKey = attr.getString("name");
							// Locale.US keeps uppercasing independent of the device locale
							// (Turkish dotless i, for example). A name with no ConfigParam
							// constant makes valueOf throw IllegalArgumentException, which is
							// logged and skipped.
							ConfigParam key = ConfigParam.valueOf(configKey.toUpperCase(Locale.US));
							// Set before applyConfigValue, so a GEO entry with a bad value still
							// counts as present and is not applied again with null below.
							if (key == ConfigParam.GEO) {
								geometryLoaded = true;
							}
							applyConfigValue(context, key, attr);
						} catch (JSONException e) {
							AgentLog.logError("Error setting config variable: ", configKey, e);
						} catch (IllegalArgumentException iae) {
							AgentLog.logWarn("unrecognized config variable: ", configKey);
						}
					}
					if (!geometryLoaded) {
						applyConfigValue(context, ConfigParam.GEO, null);
					}
					break;
				// A 204 changes no Config values, yet the geometry step below still runs with
				// geometryEnabled left from an earlier call.
				case HttpURLConnection.HTTP_NO_CONTENT:
					AgentLog.logDebug("No configuration found for user");
					break;
				default:
					return false;
			}
		} catch (ApiException | JSONException e) {
			AgentLog.logError("Error getting client config", e);
			return false;
		} catch (Exception e) {
			// other errors are only logged; the values applied so far are still used
			AgentLog.logError("Error getting client config", e);
		}

		logConfig();
		if (geometryEnabled) {
			loadGeometries(context);
		}
		return true;
	}

	/**
	 * Builds the geometry list in URL order and publishes it with setGeometries only when every
	 * URL succeeds; an empty geometryUrl publishes null. Example: "a.json, ,b.json" yields two
	 * requests, and the blank piece is skipped.
	 */
	private static void loadGeometries(Context context) {
		if (TextUtils.isEmpty(Config.geometryUrl)) {
			Config.setGeometries(context, null);
		} else {
			List<String> geometries = new ArrayList<>(10);
			// May be null; findCachedEtag and cacheGeometry then do nothing, so every request goes
			// out unconditional and a 304 is handled as an error.
			DiskLruCache etags = openEtagCache(context);

			for(String url : Config.geometryUrl.split(",")) {
				url = url.trim();
				if (!TextUtils.isEmpty(url)) {
					Pair cachedVal = findCachedEtag(etags, url);
					String etag = cachedVal == null ? null : (String) cachedVal.first;
					JSONObject file;
					try {
						file = downloadGeometry(etag, url);
					} catch (GeometryDownloadException gde) {
						reportGeometryError(context, url, "There was an error downloading a geometry file: " + gde.getMessage());
						closeCache(etags);
						return;
					}

					String geometryJson;
					// A non-null result is a fresh 200 body; it is cached before its "file" member
					// is read back as JSON text.
					if (file != null) {
						cacheGeometry(etags, url, file);
						try {
							geometryJson = file.getString("file");
						} catch (JSONException e) {
							AgentLog.logError("Error parsing json geometry", e);
							reportGeometryError(context, url, "Error parsing json geometry: "+e.getMessage());
							closeCache(etags);
							return;
						}
					} else {
						// A 304 with no cached pair leaves no body to use, so the whole run fails.
						if (cachedVal == null) {
							reportGeometryError(context, url, "Server returned 304 without etag checking");
							closeCache(etags);
							return;
						}
						geometryJson = (String) cachedVal.second;
					}
					geometries.add(geometryJson);
				}
			}

			// The cache is closed before publishing; each early return above closes it too.
			closeCache(etags);
			Config.setGeometries(context, geometries);
		}

	}

	/**
	 * Opens the ETag cache in files/cache, or directly in the files directory when that folder
	 * cannot be created, and returns null if DiskLruCache.open fails. One value per entry matches
	 * the single index 0 used by get and set.
	 */
	private static DiskLruCache openEtagCache(Context context) {
		DiskLruCache etags = null;
		File cacheDir = new File(context.getFilesDir(), "cache");
		if (!cacheDir.exists()) {
			if (!cacheDir.mkdirs()) {
				cacheDir = context.getFilesDir();
			}
		}

		try {
			// 2 MB cache
			etags = DiskLruCache.open(new File(cacheDir, "etags-geometries") , 1, 1, 1024*1024*2);

		} catch (IOException e) {
			AgentLog.logError(TAG, "Error opening geojson etag cache");
		}
		return etags;
	}

}
