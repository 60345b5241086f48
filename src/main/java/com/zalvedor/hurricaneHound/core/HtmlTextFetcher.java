/*
 * Downloads a page through WebCache and returns the text between the first line containing an
 * opening pre tag and the next line containing the closing tag, with markup removed. Each attempt
 * opens a fresh reader. After an I/O failure it waits 250 ms and tries again, for at most three
 * attempts.
 */
package com.zalvedor.hurricaneHound.core;

import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for extracting safe text from web sources
 */
public class HtmlTextFetcher
{
  /**
   * Extract _<pre>_ tagged text from the source referred to by the supplied url.
   * Any html tags inside the block are stripped.  The fetch is attempted up to
   * three times on I/O errors.
   *
   * @param url - the url to retrieve text styled from a _<pre>_ tag
   * @return the found text between the opening and closing pre tags, with HTML
   *         tags removed, or null if every attempt failed.
   */
  public static String fetchPreformattedText(String url)
  {
    String line = null;
    BufferedReader reader = null;
    int maxRetries = 3;
    int retries = 0;

    while (retries < maxRetries)
    {
      retries++;
      StringBuilder sb = new StringBuilder();
      boolean foundContent = false;
      try
      {
        // The patterns are wrapped in .* and used with matches(), so a line containing the tag
        // anywhere counts, and the rest of that tag line is not kept.
        Pattern startPre = Pattern.compile(".*<pre>.*");
        Pattern endPre = Pattern.compile(".*</pre>.*");

        reader = WebCache.openReader(url);
        while ((line = reader.readLine()) != null)
        {
          if (!foundContent)
          {
            Matcher matcher = startPre.matcher(line);
            if ( matcher.matches())
              foundContent = true;
          }
          else
          {
            Matcher matcher = endPre.matcher(line);
            if (matcher.matches())
              break;

            // Replace any html tags within retrieved text
            line = line.replaceAll("<[^>]*>", "");
            sb.append(line + "\n");
          }
        }
        // A successful read returns at once even when no pre block was found, giving an empty
        // string rather than null; for the lines <pre>, Storm <b>A</b>, </pre> the result is
        // "Storm A\n".
        return sb.toString();
      }
      catch (IOException e)
      {
        // After the third failure there is no pause, because the loop ends and null is returned.
        if (retries < maxRetries)
        {
          SystemClock.sleep(250);
        }
      }
      finally
      {
        closeQuietly(reader);
      }
    }
    return null;
  }

  private static void closeQuietly(Closeable closeable)
  {
    if (closeable != null)
    {
      try
      {
        closeable.close();
      }
      catch (IOException ignored)
      {

      }
    }
  }
}
