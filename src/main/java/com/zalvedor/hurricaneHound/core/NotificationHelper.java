/*
 * Posts a registration id as a URL-encoded form to a fixed server, turns any non-2xx answer into
 * an IOException, and disconnects in every case.
 */
package com.zalvedor.hurricaneHound.core;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Hands push registration ids to the app's own server, which sends the storm notifications.
 */
public class NotificationHelper
{
  static final String REGISTER_URL = "http://www.storms.example/register";

  /**
   * Blocks on the network, so it runs off the UI thread. A failed request or a status other than
   * 2xx throws, so the caller does not keep the id as registered.
   */
  public static void registerDevice(Context context, String regId) throws IOException
  {
    HttpURLConnection conn = null;
    try
    {
      // Encoding makes characters such as & or = in the id travel as data, and the byte count is
      // needed up front for the fixed-length streaming mode.
      byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
      conn = (HttpURLConnection) new URL(REGISTER_URL).openConnection();
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      conn.setFixedLengthStreamingMode(body.length);
      OutputStream out = conn.getOutputStream();
      out.write(body);
      out.close();
      int status = conn.getResponseCode();
      Log.d("NotificationHelper", "register returned " + status);
      // Integer division groups the codes: 204 / 100 is 2 and passes, while 301 / 100 is 3 and
      // throws.
      if (status / 100 != 2)
        throw new IOException("register returned " + status);
    }
    finally
    {
      // conn stays null if building the body or opening the connection fails, so only a connection
      // that was made gets closed.
      if (conn != null)
        conn.disconnect();
    }
  }
}
