/*
 * Holds one bound billing service, at most one pending purchase, and the handler on which
 * asynchronous results are posted. The service becomes usable once startSetup's connection
 * arrives. Until then, and after dispose or a disconnect, mService is null and each call reports
 * BILLING_UNAVAILABLE. A RemoteException becomes -1001, unreadable JSON becomes -1002 and a buy
 * intent that cannot be sent becomes -1004. These are wrapped in an IabResult beside the store's
 * own codes. dispose unbinds and drops the pending purchase, after which handleActivityResult
 * ignores that purchase's result.
 */
package com.melletia.lib.InAppStoreGooglePlayV3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's In-app Billing service (API 3, in-app products). startSetup binds the
 * service; queries and consumption run on a worker thread and report on the Handler given; the
 * purchase flow starts the store's buy screen and ends in handleActivityResult.
 */
public class IabHelper {
    private static final String TAG = IabHelper.class.getSimpleName();

    /**
     * Response codes the billing service itself returns. 0 is the only success, as
     * IabResult.isSuccess checks.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Negative codes are made by this helper for failures the service never answered: a
     * RemoteException, JSON it could not parse, or a buy intent that could not be sent.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    /**
     * Every service call sends this API version. Each call that takes a product type sends inapp,
     * so subscriptions are never queried or bought.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Bundle key under which each service answer carries its response code. handleActivityResult
     * reads the same key from the buy screen's result Intent.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    // The service takes at most this many products in one getSkuDetails call.
    static final int SKU_DETAILS_BATCH = 20;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Application context, used to bind, unbind and name the package, so the helper keeps no
     * Activity.
     */
    private final Context mContext;
    /**
     * The query and consume listeners run on this handler's thread, not on the worker thread that
     * did the work.
     */
    private final Handler mHandler;
    private boolean mDebugLog = false;
    /**
     * True only after the service answered isBillingSupported with OK. A disconnect or dispose
     * clears it.
     */
    private boolean mSetupDone = false;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * mRequestCode and mPurchaseListener together describe the pending purchase. A null listener
     * means none is pending, whatever the code holds.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Activity activity, Handler handler) {
        mContext = activity.getApplicationContext();
        mHandler = handler;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    /**
     * Binds the store's billing service; the listener hears whether it supports in-app products.
     * No service on the device is reported as BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The connection is kept so dispose can unbind it. Its callbacks run on the main thread,
        // so the setup listener is called there.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later calls report BILLING_UNAVAILABLE until onServiceConnected runs again. If
                // it does, the setup listener hears a second result.
                mService = null;
                mSetupDone = false;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // Stays BILLING_UNAVAILABLE (3) when asInterface gives null, as it does for a null
                // binder.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // mService is kept even when billing is unsupported, so isSetupDone, not mService,
                // tells whether purchases can work.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                finishSetup(listener, response);
            }
        };
        final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When the service cannot be bound, the listener hears BILLING_UNAVAILABLE at once on the
        // caller's thread, and dispose will not try to unbind.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            finishSetup(listener, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        }
    }

    private void finishSetup(OnIabSetupFinishedListener listener, int response) {
        final IabResult result = new IabResult(response, "Billing setup");
        logDebug(result.toString());
        listener.onIabSetupFinished(result);
    }

    public void dispose() {
        mSetupDone = false;
        // mServiceConn is null when binding failed or dispose already ran, so a second dispose
        // unbinds nothing.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // Dropping the listener makes handleActivityResult return false for a purchase still on
        // screen, so its result reaches no one.
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(List<String> moreSkus, QueryInventoryFinishedListener listener) {
        queryInventoryAsync(true, moreSkus, listener);
    }

    /**
     * Fills a new Inventory with the owned purchases and, when querySkuDetails is set, the details
     * of moreSkus that the store sells.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        // mService is read once here, so the worker keeps the service it started with even if
        // dispose or a disconnect clears the field meanwhile.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        response = queryPurchases(service, inv);
                    }
                    // Details are looked up only after every page of purchases came back OK. A
                    // null moreSkus, or querySkuDetails false, ends the query with the purchases
                    // alone.
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails && moreSkus != null) {
                        response = querySkuDetails(service, moreSkus, inv);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                } catch (JSONException e) {
                    response = IABHELPER_BAD_RESPONSE;
                }
                // The Inventory goes to the listener even on failure, holding whatever was read
                // before the error, such as the purchases when a details batch fails.
                final IabResult result = new IabResult(response, "Inventory refresh");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, inv);
                    }
                });
            }
        }).start();
    }

    private int queryPurchases(IInAppBillingService service, Inventory inv) throws RemoteException, JSONException {
        // Purchases come in pages. The first call passes a null token, and each answer's
        // INAPP_CONTINUATION_TOKEN asks for the next page until it is null or empty.
        String continuationToken = null;
        do {
            final Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            final int response = owned.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // A non-OK page stops the loop. Purchases from earlier pages stay in inv.
                return response;
            }
            final ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            final ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are parallel: signature i belongs to data entry i. A product seen
            // twice keeps the later Purchase, since Inventory keys by product id.
            for (int i = 0; i < data.size(); i++) {
                inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(IInAppBillingService service, List<String> skus, Inventory inv) throws RemoteException, JSONException {
        // Example: 45 products make three calls, for indexes 0-19, 20-39 and 40-44. An empty list
        // makes none and returns OK.
        for (int from = 0; from < skus.size(); from += SKU_DETAILS_BATCH) {
            final Bundle query = new Bundle();
            // subList is copied into an ArrayList because Bundle.putStringArrayList takes only
            // that type.
            query.putStringArrayList("ITEM_ID_LIST",
                    new ArrayList<String>(skus.subList(from, Math.min(from + SKU_DETAILS_BATCH, skus.size()))));
            final Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            final int response = details.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            // Products the store does not sell are absent from DETAILS_LIST, so
            // Inventory.getSkuDetails returns null for them.
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                inv.addSkuDetails(new SkuDetails(json));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Starts the store's buy screen for result; its answer goes through handleActivityResult to the
     * listener. A purchase that cannot start is reported to the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, String extraData,
            OnIabPurchaseFinishedListener listener) {
        // Without a service, or when getBuyIntent answers non-OK, control falls through to the
        // report after the try, carrying that code.
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        try {
            if (mService != null) {
                final Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
                response = buy.getInt(RESPONSE_CODE);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    final PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                    // Both are stored before the buy screen starts, so handleActivityResult can
                    // match its result. A second launch before that result replaces the first
                    // listener.
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
            }
        } catch (RemoteException e) {
            response = IABHELPER_REMOTE_EXCEPTION;
        } catch (IntentSender.SendIntentException e) {
            response = IABHELPER_SEND_INTENT_FAILED;
        }
        // Clearing the listener makes a stray result with this request code be ignored. The
        // listener hears the failure synchronously, with a null Purchase.
        mPurchaseListener = null;
        listener.onIabPurchaseFinished(new IabResult(response, "Purchase not started"), null);
    }

    /**
     * False for a result that is not the pending purchase's. Else the store's answer, read into a
     * Purchase where it is paid, goes to the purchase listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other code, or no pending purchase, returns false so the caller can route the result
        // elsewhere.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        final OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a second result with the same code returns false
        // and the listener is called once.
        mPurchaseListener = null;

        // No Intent counts as cancelled. An Intent without RESPONSE_CODE counts as OK, leaving the
        // activity's resultCode to decide.
        int response = data == null ? BILLING_RESPONSE_RESULT_USER_CANCELED : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        // Example: resultCode RESULT_CANCELED with response 0 becomes 1. A non-zero store response
        // is kept as given.
        if (resultCode != Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        }
        Purchase purchase = null;
        if (response == BILLING_RESPONSE_RESULT_OK) {
            try {
                // Missing or unreadable purchase data ends in JSONException or
                // NullPointerException. Both become -1002, and the listener gets no Purchase.
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
            } catch (JSONException | NullPointerException e) {
                response = IABHELPER_BAD_RESPONSE;
            }
        }
        final IabResult result = new IabResult(response, "Purchase finished");
        logDebug(result.toString());
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Consumes the purchase with this token; the listener gets a Purchase of that product.
     */
    public void consumeAsync(final String productId, final String purchaseToken, final OnConsumeFinishedListener listener) {
        final IInAppBillingService service = mService;
        final Purchase purchase;
        try {
            // Built from the product id and token alone, with an empty signature, so the listener
            // learns which product was meant whether or not consumption worked. Its getToken
            // returns purchaseToken through Purchase's fallback key.
            purchase = new Purchase(new JSONObject().put("productId", productId).put("purchaseToken", purchaseToken).toString(), "");
        } catch (JSONException e) {
            // A null productId leaves the key out of the JSON, so Purchase throws JSONException,
            // which surfaces here on the caller's thread as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no service the answer is BILLING_UNAVAILABLE and nothing is sent to the
                // store.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        // Only the token goes to the store. productId serves the message and the
                        // Purchase.
                        response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchaseToken);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                final IabResult result = new IabResult(response, "Consume " + productId);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
