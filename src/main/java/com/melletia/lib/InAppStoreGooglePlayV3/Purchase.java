/*
 * Parses the purchase JSON once, in the constructor, into final fields, so each getter returns
 * what was read at construction.
 */
package com.melletia.lib.InAppStoreGooglePlayV3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the store's purchase JSON. The JSON and signature are kept as given.
 */
public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        final JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Only productId is required. A JSON without it makes the constructor throw JSONException.
        mSku = o.getString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        // The token is read from token, else from purchaseToken, else is empty. consumeAsync
        // builds its JSON with purchaseToken.
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
}
