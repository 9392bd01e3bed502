/*
 * Drives DSXKakaoHelper and DSXKakaoGameShopHelper through sign-in, sign-out, unregistering,
 * profile queries, link messages and shop payments. It checks outcomes in NativeCalls.LOG and in
 * the tokens saved under DSXKakaoCommon.PREF_KEY. Results that arrive later are read with
 * awaitCall, which idles the main looper until a matching entry appears. Results that are asserted
 * straight from LOG show that the helper reports them before returning.
 */
package com.melletia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.kakao.api.PaymentActivity;
import com.melletia.lib.kakao.common.DSXKakaoCommon;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;

public class KakaoTest extends GameTestBase {

    /**
     * Opens the same preferences file the helper writes its tokens to, so a test can see what a
     * sign-in stored and what a sign-out removed.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(DSXKakaoCommon.PREF_KEY, Context.MODE_PRIVATE);
    }

    @Test
    public void signInKeepsTokensUntilLogoutOrUnregister() throws Exception {
        DSXKakaoHelper.setupKakao();
        DSXKakaoHelper.login();
        assertEquals("login[true]", awaitCall("login"));
        assertTrue(DSXKakaoHelper.authnticated());
        // The token the helper hands out must be the one it saved, so a restart can sign in again
        // without a new login.
        assertEquals(prefs().getString("access_token", null), DSXKakaoHelper.accessToken());

        // A new start reads the saved tokens back.
        startGame();
        assertTrue(DSXKakaoHelper.authnticated());
        DSXKakaoHelper.logout();
        assertEquals("logout[true]", awaitCall("logout"));
        assertFalse(DSXKakaoHelper.authnticated());
        // Logout removes the key itself, not just its value.
        assertFalse(prefs().contains("access_token"));

        DSXKakaoHelper.login();
        // The login just before this is not awaited. awaitCall takes out only the entry it
        // matches, so a leftover login entry does not disturb this check.
        DSXKakaoHelper.unregister();
        assertEquals("unregister[true]", awaitCall("unregister"));
        assertFalse(DSXKakaoHelper.authnticated());
    }

    @Test
    public void sdkThatCannotBeBuiltIsReportedAsFailure() throws Exception {
        String clientId = DSXKakaoCommon.CLIENT_ID;
        // CLIENT_ID is static and shared across the JVM, so the finally block restores it for
        // later tests. startGame runs after the change because it clears the cached SDK instance,
        // which forces the next setup to build one from the empty id.
        DSXKakaoCommon.CLIENT_ID = "";
        try {
            startGame();
            DSXKakaoHelper.setupKakao();
            DSXKakaoHelper.login();
            // Both callbacks have already been logged when login returns: the error first, then a
            // failed login.
            assertEquals("[kakaoError[], login[false]]", NativeCalls.LOG.toString());
            assertFalse(DSXKakaoHelper.authnticated());
            // Without a sign-in the token is the empty string, not null.
            assertEquals("", DSXKakaoHelper.accessToken());
        } finally {
            DSXKakaoCommon.CLIENT_ID = clientId;
        }
    }

    @Test
    public void profileAnswersJsonOnlyWhenSignedIn() throws Exception {
        DSXKakaoHelper.userInfo();
        DSXKakaoHelper.friendsInfo();
        // Without a sign-in, each query reports an error at once and hands over no JSON.
        assertEquals("[kakaoError[], kakaoError[]]", NativeCalls.LOG.toString());

        DSXKakaoHelper.login();
        DSXKakaoHelper.userInfo();
        DSXKakaoHelper.friendsInfo();
        // Requires the user JSON to hold user_id as a quoted string of digits.
        assertTrue(awaitCall("userInfo").matches("userInfo\\[\\{.*\"user_id\":\"\\d+\".*}]"));
        assertTrue(awaitCall("friendsInfo").contains("\"friends_info\":[]"));
    }

    @Test
    public void linkMessageReportsItsOutcome() throws Exception {
        HashMap<String, Object> tags = new HashMap<>();
        tags.put("score", 100);
        DSXKakaoHelper.sendLinkMessage("friend", "1234", tags);
        // Sent before login, the message fails with error -401. After login it succeeds with 0,
        // and an empty receiver fails with -400.
        assertEquals("link[false, -401]", awaitCall("link"));

        DSXKakaoHelper.login();
        DSXKakaoHelper.sendLinkMessage("friend", "1234", tags);
        assertEquals("link[true, 0]", awaitCall("link"));
        DSXKakaoHelper.sendLinkMessage("", "1234", tags);
        assertEquals("link[false, -400]", awaitCall("link"));
    }

    @Test
    public void gameShopPaymentScreenAnswersUnpaid() throws Exception {
        DSXKakaoGameShopHelper.requestPurchase(7, "item7", "key", "secret", "http://callback", "me", "friend");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The shop opens its payment screen for a result under request code 2001, the same code
        // GameActivityTest feeds in by hand.
        assertEquals(2001, request.requestCode);

        Activity payment = Robolectric.buildActivity(PaymentActivity.class, request.intent).setup().get();
        // The payment activity is built from the very intent the shop started, and its result is
        // handed back as Android would hand it back. Its answer is reported as response 2, with
        // the addressee kept and an empty order token.
        shadowOf(activity).receiveResult(request.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertEquals("shopPurchase[2, 7, item7, friend, ]", awaitCall("shopPurchase"));
    }

    @Test
    public void gameShopMapsOnlySuccessCodeToPaid() throws Exception {
        DSXKakaoGameShopHelper.requestPurchase(8, "item8", "key", "secret", "http://callback", "me", "");
        shadowOf(activity).callOnActivityResult(2001, 86, new Intent().putExtra("order_token", "order-1"));
        // Result code 86 with an order_token extra is reported as paid (1) with that token. Code
        // 87 is reported as 2, and its token is null because the intent lacks the extra.
        assertEquals("shopPurchase[1, 8, item8, , order-1]", awaitCall("shopPurchase"));
        shadowOf(activity).callOnActivityResult(2001, 87, new Intent());
        // The second result still carries inAppId 8 and item8, so the shop keeps the request's
        // details after reporting the first result.
        assertEquals("shopPurchase[2, 8, item8, , null]", awaitCall("shopPurchase"));
    }
}
