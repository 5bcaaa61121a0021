/*
 * Lazily builds one analytics tracker on first request and returns that same instance afterwards;
 * the synchronized getter keeps concurrent first calls from creating two.
 */
package pl.MileZo.htcnightmode.activity;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalApplication extends Application
{
	
	private Tracker mTracker;
	
	synchronized public Tracker getDefaultTracker()
	{
		if (mTracker == null)
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker("UA-00000000-0");
		}
		
		return mTracker;
	}
}
