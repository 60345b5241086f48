/*
 * Holds the status code and raw body of one HTTP call and decodes the body on demand as a
 * JSONObject or a String.
 */
package com.almeren.client.android;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

class ServerResponseImpl implements ServerResponse{
	
    @SuppressWarnings("unused")
	final HttpClientWrapper wrapper;
	private int statusCode = 0;
	private byte[] body = null;


	public ServerResponseImpl(HttpClientWrapper httpClientWrapper, int statusCode, byte[] body) {
		this.wrapper = httpClientWrapper;
		this.statusCode = statusCode;
		this.body = body;
	}
	
	@Override
	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public Object getEntity(Class entityClass) throws ApiException {
		Object result = null;
		
		// A null body returns null before the type is checked, so even an unsupported class gets
		// null rather than an exception.
		if (body == null) {
			return null;
		} else {
            AgentLog.logDebug("CLIENT", new String(body));

			// isAssignableFrom also accepts supertypes, so asking for Object.class parses JSON.
			// The String branch decodes with the platform charset, while parseJson uses UTF-8.
			if (entityClass.isAssignableFrom(JSONObject.class)) {
    			result = parseJson(body);
    		} else if (entityClass.isAssignableFrom(String.class)) {
    			result = new String(body);
    		} else {
    			throw new ApiException("not sure how to handle entity type:"+entityClass);
    		}
    		return result;
        }
	}
	
	protected JSONObject parseJson(byte[] strbytes) throws ApiException {
		String jsonStr = null;
		try {
			jsonStr = new String(strbytes, "UTF-8" );
            AgentLog.logDebug("Client", jsonStr);
			return new JSONObject(jsonStr);
		} catch (JSONException e) {
			throw new ApiException("json exception parsing json", e);
		} catch (UnsupportedEncodingException e) {
			throw new ApiException("unsupported encoding parsing json", e);
		}
	}
	
	@Override
	public String toString() {
		return "Response status="+statusCode + "content="+ (body != null ? new String(body) : "");
	}
}
