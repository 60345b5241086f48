/*
 * Small HTTP helper over HttpURLConnection for JSON endpoints. Callers add query parameters with
 * addParam and optionally Basic credentials with setCredentials, both chainable. get appends the
 * parameters and parses a 200 or 201 body into a JSONObject. delete sends no parameters and
 * reports success as a boolean. Every caught failure is logged through AgentLog and returned as
 * null or false rather than thrown. Parameters and the auth header stay on the instance across
 * requests.
 */
package com.almeren.client.android.persistent;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import android.util.Base64;
import com.almeren.client.android.AgentLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {
   private static final String logTag = RestClient.class.getSimpleName();
   private Map params = new HashMap();
   private String authHeader = null;

   /**
    * Joins each entry as key=value& in HashMap iteration order. Values go in as given, so callers
    * must pass them already encoded. Example: {a=1} gives a=1&, and no parameters give an empty
    * string, so get then requests url?.
    */
   private String buildQueryString() {
      String qs = "";

      String param;
      // The append sits in the for-update clause, so it runs after next() has set param on each
      // pass.
      for(Iterator i = this.params.keySet().iterator(); i.hasNext(); qs = qs + param + "=" + this.params.get(param) + "&") {
         param = (String)i.next();
      }

      return qs;
   }

   /**
    * Below API level 8, keep-alive is turned off for the
    * whole process through a system property.
    */
   private void disableKeepAliveOnOldOs() {
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
         System.setProperty("http.keepAlive", "false");
      }

   }

   /**
    * A later put for the same key replaces the earlier value.
    */
   public RestClient addParam(String key, String value) {
      this.params.put(key, value);
      return this;
   }

   /**
    * Returns true only for 200 or 201; any other status and any caught exception give false. The
    * query parameters are not sent.
    */
   public boolean delete(String urlStr) {
      try {
         URL url = new URL(urlStr);
         HttpURLConnection conn = (HttpURLConnection)url.openConnection();
         this.disableKeepAliveOnOldOs();
         conn.setRequestMethod("DELETE");
         conn.setRequestProperty("Content-length", "0");
         conn.setUseCaches(false);
         conn.setAllowUserInteraction(false);
         // Connect and read timeouts are 60 seconds, as in get.
         conn.setConnectTimeout(60000);
         conn.setReadTimeout(60000);
         if(this.authHeader != null) {
            conn.setRequestProperty("Authorization", this.authHeader);
         }

         conn.setRequestProperty("Accept", "application/json");
         conn.connect();
         int responseCode = conn.getResponseCode();
         switch(responseCode) {
            case 200:
            case 201:
               conn.disconnect();
               return true;
            default:
               conn.disconnect();
               return false;
         }
      } catch (MalformedURLException e) {
         AgentLog.logError(logTag, "Malformed url: " + urlStr, e);
      } catch (IOException e) {
         AgentLog.logError(logTag, "IOException", e);
      } catch (Exception e) {
         AgentLog.logError(logTag, "Unknown exception", e);
      }

      return false;
   }

   /**
    * Returns the parsed body for 200 or 201 and null for any other status. The finally block
    * disconnects on every path, including after the return.
    */
   public JSONObject get(String urlStr) {
      HttpURLConnection conn = null;
      try {
         URL url = new URL(urlStr + "?" + this.buildQueryString());
         conn = (HttpURLConnection)url.openConnection();
         this.disableKeepAliveOnOldOs();
         conn.setRequestMethod("GET");
         conn.setRequestProperty("Content-length", "0");
         conn.setUseCaches(false);
         conn.setAllowUserInteraction(false);
         conn.setConnectTimeout(60000);
         conn.setReadTimeout(60000);
         if(this.authHeader != null) {
            conn.setRequestProperty("Authorization", this.authHeader);
         }

         conn.setRequestProperty("Accept", "application/json");
         conn.setRequestProperty("Content-type", "application/json");
         conn.connect();
         int responseCode = conn.getResponseCode();
         switch(responseCode) {
            case 200:
            case 201:
               BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
               StringBuilder sb = new StringBuilder();

               String line;
               while((line = rd.readLine()) != null) {
                  // Each line gets a newline appended, which the JSON parser skips as whitespace.
                  sb.append(line).append("\n");
               }

               rd.close();
               // A body that is not a JSON object raises JSONException, which is logged and turned
               // into null.
               return new JSONObject(sb.toString());
            default:
               break;
         }
      } catch (JSONException e) {
         AgentLog.logError(logTag, "Bad json response from server: " + urlStr, e);
      } catch (MalformedURLException e) {
         AgentLog.logError(logTag, "Malformed url: " + urlStr, e);
      } catch (IOException e) {
         AgentLog.logError(logTag, "IOException", e);
      } catch (Exception e) {
         AgentLog.logError(logTag, "Unknown exception", e);
      } finally {
         if(conn != null) {
            conn.disconnect();
         }
      }

      return null;
   }

   /**
    * Builds a Basic header from username:password; NO_WRAP keeps line breaks out of the header
    * value. If either argument is null the method throws and any earlier header stays unchanged.
    */
   public RestClient setCredentials(String username, String password) {
      if(username != null && password != null) {
         this.authHeader = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
         return this;
      } else {
         throw new IllegalArgumentException(" username or password is null");
      }
   }
}
