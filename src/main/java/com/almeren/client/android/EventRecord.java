/*
 * A mutable row of the events table. It is built for insertEvent, read back with its id by
 * getEvents, and turned by toJson into one element of the upload body's array.
 */
package com.almeren.client.android;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the events table. id is set only on rows read back from storage.
 */
class EventRecord {
	/**
	 * 0 on records that were not read from storage; after an upload, deleteEventsThrough uses it.
	 */
	private long id;
	private String appKey;
	private String userId;
	private String sessionId;
	private String pageViewId;
	private String eventType;
	private String eventName;
	/**
	 * Boxed, so it can be null, in which case toJson leaves ts out.
	 */
	private Long timestamp;
	private List<EventEntry> params;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getAppKey() { return appKey; }
	public void setAppKey(String appKey) { this.appKey = appKey; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getSessionId() { return sessionId; }
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public String getPageViewId() { return pageViewId; }
	public void setPageViewId(String pageViewId) { this.pageViewId = pageViewId; }
	public String getEventType() { return eventType; }
	public void setEventType(String eventType) { this.eventType = eventType; }
	public String getEventName() { return eventName; }
	public void setEventName(String eventName) { this.eventName = eventName; }
	public Long getTimestamp() { return timestamp; }
	public void setTimestamp(Long timestamp) { this.timestamp = timestamp; }
	public List<EventEntry> getParams() { return params; }
	public void setParams(List<EventEntry> params) { this.params = params; }

	/**
	 * The params as one JSON object, {} when there are none.
	 */
	JSONObject paramsJson() throws JSONException {
		JSONObject at = new JSONObject();
		if (params != null) {
			for (EventEntry entry : params) {
				// JSONObject.put with a null value removes the key, so entries with null values
				// are left out; a repeated key keeps its last value.
				at.put(entry.getKey(), entry.getValue());
			}
		}
		return at;
	}

	/**
	 * The upload form, with the same field names as the event handler's log.
	 */
	JSONObject toJson() throws JSONException {
		// eventType is sent as event_roll and eventName as event_type. Null fields are left out,
		// because put with null removes the key.
		return new JSONObject()
				.put("apk", appKey)
				.put("suk", userId)
				.put("sek", sessionId)
				.put("pvk", pageViewId)
				.put("event_roll", eventType)
				.put("event_type", eventName)
				.put("ts", timestamp)
				.put("at", paramsJson());
	}
}
