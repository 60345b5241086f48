/*
 * A one-method callback; the boolean is its only result.
 */
package com.almeren.client.android.persistent;

/**
 * Answer of PlacedAgent.checkSurveyStatus: whether the user has a survey to take.
 */
public interface SurveyStatusCallback {
	void onSurveyStatusUpdate(boolean hasActiveSurvey);
}
