package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service's tracker (no such SDK is served): page views are queued
 * while a session runs and handed on, here to the log, by dispatch().
 */
public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();
	private final List<String> pending = new ArrayList<String>();
	private final List<String> dispatched = new ArrayList<String>();
	private Context context = null;

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public synchronized void startNewSession(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public synchronized boolean isSessionStarted() {
		return context != null;
	}

	public synchronized void trackPageView(String page) {
		if (context != null)
			pending.add(page);
	}

	public synchronized void dispatch() {
		for (String page : pending)
			System.out.println("analytics: page view " + page);
		dispatched.addAll(pending);
		pending.clear();
	}

	public synchronized void stopSession() {
		dispatch();
		context = null;
	}

	/** The page views handed on so far, oldest first. */
	public synchronized List<String> getDispatchedPages() {
		return new ArrayList<String>(dispatched);
	}
}
