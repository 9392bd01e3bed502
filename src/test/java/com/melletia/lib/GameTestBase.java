package com.melletia.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.melletia.CookieRunForKakao.GameActivity;
import com.melletia.lib.kakao.common.DSXKakaoManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * Starts the game's Activity as Android would, with the stand-in store bound as a device's store,
 * and sees the native callbacks through NativeCalls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeCalls.Kakao.class, NativeCalls.GameShop.class, NativeCalls.Store.class,
        NativeCalls.Audio.class, NativeCalls.Video.class})
public abstract class GameTestBase {
    protected Application app;
    protected OwningStore store;
    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;

    /** The stand-in store, with purchases owned as test code alone may set them. */
    public static class OwningStore extends BillingStore {
        boolean failQueries;

        OwningStore(Application app) {
            super(app, "gem", "coin");
        }

        void own(String sku, String token, String payload) {
            mOwned.put(token, new String[] {purchaseJson(sku, token, payload), "sig-" + token});
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            if (!failQueries) {
                return super.getSkuDetails(apiVersion, packageName, type, skus);
            }
            Bundle error = new Bundle();
            error.putInt("RESPONSE_CODE", RESULT_ERROR);
            return error;
        }
    }

    static String purchaseJson(String sku, String token, String payload) {
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"developerPayload\":\"" + payload + "\"}";
    }

    @Before
    public void startGame() throws Exception {
        NativeCalls.LOG.clear();
        // DSXKakaoManager keeps its SDK instance for the process; each test has a new application.
        Field kakao = DSXKakaoManager.class.getDeclaredField("kakao");
        kakao.setAccessible(true);
        kakao.set(null, null);

        app = RuntimeEnvironment.getApplication();
        store = new OwningStore(app);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "BillingStore"), store);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the native side gets a call that starts with this text; takes it off the log. */
    protected String awaitCall(String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String call : NativeCalls.LOG) {
                if (call.startsWith(prefix)) {
                    NativeCalls.LOG.remove(call);
                    return call;
                }
            }
            Thread.sleep(10);
        }
        assertTrue("no native call " + prefix + " in " + NativeCalls.LOG, false);
        return null;
    }
}
