/*
 * Contract for an analytics backend that starts, records and ends tracked events.
 */
package com.dormedor.aam.analysis;

import android.content.Context;

public interface ILIAnalyticsManager {
	void startEvent(Context context);

	void trackEvent(String eventName, String activityName, String category, String deepLink);

	void endEvent(Context context); 
}
