package wj.pinke;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Page-view tracking. Start opens a session, TrackPageView records a page and hands it on, Stop
 * closes the session; a page tracked after Stop reopens the session with the last Context.
 */
public class MyGoogleAnalytics {
	private static Context mContext = null;

	public static void Start(Context context) {
		mContext = context.getApplicationContext();
		if (!GoogleAnalyticsTracker.getInstance().isSessionStarted())
			GoogleAnalyticsTracker.getInstance().startNewSession(mContext);
	}

	public static void TrackPageView(String page) {
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		if (!tracker.isSessionStarted() && mContext != null)
			tracker.startNewSession(mContext);
		tracker.trackPageView("/" + page);
		tracker.dispatch();
	}

	public static void Stop() {
		GoogleAnalyticsTracker.getInstance().stopSession();
	}
}
