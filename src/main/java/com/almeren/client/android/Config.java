/*
 * Holds process-wide settings as static fields that the rest of the SDK reads directly. Setters
 * that take a context write through keep into preferences and commit at once. load copies every
 * kept key back onto the static field of the same name by reflection, so a kept value survives a
 * restart only once load has run, which DaemonController does when first created. Setters without
 * a context change memory only, and their values are lost on restart. setRdi merges two separately
 * kept flags into one field.
 */
package com.almeren.client.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

/**
 * The SDK's settings. Setters that take a context also keep the value in the preferences file
 * "placed_config", under the field's name, and load() reads them back.
 */
public class Config {
	private static final String PREFS = "placed_config";

	static boolean debug = false;
	static boolean verboseLogging = false;
	static boolean loggingEnabled = false;

	static boolean sessionDefault;
	static boolean trackingEnabled;
	static boolean locationEnabled;
	static boolean networkEnabled;
	static int queueLimit = 500;
	/**
	 * Batch size for each upload POST; a batch shorter than this tells the upload loop that the
	 * table is empty.
	 */
	static int uploadLimit = 100;
	static int maxEvents = 5000;
	static int minInterval;
	/** ms between tracking passes */
	static long interval = 86400000L;
	static long flushInterval = 60000L;
	/** ms after an end within which a start resumes the session */
	static long resumeThreshold = 30000L;

	static float stationaryThreshold = 2.0f;
	static float minFrequency = 10;

	static boolean batteryModelEnabled = false;
	static long maxBatteryTime = 300000L;
	static long hfwResetThreshold = 3600000L;
	static long hfwDuration = 2000L;

