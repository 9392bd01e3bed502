/*
 * Starts a paid item purchase through the Kakao SDK and reports the outcome to native code.
 * requestPurchase remembers the item id, item code and addressee, builds a JSON-like developer
 * payload, and invokes startPaymentActivity by reflection. The activity result for request code
 * 2001 comes back through onActivityResult, which maps it to a response code and passes it, with
 * the remembered values and the order token, to native code on the GL thread. init must run before
 * either call.
 */
package com.melletia.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.util.Log;

import com.melletia.lib.kakao.common.DSXKakaoManager;
import com.kakao.api.Kakao;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DSXKakaoGameShopHelper
{
	static Handler mHandler;
	private static Activity sActivity = null;
	private static DSXHelper.DSXHelperListener sCocos2dxHelperListener = null;
	
	/**
	 * Request code matched by isMyRequestCode and onActivityResult; result code 86 below is the
	 * only value treated as success.
	 */
	private static int  KAKAO_REQUEST_CODE = 2001;
	private static int  KAKAO_RESULT_CODE_SUCCESS = 86;
	private static int  KAKAO_RESULT_CODE_FAIL = 87;
	/**
	 * Set by requestPurchase and read only when the result arrives, so just one pending purchase
	 * can be tracked at a time.
	 */
	private static int sLastInAppId;
	private static String sLastItemCode;
	private static String sLastAddresseeId;
	
	public static void init(final Activity activity, DSXHelper.DSXHelperListener pCocos2dxHelperListener) {
		mHandler = new Handler();
		sActivity = activity;
		sCocos2dxHelperListener = pCocos2dxHelperListener;
	}
	
	public static boolean isMyRequestCode(int requestCode) {
		return KAKAO_REQUEST_CODE == requestCode;
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == KAKAO_REQUEST_CODE) {
			int responseCode = 0;
			// resultCode 86 gives response 1; every other value, including 87, gives 2.
			if(resultCode == KAKAO_RESULT_CODE_SUCCESS) {
				responseCode = 1;
			}else {
				//cancel
				responseCode = 2;
			}
			
			String orderToken = "";
			// With no result Intent, the order token stays an empty string.
			if(data != null) {
				orderToken = data.getStringExtra("order_token");
			}
			
			
			final int finalResponseCode = responseCode;
			final String finalOrderToken = orderToken;
			sCocos2dxHelperListener.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// The Runnable reads the static fields when it runs, so it sends whatever the
					// latest requestPurchase stored.
					nativeCallBackRequestPurchase(finalResponseCode, sLastInAppId, sLastItemCode, sLastAddresseeId, finalOrderToken);
				}
			});
		}
	}

	/**
	 * addresseeId must not be null, since its length is read. The payload is built as text: an
	 * empty addresseeId in a non-debuggable build gives {"isGift" : 0}, while addresseeId "abc" in
	 * a debuggable build gives {"isGift" : 1, "toMemberMid" : "abc" , "isTest" : "true"}.
	 */
	public static void requestPurchase(int inAppId, String itemCode, String apiKey, String apiSecret, String callbackUrl, String userId, String addresseeId) {
		Kakao kakao = DSXKakaoManager.getKakao(sActivity.getApplicationContext());
		//memtId는 구매하는 사람이 자신인 경우 받는다.
		String memberId = userId;
		sLastInAppId = inAppId;
		sLastItemCode = itemCode;
		sLastAddresseeId = addresseeId;

		//일반 구매의 경우 addresseeId는 ""값을 가진다.
		String developerPayload = String.format("{\"%s\" : %d", "isGift", 0);
		if(addresseeId.length() != 0)
		{
			developerPayload = String.format("{\"%s\" : %d, \"%s\" : \"%s\" ", "isGift", 1, "toMemberMid" , addresseeId);
		}

		// 주의 : 반드시 DEBUG인 경우 테스트로만 구매 할 수 있도록 한다.
		if( 0 != (sActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) )
		{
			developerPayload = developerPayload.concat(String.format(", \"%s\" : \"%s\"}", "isTest", "true"));
		}
		else
		{
			developerPayload = developerPayload.concat("}");
		}

		String debugMsg = String.format("inAppId : %d, itemCode : %s, clientid :%s, secretKey :%s, accessToken : %s, userId : %s, addresseeId : %s, payLod : %s", inAppId, itemCode, apiKey, "****", "****", userId, addresseeId, developerPayload);
		Log.d("DSXKakaoGameShopHelper", debugMsg);

		// startPaymentActivity는 리플렉션으로 호출한다.
		try
		{
			// These seven parameter types must match the SDK method exactly, or getMethod throws
			// NoSuchMethodException.
			Method method = kakao.getClass().getMethod("startPaymentActivity", Activity.class, String.class, String.class, String.class, String.class, String.class, String.class);
			if (method != null)
			{
				method.invoke(kakao, sActivity, apiKey, apiSecret, callbackUrl, itemCode, developerPayload, memberId);
			}
		}
		catch (NoSuchMethodException e)
		{
			// Each of these failures is printed and swallowed, so no native purchase callback is
			// sent for it.
			System.out.println("Why are you calling startPaymentActivity? Your app is not kakaoGameShop.");
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			System.out.println("Why are you calling startPaymentActivity? Your app is not kakaoGameShop.");
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			System.out.println("Why are you calling startPaymentActivity? Your app is not kakaoGameShop.");
			e.printStackTrace();
		}
	}
	
	/* Call Back */
	private static native void nativeCallBackRequestPurchase(int responseCode, int inAppId, String itemCode, String addresseeId, String orderToken);
}
