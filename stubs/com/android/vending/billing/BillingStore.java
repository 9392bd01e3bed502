/*
 * Stand-in for Google Play's billing service: a store bound in this process, as the host binds the
 * device's store. It sells the products of the catalogue it is given, owns no purchases (it
 * answers unpaid), and its buy screen, BuyActivity, answers that the user canceled.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingStore extends IInAppBillingService.Stub {

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_UNAVAILABLE = 4;
	public static final int RESULT_ERROR = 6;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context mContext;
	private final List<String> mCatalogue;
	/** Owned purchases by purchase token: {purchase JSON, signature}. */
	protected final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

	public BillingStore(Context context, String... productIds) {
		mContext = context;
		mCatalogue = Arrays.asList(productIds);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		final ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (mCatalogue.contains(sku)) {
				// Each detail holds only productId, type and title. Google Play's SKU details also
				// carry price and description.
				details.add(new JSONObject(Map.of("productId", sku, "type", type, "title", sku)).toString());
			}
		}
		final Bundle bundle = response(RESULT_OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!mCatalogue.contains(sku)) {
			return response(RESULT_ITEM_UNAVAILABLE);
		}
		final Bundle bundle = response(RESULT_OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, new Intent(mContext, BuyActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		final ArrayList<String> skus = new ArrayList<String>();
		final ArrayList<String> data = new ArrayList<String>();
		final ArrayList<String> signatures = new ArrayList<String>();
		try {
			// This returns every owned purchase in one answer, whatever the type and
			// continuationToken. Google Play filters by type and can split results behind a
			// continuation token.
			for (String[] purchase : mOwned.values()) {
				skus.add(new JSONObject(purchase[0]).getString("productId"));
				data.add(purchase[0]);
				signatures.add(purchase[1]);
			}
		} catch (JSONException e) {
			return response(RESULT_ERROR);
		}
		final Bundle bundle = response(RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle response(int responseCode) {
		final Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", responseCode);
		return bundle;
	}
}
