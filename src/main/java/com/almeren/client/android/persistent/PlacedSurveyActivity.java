/*
 * Shows the survey in a JavaScript-enabled WebView placed inside a layout with margins. onCreate
 * builds a token from the agent's user and subject ids, URL-encodes it into the survey address and
 * loads it, or finishes at once if no address can be built. The WebViewClient opens a progress
 * dialog on the first page start only and dismisses it when a page finishes. Page starts on the
 * complete, close or delete addresses clear the survey-available flag and finish the activity;
 * delete also removes the survey through SurveyLauncher. One vendor address is sent to an external
 * viewer.
 */
package com.almeren.client.android.persistent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.almeren.client.android.AgentLog;
import com.almeren.client.android.PlacedAgentInternal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PlacedSurveyActivity extends Activity {
   private static final String logTag = PlacedSurveyActivity.class.getSimpleName();
   /**
    * Set on the first page start and reset to null by the first page finish that finds it showing;
    * shared with the WebViewClient callbacks.
    */
   ProgressDialog progressDialog;
   /**
    * Cleared on the first onPageStarted, so redirects and later pages never reopen the progress
    * dialog.
    */
   boolean firstLoad = true;

   /**
    * Returns null for a null token or when encoding fails, and onCreate then finishes. Reserved
    * characters become percent escapes, e.g. a+b/c becomes a%2Bb%2Fc.
    */
   private String buildSurveyUrl(String token) {
      String url = null;
      if(token != null) {
         try {
            url = "https://www.survey.example/survey?token=" + URLEncoder.encode(token, "utf-8");
         } catch (UnsupportedEncodingException e) {
            AgentLog.logError(logTag, "Unable to encode token", e);
         }
      }

      return url;
   }

   private void configureWebView(final WebView webView) {
      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      webView.setWebViewClient(new WebViewClient() {
         public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The dialog is cancelable, so the user may already have dismissed it; a null or
            // hidden dialog is left alone.
            if(PlacedSurveyActivity.this.progressDialog != null && PlacedSurveyActivity.this.progressDialog.isShowing()) {
               try {
                  PlacedSurveyActivity.this.progressDialog.cancel();
               } catch (Exception e) {
                  // the dialog is dropped below even if cancelling fails
               }

               PlacedSurveyActivity.this.progressDialog = null;
            }

         }

         public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            if(PlacedSurveyActivity.this.firstLoad) {
               PlacedSurveyActivity.this.progressDialog = ProgressDialog.show(PlacedSurveyActivity.this, null, "loading...", true);
               PlacedSurveyActivity.this.progressDialog.setCancelable(true);
               PlacedSurveyActivity.this.firstLoad = false;
            }

            // Complete and close are handled the same way. Delete also removes the stored survey.
            // Any other address loads normally.
            if(!url.equals("placed://survey-complete") && !url.equals("placed://survey-close")) {
               if(url.equals("placed://survey-delete")) {
                  SurveyLauncher.deleteSurvey(PlacedSurveyActivity.this.getApplicationContext());
                  AgentSettings.setSurveyAvailable(PlacedSurveyActivity.this.getApplicationContext(), false);
                  PlacedSurveyActivity.this.finish();
               }

            } else {
               AgentSettings.setSurveyAvailable(PlacedSurveyActivity.this.getApplicationContext(), false);
               PlacedSurveyActivity.this.finish();
            }
         }

         // Returns true only for the one vendor address, which stops the WebView from loading it
         // and opens it with an ACTION_VIEW intent; all other addresses return false and stay in
         // the WebView.
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean overridden = false;
            if(url.equals("http://www.vendor.example")) {
               Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
               PlacedSurveyActivity.this.startActivity(webIntent);
               overridden = true;
            }

            return overridden;
         }
      });
   }

   private String getSurveyToken() {
      // Looks up the agent with the stored app key and passes its user and subject ids to
      // SurveyLauncher.encodeToken.
      PlacedAgentInternal agent = PlacedAgentInternal.getInstance(this, AgentSettings.getAppKey(this));
      return SurveyLauncher.encodeToken(agent.getUserId(), agent.getSubjectId());
   }

   public void onCreate(Bundle savedInstanceState) {
      // requestWindowFeature has to run before setContentView, which is why the view tree is built
      // ahead of super.onCreate and setContentView.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      DisplayMetrics displaymetrics = new DisplayMetrics();
      this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
      int screenWidth = displaymetrics.widthPixels;
      int screenHeight = displaymetrics.heightPixels;
      // Converts 20 dp to pixels for this display; at density 2.0 the margin is 40 px.
      int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, this.getResources().getDisplayMetrics());
      LinearLayout mainLayout = new LinearLayout(this);
      LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      mainParams.setMargins(margin, margin * 2, margin, margin * 2);
      mainLayout.setLayoutParams(mainParams);
      mainLayout.setBackgroundColor(1711276032);
      WebView webView = new WebView(this);
      // Example: a 1080x1920 screen with a 40 px margin gives a 1000 x 1600 WebView.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth - margin * 2, screenHeight - margin * 8);
      params.setMargins(margin, margin * 2, margin, margin * 2);
      webView.setLayoutParams(params);
      mainLayout.addView(webView, 0);
      this.configureWebView(webView);
      String token = this.getSurveyToken();
      String surveyUrl = this.buildSurveyUrl(token);
      super.onCreate(savedInstanceState);
      this.setContentView(mainLayout);
      // Without a URL there is nothing to show, so the activity closes immediately.
      if(surveyUrl != null) {
         webView.loadUrl(surveyUrl);
      } else {
         this.finish();
      }

   }
}
