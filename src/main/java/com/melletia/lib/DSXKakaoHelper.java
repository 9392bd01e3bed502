/*
 * Static facade between native game code and one DSXKakao object. init creates that object with
 * the activity and stores the listener. Activity lifecycle events and the login, logout,
 * unregister, user info, friends info and link message requests are forwarded to it. The DidFinish
 * methods and kakaoErrorOccur send results back to native code on the GL thread through the
 * listener. init must be called before any other method, because all of them use the static
 * fields.
 */
package com.melletia.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melletia.lib.kakao.DSXKakao;

import java.util.HashMap;

public class DSXKakaoHelper 
{
	private static DSXKakao sCocos2dxKakao = null;
	private static DSXHelper.DSXHelperListener sCocos2dxHelperListener = null;

	public static void init(final Activity activity, DSXHelper.DSXHelperListener pCocos2dxHelperListener) {
		sCocos2dxKakao = new DSXKakao(activity);
		sCocos2dxHelperListener = pCocos2dxHelperListener;
	}
	
	/**
	 * Must follow init, since it dereferences the object that init creates.
	 */
	public static void onCreate(Bundle savedInstanceState) {
		sCocos2dxKakao.onCreate(savedInstanceState);
	}
	
	public static void onStart() {
		sCocos2dxKakao.onStart();
	}
	
	public static void onStop() {
		sCocos2dxKakao.onStop();
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		sCocos2dxKakao.onActivityResult(requestCode, resultCode, data);
	}
	
	public static void onSaveInstanceState(Bundle outState) {
		sCocos2dxKakao.onSaveInstanceState(outState);
	}

	/* Kakao Function */
	public static void setupKakao() {
		sCocos2dxKakao.setupKakao();
	}
	
	public static void login() {
		sCocos2dxKakao.login();
	}
	
	public static void logout() {
		sCocos2dxKakao.logout();
	}
	
	public static void unregister() {
		sCocos2dxKakao.unregister();
	}
	
	public static void userInfo() {
		sCocos2dxKakao.userInfo();
	}
	
	public static void friendsInfo() {
		sCocos2dxKakao.friendsInfo();
	}
	
	public static boolean authnticated() {
		return sCocos2dxKakao.authnticated();
	}
	
	/**
	 * Any exception from the Kakao object is logged and swallowed, and an empty string is
	 * returned, so an empty result may mean either failure or an empty token.
	 */
	public static String accessToken() {
		String token = "";
		try {
			token = sCocos2dxKakao.accessToken();	
		} catch (Exception e) {
			Log.e("DSXKakaoHelper", "accessToken() ERROR");
			e.printStackTrace();
		}
		
		return token;
	}

	public static void sendLinkMessage(String receiverID, String templateId, HashMap<String, Object> tagDic) {
		sCocos2dxKakao.sendLinkMessage(receiverID, templateId, tagDic);
	}

	/* native Callback Function */
	public static void kakaoLoginDidFinish(final boolean isSuccess) {
		sCocos2dxHelperListener.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				nativeKakaoLoginDidFinish(isSuccess);
			}
		});
	}
	
	public static void kakaoLogoutDidFinish(final boolean isSuccess) {
		sCocos2dxHelperListener.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				nativeKakaoLogoutDidFinish(isSuccess);
			}
		});
	}
	public static void kakaoUnregisterDidFinish(final boolean isSuccess) {
		sCocos2dxHelperListener.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				nativeKakaoUnregisterDidFinish(isSuccess);
			}
		});
	}
	public static void kakaoUserInfoDidFinish(final String jsonString) {
		sCocos2dxHelperListener.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				nativeKakaoUserInfoDidFinish(jsonString);
			}
		});
	}
	public static void kakaoFriendsInfoDidFinish(final String jsonString) {
		sCocos2dxHelperListener.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				nativeKakaoFriendsInfoDidFinish(jsonString);
			}
		});
	}
	/**
	 * errorCode is forwarded unchanged alongside isSuccess; its meaning comes from the caller.
	 */
	public static void sendLinkMessageDidFinish(final boolean isSuccess, final int errorCode) {
		sCocos2dxHelperListener.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeKakaoSendLinkMessageDidFinish(isSuccess, errorCode);
			}
		});
	}
	
	/**
	 * Carries no detail, so native code learns only that some error happened.
	 */
	public static void kakaoErrorOccur() {
		sCocos2dxHelperListener.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeKakaoErrorOccur();
			}
		});
	}
	
	/* Call Back */
	private static native void nativeKakaoLoginDidFinish(boolean isSuccess);
	private static native void nativeKakaoLogoutDidFinish(boolean isSuccess);
	private static native void nativeKakaoUnregisterDidFinish(boolean isSuccess);
	private static native void nativeKakaoUserInfoDidFinish(String jsonString);
	private static native void nativeKakaoFriendsInfoDidFinish(String jsonString);
	private static native void nativeKakaoSendLinkMessageDidFinish(boolean isSuccess, int errorCode);
	
	private static native void nativeKakaoErrorOccur();
}
