/*
 * Stand-in for Google's push registration (GCM), which no package registry serves. register gives
 * the app a registration id of its own making and keeps it; getRegistrationId returns it.
 */
package com.google.android.gcm;

import android.content.Context;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFS = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	public static void register(Context context, String... senderIds) {
		final String regId = String.join(",", senderIds) + ":" + UUID.randomUUID();
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(PROPERTY_REG_ID, regId).commit();
	}

	/**
	 * "" until register has run.
	 */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}
}
