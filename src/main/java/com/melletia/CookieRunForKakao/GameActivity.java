/*
 * Every helper is given this activity before any lifecycle call reaches it, and each Android
 * callback is then passed on to the helpers that take it. onCreate also registers the device with
 * GCM when no registration id is stored. Each activity result goes to one helper only: the first
 * whose isMyRequestCode claims the code, with DSXKakaoHelper taking all the rest.
 */
package com.melletia.CookieRunForKakao;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.melletia.lib.DSXHelper;
import com.melletia.lib.DSXInAppStoreGooglePlayV3Helper;
import com.melletia.lib.DSXKakaoGameShopHelper;
import com.melletia.lib.DSXKakaoHelper;
import com.melletia.lib.DSXNotificationHelper;
import com.melletia.lib.DSXSimpleAudioFocusHelper;
import com.melletia.lib.DSXSimpleVideoViewHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher Activity: loads the game's native library, sets up every helper with itself as the
 * listener, and forwards the lifecycle and activity results to them.
 */
public class GameActivity extends Cocos2dxActivity implements DSXHelper.DSXHelperListener
{
	/**
	 * Sender id handed to GCMRegistrar.register. It is public and not final, so it can be set
	 * before onCreate runs.
	 */
	public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	static {
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DSXKakaoHelper.init(this, this);
		DSXKakaoGameShopHelper.init(this, this);
		DSXInAppStoreGooglePlayV3Helper.init(this, this);
		DSXNotificationHelper.init(this);
		DSXSimpleAudioFocusHelper.init(this);
		DSXSimpleVideoViewHelper.init(this);

		DSXKakaoHelper.onCreate(savedInstanceState);
		DSXInAppStoreGooglePlayV3Helper.onCreate(savedInstanceState);

		// GCMRegistrar gives an empty id while the device has no registration, so registration is
		// asked for only then, not on every create.
		if (GCMRegistrar.getRegistrationId(this).length() == 0) {
			GCMRegistrar.register(this, GCM_SENDER_ID);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		DSXKakaoHelper.onStart();
		DSXSimpleVideoViewHelper.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		DSXKakaoHelper.onStop();
		DSXSimpleVideoViewHelper.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		DSXSimpleVideoViewHelper.onPause();
		DSXSimpleAudioFocusHelper.pauseAudioFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DSXSimpleVideoViewHelper.onResume();
		DSXSimpleAudioFocusHelper.resumeAudioFocus();
	}

	@Override
	protected void onDestroy() {
		// The helpers are torn down before super.onDestroy, the reverse of onCreate, where super
		// runs first.
		DSXInAppStoreGooglePlayV3Helper.onDestroy();
		DSXSimpleVideoViewHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DSXKakaoHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Google Play helper is asked first, so a code that both in-app helpers claimed would
		// never reach the Kakao shop helper.
		if (DSXInAppStoreGooglePlayV3Helper.isMyRequestCode(requestCode)) {
			DSXInAppStoreGooglePlayV3Helper.onActivityResult(requestCode, resultCode, data);
		} else if (DSXKakaoGameShopHelper.isMyRequestCode(requestCode)) {
			DSXKakaoGameShopHelper.onActivityResult(requestCode, resultCode, data);
		} else {
			DSXKakaoHelper.onActivityResult(requestCode, resultCode, data);
		}
	}
}
