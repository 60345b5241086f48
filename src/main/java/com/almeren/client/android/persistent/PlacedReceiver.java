/*
 * Turns two broadcast actions into starting or stopping tracking for the stored app key, through
 * the shared PlacedAgentInternal and its EventHandler; any other action is ignored.
 */
package com.almeren.client.android.persistent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almeren.client.android.DaemonController;
import com.almeren.client.android.EventHandler;
import com.almeren.client.android.PlacedAgentInternal;

/**
 * Sent by PlacedAgent: LOCATION starts tracking for the stored app key (a session, whose start
 * also starts the tracking pass that registers the user), ACTION_STOP ends it.
 */
public class PlacedReceiver extends BroadcastReceiver {
	static final String ACTION_LOCATION = "com.almeren.client.android.persistent.LOCATION";
	static final String ACTION_STOP = "com.almeren.client.android.persistent.ACTION_STOP";

	@Override
	public void onReceive(Context context, Intent intent) {
		String appKey = AgentSettings.getAppKey(context);
		// With no stored key no agent can be built, so nothing starts or stops.
		if (appKey == null) {
			return;
		}
		Context appContext = context.getApplicationContext();
		PlacedAgentInternal agent = PlacedAgentInternal.getInstance(appContext, appKey);
		EventHandler handler = agent.eventHandler;
		if (ACTION_LOCATION.equals(intent.getAction())) {
			// Tracking is switched on before the session starts.
			agent.setTrackingEnabled(true);
			handler.startSession();
		} else if (ACTION_STOP.equals(intent.getAction())) {
			// Stopping runs in reverse order: the session ends and the daemon stops before the
			// tracking flag goes off.
			handler.endSession();
			DaemonController.getInstance(appContext, handler).stop(false);
			agent.setTrackingEnabled(false);
		}
	}
}
