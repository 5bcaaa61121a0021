// Stand-in for Google Analytics, which no registry here serves: only the members the app calls,
// sending nothing anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId)
	{
		// The ID is dropped here, unlike Google Analytics, where it sets the tracker's property.
		return new Tracker();
	}
}
