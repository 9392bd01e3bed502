/*
 * Bridges native game code to a Google Play in-app billing object. init builds one shared
 * DSXInAppStoreGooglePlayV3 from the activity and a Handler, and the other calls forward lifecycle
 * events, inventory setup, purchase, consume and incomplete-purchase queries to it. The callback
 * methods carry results the other way: each wraps a native call in a Runnable that the stored
 * listener runs on the GL thread. All state is static, so init must come first; every other method
 * dereferences the shared fields and throws NullPointerException before then.
 */
package com.melletia.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.melletia.lib.InAppStoreGooglePlayV3.DSXInAppStoreGooglePlayV3;

import java.util.ArrayList;
import java.util.List;

public class DSXInAppStoreGooglePlayV3Helper
{
	/**
	 * Shared store object, created in init; a later init call replaces it.
	 */
	private static DSXInAppStoreGooglePlayV3 sCocos2dxInAppStoreGooglePlay = null;
	private static DSXHelper.DSXHelperListener sCocos2dxHelperListener = null;
	
	/**
	 * Created in init with the no-argument constructor, so it binds to the Looper of the thread
	 * that calls init; it is then handed to the store object.
	 */
	static Handler mHandler;

	public static void init(final Activity activity, DSXHelper.DSXHelperListener pCocos2dxHelperListener) {
		mHandler = new Handler();
		sCocos2dxHelperListener = pCocos2dxHelperListener;
		sCocos2dxInAppStoreGooglePlay = new DSXInAppStoreGooglePlayV3(activity, mHandler);
	}
	
	/**
	 * Lets the activity route a result here only for request codes that the store object claims.
	 */
	public static boolean isMyRequestCode(int requestCode) {
		return sCocos2dxInAppStoreGooglePlay.isMyRequestCode(requestCode);
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		sCocos2dxInAppStoreGooglePlay.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * savedInstanceState is accepted to keep a uniform lifecycle signature but is not passed on.
	 */
	public static void onCreate(Bundle savedInstanceState) {
		sCocos2dxInAppStoreGooglePlay.onCreate();
	}
	
	public static void onDestroy() {
		sCocos2dxInAppStoreGooglePlay.onDestroy();
	}

	/* Start static global functions */
	public static boolean isInAppStoreGooglePlayV3Available() {
		return sCocos2dxInAppStoreGooglePlay.isInAppStoreGooglePlayV3Available();
	}
	
	/**
	 * Copies the array into a new ArrayList in the same order, e.g. {"a","b"} becomes [a, b]; an
	 * empty array gives an empty list, and a null array throws NullPointerException.
	 */
	public static void setupInventory(String[] productArray) {
		List<String> productList = new ArrayList<String>();
		for(int i=0; i<productArray.length; i++){
			productList.add(productArray[i]);
		}
		sCocos2dxInAppStoreGooglePlay.setupInventory(productList);
	}
	
	public static boolean isProductAvailable(String productId) {
		return sCocos2dxInAppStoreGooglePlay.isProductAvailable(productId);
	}
	
	public static boolean isIncompletePurchaseItemExist() {
		return sCocos2dxInAppStoreGooglePlay.isIncompletePurchaseItemExist();
	}
	
	//get IncompletePurchaseItems's Size
	public static int getNumberOfIncompletePurchaseItem() {
		return sCocos2dxInAppStoreGooglePlay.getNumberOfIncompletePurchaseItem();
	}
	
	//	get Single IncompletePurchaseItem's productID
	public static String getInCompletePurchaseItemProductId(int index){
		return sCocos2dxInAppStoreGooglePlay.getInCompletePurchaseItemProductId(index);
	}
	public static String getInCompletePurchaseItemPurchaseInfo(int index){
		return sCocos2dxInAppStoreGooglePlay.getInCompletePurchaseItemPurchaseInfo(index);
	}
	public static String getInCompletePurchaseItemSignature(int index){
		return sCocos2dxInAppStoreGooglePlay.getInCompletePurchaseItemSignature(index);
	}
	public static String getInCompletePurchaseItemPayload(int index){
		return sCocos2dxInAppStoreGooglePlay.getInCompletePurchaseItemPayload(index);
	}
	public static String getInCompletePurchaseItemPurchaseToeken(int index){
		return sCocos2dxInAppStoreGooglePlay.getInCompletePurchaseItemPurchaseToken(index);
	}

	//	request IncompletePurchaseItem
	public static void requestIncompletePurchaseItem(int index){
		// Uses the same unchecked index as the getters above.
		sCocos2dxInAppStoreGooglePlay.requestIncompletePurchaseItem(index);
	}

	public static void requestPurchase(String productId, String payload){
		sCocos2dxInAppStoreGooglePlay.requestPurchase(productId, payload);
	}
	public static void consumeProduct(String productId, String purchaseToken){
		//product_id, purchaseToken
		sCocos2dxInAppStoreGooglePlay.consumeProduct(productId, purchaseToken);
	}

	/* Start Callback Function */
	public static void callbackInventorySetupDidEnd(final int response) {
		sCocos2dxHelperListener.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				nativeCallbackInventorySetupDidEnd(response);
			}
		});
	}
	
	/**
	 * All six values are relayed unchanged to the native purchase handler; none are checked for
	 * null here.
	 */
	public static void callbackRequestPurchase(final int response, final String productId, 
			final String purchaseInfo, final String signature, final String payload, final String purchaseToken) {
		sCocos2dxHelperListener.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				nativeCallBackRequestPurchase(response, productId, purchaseInfo, signature, payload, purchaseToken);
			}
		});
	}
	
	public static void callbackGetIncompletedItem(final String productId, 
			final String purchaseInfo, final String signature, final String payload, final String purchaseToken) {
		sCocos2dxHelperListener.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				nativeCallbackGetIncompletedItem(productId, purchaseInfo, signature, payload, purchaseToken);
			}
		});
	}
	public static void callbackConsumeProduct(final int response, final String productId) {
		sCocos2dxHelperListener.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				nativeCallConsumeProduct(response, productId);
			}
		});

	}
	
	/* Start native Function */
	private static native void nativeCallbackInventorySetupDidEnd(int response);
	private static native void nativeCallBackRequestPurchase(int response, String productId, 
			String purchaseInfo, String signature, String payload, String purchaseToken);
	private static native void nativeCallbackGetIncompletedItem(String productId, 
			String purchaseInfo, String signature, String payload, String purchaseToken);

	private static native void nativeCallConsumeProduct(int response, String productId);


}
