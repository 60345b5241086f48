/*
 * Manages the SDK's local storage. An SQLite events table is filled as events are tracked, then
 * read, uploaded and pruned by the tracking pass. Preferences hold the user id, app key,
 * registration flags and a fallback device id. One instance exists per process, built on the
 * application context. Table methods are synchronized on the instance and go through
 * getWritableDatabase, which opens the database when needed; open, close and isOpen only track the
 * db field.
 */
package com.almeren.client.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.provider.Settings;

import com.almeren.client.android.persistent.AgentSettings;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The events table (SQLite "placed_events.db") and the SDK's stored state (preferences
 * "placed_agent_state"). Every table call reopens the database if it was closed.
 */
class DatabaseHelper extends SQLiteOpenHelper {
	private static final String BASE_URL = "https://api.almeren.com/api/v2";
	private static DatabaseHelper instance;

	private final Context context;
	private final SharedPreferences state;
	private SQLiteDatabase db;

	private DatabaseHelper(Context context) {
		// Version 1. Raising the version runs onUpgrade, which drops the table and every stored
		// event.
		super(context, "placed_events.db", null, 1);
		this.context = context;
		state = context.getSharedPreferences("placed_agent_state", Context.MODE_PRIVATE);
	}

	static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT gives rising ids in insert order, which getEvents and deleteEventsThrough
		// rely on. params holds one JSON object as text.
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_key TEXT, user_id TEXT,"
				+ " session_id TEXT, page_view_id TEXT, event_type TEXT, event_name TEXT, ts INTEGER, params TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS events");
		onCreate(db);
	}

	synchronized void open() {
		db = getWritableDatabase();
	}

	@Override
	public synchronized void close() {
		super.close();
		// Cleared so that isOpen reports false; later table calls still reopen through
		// getWritableDatabase.
		db = null;
	}

	synchronized boolean isOpen() {
		return db != null && db.isOpen();
	}

	synchronized void insertEvent(EventRecord record) {
		ContentValues values = new ContentValues();
		values.put("app_key", record.getAppKey());
		values.put("user_id", record.getUserId());
		values.put("session_id", record.getSessionId());
		values.put("page_view_id", record.getPageViewId());
		values.put("event_type", record.getEventType());
		values.put("event_name", record.getEventName());
		values.put("ts", record.getTimestamp());
		try {
			// On a JSON error the row is still inserted, with params left null, and getEvents
			// reads a null column as no params.
			values.put("params", record.paramsJson().toString());
		} catch (JSONException e) {
			AgentLog.logError("DatabaseHelper", "bad event params", e);
		}
		getWritableDatabase().insert("events", null, values);
	}

	/**
	 * The oldest events first, at most limit of them.
	 */
	synchronized List<EventRecord> getEvents(int limit) {
		List<EventRecord> events = new ArrayList<EventRecord>();
		// The limit is passed as a bound string argument.
		Cursor c = getWritableDatabase().rawQuery("SELECT _id, app_key, user_id, session_id, page_view_id,"
				+ " event_type, event_name, ts, params FROM events ORDER BY _id LIMIT ?",
				new String[] { Integer.toString(limit) });
		try {
			while (c.moveToNext()) {
				EventRecord record = new EventRecord();
				record.setId(c.getLong(0));
				record.setAppKey(c.getString(1));
				record.setUserId(c.getString(2));
				record.setSessionId(c.getString(3));
				record.setPageViewId(c.getString(4));
				record.setEventType(c.getString(5));
				record.setEventName(c.getString(6));
				record.setTimestamp(c.getLong(7));
				List<EventEntry> params = new ArrayList<EventEntry>();
				try {
					JSONObject storedParams = new JSONObject(c.isNull(8) ? "{}" : c.getString(8));
					for (Iterator<String> keys = storedParams.keys(); keys.hasNext();) {
						String key = keys.next();
						params.add(new EventEntry(key, storedParams.optString(key, null)));
					}
				} catch (JSONException e) {
					// A row whose stored params cannot be read is still returned, with whatever
					// params were read before the error.
					AgentLog.logError("DatabaseHelper", "bad stored params", e);
				}
				record.setParams(params);
				events.add(record);
			}
		} finally {
			c.close();
		}
		return events;
	}

	/**
	 * Drops every event up to and including the given id.
	 */
	synchronized void deleteEventsThrough(long id) {
		// The delete includes the given id: with ids 5, 6 and 9 stored, id 6 removes 5 and 6 and
		// leaves 9.
		getWritableDatabase().delete("events", "_id <= ?", new String[] { Long.toString(id) });
	}

	String getUserId() {
		return state.getString("user_id", null);
	}

	void setUserId(String userId) {
		// commit writes synchronously, as do the other state setters, so the value is stored when
		// the call returns.
		state.edit().putString("user_id", userId).commit();
	}

	String getAppKey() {
		return state.getString("app_key", null);
	}

	void setAppKey(String appKey) {
		state.edit().putString("app_key", appKey).commit();
	}

	boolean isRegistered() {
		return state.getBoolean("registered", false);
	}

	void setRegistered(boolean registered) {
		state.edit().putBoolean("registered", registered).commit();
	}

	boolean isPendingRegistration() {
		return state.getBoolean("registration_pending", false);
	}

	void setRegistrationPending(boolean pending) {
		state.edit().putBoolean("registration_pending", pending).commit();
	}

	/**
	 * The hardware's ANDROID_ID, or with restricted device ids (Config.rdi), or without a hardware
	 * id, a random id made once and kept.
	 */
	synchronized String getDeviceId() {
		// With Config.rdi set, ANDROID_ID is not read at all, and the kept random id is used
		// instead.
		String id = Config.rdi ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null) {
			id = state.getString("device_id", null);
			// Synchronized, so two first callers cannot each make an id. Once kept, the UUID is
			// reused whenever the hardware id is not used.
			if (id == null) {
				id = UUID.randomUUID().toString();
				state.edit().putString("device_id", id).commit();
			}
		}
		return id;
	}

	/**
	 * POSTs {"apk", "suk", "dak"} to /user/register, with basic auth (user id, device id) when
	 * authenticated. True on 200.
	 */
	boolean registerRemote(boolean authenticated, String apk, String suk, String dak) {
		try {
			HttpClientWrapper client = new HttpClientWrapper(this);
			if (authenticated) {
				// The credentials are the suk and dak passed in, not the stored ids.
				client.setBasicAuth(suk, dak);
			}
			// The body also carries the research consent from AgentSettings.
			String body = new JSONObject().put("apk", apk).put("suk", suk).put("dak", dak)
					.put("research", AgentSettings.getResearchConsent(context)).toString();
			ServerResponse response = client.post("/user/register", body, false);
			AgentLog.logDebug("DatabaseHelper", "register: ", response);
			return response.getStatusCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			// Any failure, including JSON or network errors, gives false rather than throwing.
			AgentLog.logError("DatabaseHelper", "registration failed", e);
			return false;
		}
	}

	String getBaseUrl() {
		return BASE_URL;
	}

	String getUserAgent() {
		// The fixed agent name and version, then the Android release and device model in
		// parentheses.
		return "AlmerenAgent/1.0 (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}
}
