/*
 * Drives the Google Play billing path of DSXInAppStoreGooglePlayV3Helper inside a Robolectric
 * activity, against BillingStore and its BuyActivity. Each test calls the helper's static methods
 * and checks the native callback they lead to. awaitCall returns that callback as a name followed
 * by its arguments in brackets.
 */
package com.melletia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingStore;
import com.android.vending.billing.BuyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class BillingTest extends GameTestBase {

    /**
     * Waits until native hears the inventory result with response 0, so the checks that follow see
     * the new catalogue.
     */
    private void setupInventory(String... products) throws Exception {
        DSXInAppStoreGooglePlayV3Helper.setupInventory(products);
        assertEquals("inventory[0]", awaitCall("inventory"));
    }

    @Test
    public void setupWithoutStoreReportsUnavailable() {
        // Binding to the store yields a null binder, so onServiceConnected gets no service and
        // setup reports BILLING_UNAVAILABLE.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "BillingStore"), null);
        Robolectric.buildActivity(com.melletia.CookieRunForKakao.GameActivity.class).setup();
        assertFalse(DSXInAppStoreGooglePlayV3Helper.isInAppStoreGooglePlayV3Available());
    }

    @Test
    public void inventoryKnowsCatalogueProductsAndSurvivesFailedQuery() throws Exception {
        setupInventory("gem", "coin", "unknown");
        assertTrue(DSXInAppStoreGooglePlayV3Helper.isProductAvailable("gem"));
        assertTrue(DSXInAppStoreGooglePlayV3Helper.isProductAvailable("coin"));
        // unknown is not in the store's catalogue, so no SkuDetails exists for it.
        assertFalse(DSXInAppStoreGooglePlayV3Helper.isProductAvailable("unknown"));

        // With queries failing, the store's code 6 reaches native. coin stays available, so a
        // failed query keeps the previous inventory.
        store.failQueries = true;
        DSXInAppStoreGooglePlayV3Helper.setupInventory(new String[] {"gem"});
        assertEquals("inventory[6]", awaitCall("inventory"));
        assertTrue(DSXInAppStoreGooglePlayV3Helper.isProductAvailable("coin"));
    }

    @Test
    public void purchaseOnBuyScreenAnswersUserCanceled() throws Exception {
        DSXInAppStoreGooglePlayV3Helper.requestPurchase("gem", "payload-1");
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // 10001 is the request code the helper uses for purchases, and the paid-purchase test
        // routes its result with it.
        assertEquals(10001, request.requestCode);
        request.send();
        Intent buy = shadowOf(app).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());

        // The buy screen's own result, handed back to the activity, reaches native as response 1
        // with every purchase field empty.
        Activity screen = Robolectric.buildActivity(BuyActivity.class, buy).setup().get();
        shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("purchase[1, , , , , ]", awaitCall("purchase"));
    }

    @Test
    public void paidPurchaseReachesNativeWithItsFields() throws Exception {
        DSXInAppStoreGooglePlayV3Helper.requestPurchase("gem", "payload-2");
        String json = purchaseJson("gem", "tok-2", "payload-2");
        Intent paid = new Intent().putExtra("RESPONSE_CODE", BillingStore.RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "sig-2");

        // Another request code is not the purchase's: nothing is reported.
        shadowOf(activity).callOnActivityResult(10002, Activity.RESULT_OK, paid);
        assertEquals("[]", NativeCalls.LOG.toString());
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, paid);
        // Fields arrive in the order response, product id, purchase JSON, signature, payload,
        // token.
        assertEquals("purchase[0, gem, " + json + ", sig-2, payload-2, tok-2]", awaitCall("purchase"));
    }

    @Test
    public void incompletePurchasesComeFromTheStoresOwnedPurchases() throws Exception {
        // A purchase the store already owns shows up, after inventory setup, as the incomplete
        // item at index 0.
        store.own("gem", "tok-3", "payload-3");
        setupInventory("gem");
        assertTrue(DSXInAppStoreGooglePlayV3Helper.isIncompletePurchaseItemExist());
        assertEquals(1, DSXInAppStoreGooglePlayV3Helper.getNumberOfIncompletePurchaseItem());
        assertEquals("gem", DSXInAppStoreGooglePlayV3Helper.getInCompletePurchaseItemProductId(0));
        assertEquals(purchaseJson("gem", "tok-3", "payload-3"), DSXInAppStoreGooglePlayV3Helper.getInCompletePurchaseItemPurchaseInfo(0));
        assertEquals("sig-tok-3", DSXInAppStoreGooglePlayV3Helper.getInCompletePurchaseItemSignature(0));
        assertEquals("payload-3", DSXInAppStoreGooglePlayV3Helper.getInCompletePurchaseItemPayload(0));
        assertEquals("tok-3", DSXInAppStoreGooglePlayV3Helper.getInCompletePurchaseItemPurchaseToeken(0));
        // An index past the end answers an empty string instead of throwing.
        assertEquals("", DSXInAppStoreGooglePlayV3Helper.getInCompletePurchaseItemProductId(1));

        // Sends the owned purchase's fields to native again, under incomplete.
        DSXInAppStoreGooglePlayV3Helper.requestIncompletePurchaseItem(0);
        assertEquals("incomplete[gem, " + purchaseJson("gem", "tok-3", "payload-3") + ", sig-tok-3, payload-3, tok-3]",
                awaitCall("incomplete"));
    }

    @Test
    public void consumeRemovesThePurchase() throws Exception {
        store.own("coin", "tok-4", "");
        setupInventory("coin");
        // A consume answered with 0 removes the purchase from the incomplete list.
        DSXInAppStoreGooglePlayV3Helper.consumeProduct("coin", "tok-4");
        assertEquals("consume[0, coin]", awaitCall("consume"));
        assertFalse(DSXInAppStoreGooglePlayV3Helper.isIncompletePurchaseItemExist());

        // Consuming the same token again gets the store's code 8, passed to native unchanged.
        DSXInAppStoreGooglePlayV3Helper.consumeProduct("coin", "tok-4");
        assertEquals("consume[8, coin]", awaitCall("consume"));
    }
}
