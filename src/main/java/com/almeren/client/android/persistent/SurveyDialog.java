/*
 * Builds and shows a consent dialog entirely in code: an explanation, two policy links, an OK
 * button and an underlined Cancel text. OK stores consent as true, registers the app through
 * PlacedAgent and records the dialog as shown. Cancel stores consent as false and records it as
 * shown without registering. The click listeners are attached only after show(), because they
 * dismiss the AlertDialog instance that show() returns.
 */
package com.almeren.client.android.persistent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/* package */ class SurveyDialog {
	/**
	 * Used when the caller passes a null theme; it also decides whether text colors are forced to
	 * white.
	 */
	private static final Integer DIALOG_THEME = android.R.style.Theme_Dialog;
	private static final Integer TEXT_COLOR = Color.WHITE;
	
	public static void showResearchDialog(final Activity activity, final String appKey, Integer theme) {
		final Context applicationContext = activity.getApplicationContext();
		
		//padding in between UI elements: 5dp converted to pixels
		int padding = (int)(5 * activity.getResources().getDisplayMetrics().density + 0.5f);

		//set dialog theme
		if(theme == null) {
			theme = DIALOG_THEME;
		}
		//dialog builder
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, theme.intValue()));
		
		//Set title
		alertDialogBuilder.setTitle("Market Research");
		
		
		//set a layout that holds all the text contents
		LinearLayout contentLayout = new LinearLayout(new ContextThemeWrapper(activity, theme.intValue()));
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    contentLayout.setOrientation(LinearLayout.VERTICAL);
	    
	    // add some padding around the text elements
	    contentLayout.setPadding(padding, padding, padding, padding);
	    
	    //add home text
	    TextView mainText = new TextView(activity);	
	    mainText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    mainText.setText("Aggregated device data, including location and apps, is measured for the purposes of market research by Placed, Inc.");
	    
	    //privacy policy link
	    TextView privacyLink = new TextView(activity);
	    privacyLink.setText(Html.fromHtml("<u><a href=\"http://www.almeren.com/privacy-policy\">Privacy Policy</a></u>"));
	    // Without LinkMovementMethod the anchor would render underlined but would not open when
	    // tapped.
	    privacyLink.setMovementMethod(LinkMovementMethod.getInstance());
	    privacyLink.setPadding(0, padding, 0, 0);
	    privacyLink.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    
	    //terms of service link
	    TextView tosLink = new TextView(activity);
	    tosLink.setText(Html.fromHtml("<u><a href=\"http://www.almeren.com/terms-of-service-panelist\">Terms of Service</a></u>"));
	    tosLink.setMovementMethod(LinkMovementMethod.getInstance());
	    tosLink.setPadding(0, padding, 0, 0);
	    tosLink.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    
	    // The order of these calls sets the vertical order: explanation, terms link, privacy link,
	    // then the button area added last.
	    contentLayout.addView(mainText);
	    contentLayout.addView(tosLink);
	    contentLayout.addView(privacyLink);
	    
	    //a layout for the buttons
	    LinearLayout buttonLayout = new LinearLayout(new ContextThemeWrapper(activity, theme.intValue()));
	    buttonLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
	    
	    Button okButton = new Button(applicationContext);
	    okButton.setText("OK");
	    LinearLayout.LayoutParams buttonPaddingParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    // The margins need LinearLayout.LayoutParams because the button sits directly in a
	    // vertical LinearLayout.
	    buttonPaddingParms.setMargins(0, padding, 0, padding);
	    okButton.setLayoutParams(buttonPaddingParms);
	    
	    buttonLayout.addView(okButton);
	    
	    TextView cancelText = new TextView(activity);	
	    cancelText.setText(Html.fromHtml("<u>Cancel</u>"));
	    cancelText.setPadding(0, padding, 0, padding);
	    
	    //textview is wrap_content. To align, put it inside a framelayout
	    FrameLayout textFrameLayout = new FrameLayout(new ContextThemeWrapper(activity, theme.intValue()));
	    textFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    cancelText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	    cancelText.setGravity(Gravity.CENTER);
	    
	    textFrameLayout.addView(cancelText);	    
	    buttonLayout.addView(textFrameLayout);
		
		contentLayout.addView(buttonLayout);
		// With cancelable off, the back key and outside touches do not close the dialog, so the
		// user has to pick OK or Cancel.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setView(contentLayout);
		

		
		//if using the default theme, set white text
		if(DIALOG_THEME.equals(theme)) {
			mainText.setTextColor(TEXT_COLOR);
			cancelText.setTextColor(TEXT_COLOR);
			okButton.setTextColor(TEXT_COLOR);
		}
		
		//register the app if the dialog is cancelled
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				AgentSettings.setDialogShown(applicationContext, true);
				PlacedAgent.registerApp(applicationContext, appKey);
				AgentSettings.setDialogShown(applicationContext, true);
			}
		});
		
		// create alert dialog, and add show it.
		final AlertDialog alertDialog = alertDialogBuilder.show();
		
		//set on click listener on buttons
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Consent is written first so it is already stored when registerApp runs.
				AgentSettings.setResearchConsent(applicationContext, true); //set research consent to true
				PlacedAgent.registerApp(applicationContext, appKey); //register app with research = true
				
				AgentSettings.setDialogShown(applicationContext, true);
				
				alertDialog.dismiss();
			}
		});
		
		cancelText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike OK and the cancel listener, this path never calls registerApp.
				AgentSettings.setResearchConsent(applicationContext, false); //set research consent to false
				
				AgentSettings.setDialogShown(applicationContext, true);
				alertDialog.dismiss();
			}
		});
	}

}
