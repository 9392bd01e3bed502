/*
 * Schedules and cancels local notifications through the LocalNotificationManager singleton on the
 * UI thread of the activity given to init, and reads the GCM push registration id. init must run
 * first, because every method uses the stored activity.
 */
package com.melletia.lib;

import android.app.Activity;

import com.melletia.CookieRunForKakao.R;
import com.melletia.lib.LocalNotification.LocalNotificationManager;
import com.google.android.gcm.GCMRegistrar;

public class DSXNotificationHelper
{
	static Activity mCurrentActivity;

	public static void init(final Activity activity) {
		mCurrentActivity = activity;
		LocalNotificationManager.getInstance().setActivity(mCurrentActivity);
	}

	public static void scheduleNotification(final String contentTitle, final String contentText, final int notificationID, final long fireTime, final long repeatInterval)
	{
		mCurrentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
			    // Every notification uses the app's icon drawable; fireTime and repeatInterval are
			    // passed through unconverted.
			    LocalNotificationManager.getInstance().addLocalNotification(notificationID, R.drawable.icon, contentTitle, contentText, fireTime, repeatInterval);
			}
		});
	}
	
	public static void cancelScheduledLocalNotification(final int notificationID)
	{
		mCurrentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
			    LocalNotificationManager.getInstance().removeLocalNotification(notificationID);
			}
		});
	}
	
	public static void cancelAllScheduledLocalNotification()
	{
		mCurrentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
			    LocalNotificationManager.getInstance().removeAllLocalNotification();
			}
		});
	}
	
	/**
	 * Runs on the caller's thread, unlike the scheduling methods.
	 */
	public static String getPushToken()
	{
		return GCMRegistrar.getRegistrationId(mCurrentActivity);
	}
}
