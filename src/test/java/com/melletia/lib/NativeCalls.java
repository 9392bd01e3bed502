/*
 * Robolectric shadows replace the native callbacks of five helper classes; they are registered
 * through GameTestBase's Config. Each replacement appends name[arguments] to one static LOG, so a
 * test can compare the whole sequence as a string or take entries out one by one.
 */
package com.melletia.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test-side shadows of the helpers' native methods: each call that the game's native code would
 * get is logged as name[arguments].
 */
public class NativeCalls {
    /**
     * Shared by every test in the JVM. GameTestBase clears it before each test, and awaitCall
     * removes the entries it matches.
     */
    public static final List<String> LOG = new ArrayList<>();

    static void log(String name, Object... args) {
        // List.toString formats the arguments: log("shopPurchase", 2, 3, "item3", "", "") gives
        // shopPurchase[2, 3, item3, , ], a null prints as null, and a call with no arguments gives
        // name[].
        LOG.add(name + Arrays.asList(args));
    }

    /**
     * The replacements must keep each native method's exact name, static modifier and parameter
     * types, or Robolectric does not route the call here.
     */
    @Implements(DSXKakaoHelper.class)
    public static class Kakao {
        @Implementation protected static void nativeKakaoLoginDidFinish(boolean ok) { log("login", ok); }
        @Implementation protected static void nativeKakaoLogoutDidFinish(boolean ok) { log("logout", ok); }
        @Implementation protected static void nativeKakaoUnregisterDidFinish(boolean ok) { log("unregister", ok); }
        @Implementation protected static void nativeKakaoUserInfoDidFinish(String json) { log("userInfo", json); }
        @Implementation protected static void nativeKakaoFriendsInfoDidFinish(String json) { log("friendsInfo", json); }
        /**
         * Logs the success flag and then the error code, e.g. link[false, -401].
         */
        @Implementation protected static void nativeKakaoSendLinkMessageDidFinish(boolean ok, int error) { log("link", ok, error); }
        @Implementation protected static void nativeKakaoErrorOccur() { log("kakaoError"); }
    }

    /**
     * This class has the same method name as Store's purchase callback. The two are told apart
     * only by their log names, shopPurchase and purchase.
     */
    @Implements(DSXKakaoGameShopHelper.class)
    public static class GameShop {
        @Implementation
        protected static void nativeCallBackRequestPurchase(int response, int inAppId, String itemCode, String addresseeId, String orderToken) {
            log("shopPurchase", response, inAppId, itemCode, addresseeId, orderToken);
        }
    }

    @Implements(DSXInAppStoreGooglePlayV3Helper.class)
    public static class Store {
        /**
         * Logs the response code with which the helper's inventory setup ended.
         */
        @Implementation protected static void nativeCallbackInventorySetupDidEnd(int response) { log("inventory", response); }
        @Implementation
        protected static void nativeCallBackRequestPurchase(int response, String productId, String purchaseInfo, String signature, String payload, String token) {
            log("purchase", response, productId, purchaseInfo, signature, payload, token);
        }
        @Implementation
        protected static void nativeCallbackGetIncompletedItem(String productId, String purchaseInfo, String signature, String payload, String token) {
            log("incomplete", productId, purchaseInfo, signature, payload, token);
        }
        /**
         * Logs the consume response followed by the product id.
         */
        @Implementation protected static void nativeCallConsumeProduct(int response, String productId) { log("consume", response, productId); }
    }

    @Implements(DSXSimpleAudioFocusHelper.class)
    public static class Audio {
        @Implementation protected static void nativeAudioFocusGain() { log("focusGain"); }
        @Implementation protected static void nativeAudioFocusLoss() { log("focusLoss"); }
    }

    @Implements(DSXSimpleVideoViewHelper.class)
    public static class Video {
        @Implementation protected static void nativeVideoViewDidEnd() { log("videoEnd"); }
    }
}
