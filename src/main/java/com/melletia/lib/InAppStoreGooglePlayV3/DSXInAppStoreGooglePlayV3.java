/*
 * Wraps an IabHelper for in-app billing and reports each result to native-facing code through
 * static callbacks on DSXInAppStoreGooglePlayV3Helper. onCreate builds the helper and starts
 * setup, and most other methods dereference mHelper, so they work only between onCreate and
 * onDestroy. setupInventory fills the cached mInventory, which the availability and
 * incomplete-purchase getters read by index. Purchases, consumes and purchase re-queries are
 * asynchronous, and their listeners run the callbacks; onActivityResult must be forwarded so the
 * purchase flow can finish.
 */
package com.melletia.lib.InAppStoreGooglePlayV3;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.melletia.lib.DSXInAppStoreGooglePlayV3Helper;

import java.util.List;

public class DSXInAppStoreGooglePlayV3 {

    private static final String TAG = DSXInAppStoreGooglePlayV3.class.getSimpleName();
    /**
     * Request code for the purchase flow; isMyRequestCode lets the activity route only this result
     * to onActivityResult.
     */
    static final int RC_REQUEST = 10001;

    IabHelper mHelper;
    /**
     * Starts empty, so queries made before setupInventory return false, 0 or "" instead of
     * failing; a successful inventory query replaces it.
     */
    Inventory mInventory;

    Handler mHandler;
    private final Activity mActivity;

    public DSXInAppStoreGooglePlayV3(final Activity activity, Handler handler ) {
        mActivity = activity;
        mHandler = handler;
        mInventory = new Inventory();
    }

    public boolean isMyRequestCode(final int requestCode) {
        return RC_REQUEST == requestCode;
    }

    public boolean isInAppStoreGooglePlayV3Available() {
        return mHelper.isSetupDone();
    }

    public boolean isProductAvailable(final String productId) {
        // SKU details exist only for products whose details were fetched, so a product not passed
        // to setupInventory may report false.
        return mInventory.getSkuDetails(productId) != null;
    }

    public boolean isIncompletePurchaseItemExist() {
        return mInventory.getAllPurchases().size() > 0;
    }

    public int getNumberOfIncompletePurchaseItem() {
        return mInventory.getAllPurchases().size();
    }

    public String getInCompletePurchaseItemProductId( final int index ) {
        final List<Purchase> items = mInventory.getAllPurchases();
        // An index past the end gives ""; for example, with two purchases, index 2 returns "".
        return items.size() > index ? items.get( index ).getSku() : "";
    }

    public String getInCompletePurchaseItemPurchaseInfo( final int index ) {
        final List<Purchase> items = mInventory.getAllPurchases();
        return items.size() > index ? items.get( index ).getOriginalJson() : "";
    }

    public String getInCompletePurchaseItemSignature( final int index ) {
        final List<Purchase> items = mInventory.getAllPurchases();
        return items.size() > index ? items.get( index ).getSignature() : "";
    }

    public String getInCompletePurchaseItemPayload ( final int index ) {
        final List<Purchase> items = mInventory.getAllPurchases();
        return items.size() > index ? items.get( index ).getDeveloperPayload() : "";
    }

    public String getInCompletePurchaseItemPurchaseToken ( final int index ) {
        final List<Purchase> items = mInventory.getAllPurchases();
        return items.size() > index ? items.get( index ).getToken() : "";
    }

    /**
     * This queries owned purchases again without SKU details and reports only the first one found,
     * through mPurchaseInventoryListener.
     */
    public void requestIncompletePurchaseItem( final int index ) {
        mHelper.queryInventoryAsync(false, null, mPurchaseInventoryListener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult ignores a result that does not belong to the pending purchase flow.
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void onCreate() {
        mHelper = new IabHelper(mActivity, mHandler);
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // The setup result is not stored; isInAppStoreGooglePlayV3Available asks the helper
            // instead.
            public void onIabSetupFinished(IabResult result) {
            }
        });
    }
    public void onDestroy() {
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A failed query keeps the previously cached inventory, and the response code is
            // reported either way.
            if (result.isFailure()) {
                if( mInventory == null ) {
                    mInventory = new Inventory();
                }
            }
            else {
                mInventory = inventory;
            }

            DSXInAppStoreGooglePlayV3Helper.callbackInventorySetupDidEnd(result.getResponse());
        }
    };

    /////// IncompletePurchase
    IabHelper.QueryInventoryFinishedListener mPurchaseInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            Purchase item = null;
            // A failed query and an empty purchase list both lead to a callback with all five
            // values null.
            if (!result.isFailure()) {
                List<Purchase> items = inventory.getAllPurchases();
                if (items.size() > 0) {
                    item = items.get(0);
                }
            }

            if (item == null) {
                DSXInAppStoreGooglePlayV3Helper.callbackGetIncompletedItem(null, null, null, null, null);
            } else {
                DSXInAppStoreGooglePlayV3Helper.callbackGetIncompletedItem(item.getSku(), item.getOriginalJson(),
                        item.getSignature(), item.getDeveloperPayload(), item.getToken());
            }
        }
    };

    public void setupInventory(final List<String> moreSkus) {
        mHelper.queryInventoryAsync(moreSkus, mGotInventoryListener);
    }

    public void requestPurchase(final String productId, final String payload ) {
        mHelper.launchPurchaseFlow(mActivity, productId, RC_REQUEST,
                payload, mPurchaseFinishedListener);
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Callback for when a purchase is finished
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // When no purchase comes back, the response code is sent with empty strings in place
            // of the purchase fields.
            if (purchase != null) {
                DSXInAppStoreGooglePlayV3Helper.callbackRequestPurchase(result.getResponse(), purchase.getSku(), purchase.getOriginalJson(),
                        purchase.getSignature(), purchase.getDeveloperPayload(), purchase.getToken());
            } else {
                DSXInAppStoreGooglePlayV3Helper.callbackRequestPurchase(result.getResponse(), "", "", "", "", "");
            }
        }
    };

    public void consumeProduct( final String productId, final String purchaseToken) {
        mHelper.consumeAsync(productId, purchaseToken, mConsumeFinishedListener);
    }

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Called when consumption is complete
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            final String productId = purchase.getSku();
            // The consumed product is erased from the cache whatever the result, so the
            // incomplete-purchase getters stop listing it.
            mInventory.erasePurchase(productId);
            DSXInAppStoreGooglePlayV3Helper.callbackConsumeProduct(result.getResponse(), productId);
        }
    };
}
