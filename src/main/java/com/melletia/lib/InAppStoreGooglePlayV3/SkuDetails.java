/*
 * Keeps the raw details JSON for toString and reads only productId, which Inventory uses as its
 * key. A JSON without productId makes the constructor throw JSONException.
 */
package com.melletia.lib.InAppStoreGooglePlayV3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store's getSkuDetails gives them.
 */
public class SkuDetails {
    private final String mSku;
    private final String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        mSku = new JSONObject(jsonSkuDetails).getString("productId");
    }

    public String getSku() { return mSku; }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