	/**
	 * Each of these has a context setter below that keeps it under the field's own name, so load
	 * restores it.
	 */
	static long paramA, paramC, paramF, paramG, paramS, paramT, paramV, paramL, paramR, paramD, paramDh, paramSMax;
	static long csi, wifiInterval, at, ss, szc, szr, sm, ala, dui, impInt;
	/**
	 * hfw starts at 600000 and is what getBatteryWindow returns.
	 */
	static long hfw = 600000L, hfwConservative, hfwPrecise;
	static int msi, sccrl;
	static boolean rsp, wifiData, facebook, hw, ms, lm, mm, ca, ess, wt, sa, ez, ph, bh, rbl, rdi, imp;
	static String sigPlace, impUrl, geometryUrl;
	/**
	 * Nothing keeps a "geometries" key, so load never sets this; it is null after a restart until
	 * setGeometries runs.
	 */
	static List<String> geometries;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Picks the typed put from the boxed value's runtime class. A null value removes the key, and
	 * any other type is stored as its toString text. commit writes synchronously, so the value is
	 * on disk when the setter returns.
	 */
	private static void keep(Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, value.toString());
		}
		editor.commit();
	}

	/**
	 * Applies the kept values to the fields of the same name and type.
	 */
	static synchronized void load(Context context) {
		// getAll returns each value boxed in the type it was kept with: Long, Integer, Boolean or
		// String.
		Map<String, ?> kept = prefs(context).getAll();
		// Only declared fields are tried, so keys with no field of that name, such as rdiApp and
		// rdiServer, stay only in the file.
		for (Field field : Config.class.getDeclaredFields()) {
			Object value = kept.get(field.getName());
			// Final fields are skipped, because set would throw on them.
			if (value != null && !Modifier.isFinal(field.getModifiers())) {
				try {
					// With a null target this sets the static field. It throws
					// IllegalArgumentException when the kept type cannot be unboxed and widened to
					// the field's type, for example a Long kept for an int field; that field is
					// then skipped with a warning.
					field.set(null, value);
				} catch (IllegalArgumentException | IllegalAccessException e) {
					AgentLog.logWarn("Config", "cannot load ", field.getName());
				}
			}
		}
	}

	static long getBatteryWindow() {
		return hfw;
	}

	static void setSessionDefault(boolean value) { sessionDefault = value; }
	static void setTrackingEnabled(boolean value) { trackingEnabled = value; }
	static void setLocationEnabled(boolean value) { locationEnabled = value; }
	static void setNetworkEnabled(boolean value) { networkEnabled = value; }
	static void setQueueLimit(int value) { queueLimit = value; }
	static void setUploadLimit(int value) { uploadLimit = value; }
	static void setMaxEvents(int value) { maxEvents = value; }
	static void setMinInterval(int value) { minInterval = value; }

	/**
	 * @param keep also keep it in preferences
	 */
	static void setInterval(Context context, int value, boolean keep) {
		// The int parameter caps the interval at Integer.MAX_VALUE ms, about 24.8 days; it is
		// widened into the long field.
		interval = value;
		// Passes the long field rather than the int, so keep stores a Long that load can put back
		// into it.
		if (keep) keep(context, "interval", interval);
	}

	static void setMsi(Context context, int value, boolean keep) {
		msi = value;
		// Kept as an Integer, matching the int field for load.
		if (keep) keep(context, "msi", value);
	}

	/**
	 * Restricted device ids. The app's choice (byApp) and the server's are kept apart, and either
	 * restricts, so the server cannot lift the app's restriction.
	 */
	public static void setRdi(Context context, boolean value, boolean byApp) {
		// Only the caller's own key is written; the other side's kept flag is read back unchanged.
		keep(context, byApp ? "rdiApp" : "rdiServer", value);
		// Example: the app sets true, and later the server sends false. rdiApp stays true, so rdi
		// stays true; it turns false only when both kept flags are false. A key never kept counts
		// as false.
		rdi = prefs(context).getBoolean("rdiApp", false) || prefs(context).getBoolean("rdiServer", false);
		// Also kept under "rdi", so load restores the merged value that DatabaseHelper.getDeviceId
		// reads.
		keep(context, "rdi", rdi);
	}

	/**
	 * Returns whether any geometry url is set.
	 */
	static boolean setGeometry(Context context, String urls) {
		// A null value removes the kept key through keep; the return is false for null or empty
		// text.
		geometryUrl = urls;
		keep(context, "geometryUrl", urls);
		return !TextUtils.isEmpty(urls);
	}

	/** Sets the in-memory list only; unlike the other setters it keeps nothing. */
	static void setGeometries(Context context, List<String> value) {
		geometries = value;
	}

	static void setParamA(Context c, long v) { paramA = v; keep(c, "paramA", v); }
	static void setParamC(Context c, long v) { paramC = v; keep(c, "paramC", v); }
	static void setParamF(Context c, long v) { paramF = v; keep(c, "paramF", v); }
	static void setParamG(Context c, long v) { paramG = v; keep(c, "paramG", v); }
	static void setParamS(Context c, long v) { paramS = v; keep(c, "paramS", v); }
	static void setParamT(Context c, long v) { paramT = v; keep(c, "paramT", v); }
	static void setParamV(Context c, long v) { paramV = v; keep(c, "paramV", v); }
	static void setParamL(Context c, long v) { paramL = v; keep(c, "paramL", v); }
	static void setParamR(Context c, long v) { paramR = v; keep(c, "paramR", v); }
	static void setParamD(Context c, long v) { paramD = v; keep(c, "paramD", v); }
	static void setParamDh(Context c, long v) { paramDh = v; keep(c, "paramDh", v); }
	static void setParamSMax(Context c, long v) { paramSMax = v; keep(c, "paramSMax", v); }
	static void setCsi(Context c, long v) { csi = v; keep(c, "csi", v); }
	static void setWifiInterval(Context c, long v) { wifiInterval = v; keep(c, "wifiInterval", v); }
	static void setHfw(Context c, long v) { hfw = v; keep(c, "hfw", v); }
	static void setHfwConservative(Context c, long v) { hfwConservative = v; keep(c, "hfwConservative", v); }
	static void setHfwPrecise(Context c, long v) { hfwPrecise = v; keep(c, "hfwPrecise", v); }
	static void setAt(Context c, long v) { at = v; keep(c, "at", v); }
	static void setSs(Context c, long v) { ss = v; keep(c, "ss", v); }
	static void setSzc(Context c, long v) { szc = v; keep(c, "szc", v); }
	static void setSzr(Context c, long v) { szr = v; keep(c, "szr", v); }
	static void setSm(Context c, long v) { sm = v; keep(c, "sm", v); }
	static void setAla(Context c, long v) { ala = v; keep(c, "ala", v); }
	static void setDui(Context c, long v) { dui = v; keep(c, "dui", v); }
	static void setImpInt(Context c, long v) { impInt = v; keep(c, "impInt", v); }
	static void setSccrl(Context c, int v) { sccrl = v; keep(c, "sccrl", v); }
	static void setRsp(Context c, boolean v) { rsp = v; keep(c, "rsp", v); }
	static void setWifiData(Context c, boolean v) { wifiData = v; keep(c, "wifiData", v); }
	static void setFacebook(Context c, boolean v) { facebook = v; keep(c, "facebook", v); }
	static void setHw(Context c, boolean v) { hw = v; keep(c, "hw", v); }
	static void setMs(Context c, boolean v) { ms = v; keep(c, "ms", v); }
	static void setLm(Context c, boolean v) { lm = v; keep(c, "lm", v); }
	static void setMm(Context c, boolean v) { mm = v; keep(c, "mm", v); }
	static void setCa(Context c, boolean v) { ca = v; keep(c, "ca", v); }
	static void setEss(Context c, boolean v) { ess = v; keep(c, "ess", v); }
	static void setWt(Context c, boolean v) { wt = v; keep(c, "wt", v); }
	static void setSa(Context c, boolean v) { sa = v; keep(c, "sa", v); }
	static void setEz(Context c, boolean v) { ez = v; keep(c, "ez", v); }
	static void setPh(Context c, boolean v) { ph = v; keep(c, "ph", v); }
	static void setBh(Context c, boolean v) { bh = v; keep(c, "bh", v); }
	static void setRbl(Context c, boolean v) { rbl = v; keep(c, "rbl", v); }
	static void setImp(Context c, boolean v) { imp = v; keep(c, "imp", v); }
	/**
	 * A null String removes the kept key rather than storing text.
	 */
	static void setSigPlace(Context c, String v) { sigPlace = v; keep(c, "sigPlace", v); }
	static void setImpUrl(Context c, String v) { impUrl = v; keep(c, "impUrl", v); }
}
