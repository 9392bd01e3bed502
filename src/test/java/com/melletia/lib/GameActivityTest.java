/*
 * Starts the game through GameTestBase, then checks that the start set up each helper and that
 * activity results go to the helper that owns their request code. Native callbacks are read from
 * NativeCalls.LOG.
 */
package com.melletia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

public class GameActivityTest extends GameTestBase {

    @Test
    public void startInitialisesEveryHelperAndRoutesResultsByRequestCode() {
        assertTrue(DSXInAppStoreGooglePlayV3Helper.isInAppStoreGooglePlayV3Available());
        assertFalse(DSXKakaoHelper.authnticated());
        assertFalse(DSXNotificationHelper.getPushToken().isEmpty());
        assertSame(activity, DSXSimpleAudioFocusHelper.mCurrentActivity);
        assertSame(activity, DSXSimpleVideoViewHelper.mCurrentActivity);

        // Billing's code with no purchase pending and a code of nobody's reach no native callback.
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, null);
        shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null);
        assertEquals("[]", NativeCalls.LOG.toString());
        // The shop request for inAppId 3 is pending, so a canceled result under code 2001 is
        // reported as response 2. With no result intent, the order token comes out empty rather
        // than null.
        DSXKakaoGameShopHelper.requestPurchase(3, "item3", "key", "secret", "http://callback", "me", "");
        shadowOf(activity).callOnActivityResult(2001, Activity.RESULT_CANCELED, null);
        assertEquals("[shopPurchase[2, 3, item3, , ]]", NativeCalls.LOG.toString());
    }

    @Test
    public void signaturesComeFromTheBuild() {
        assertEquals(System.getProperty("libgame.sha1"), DSXSDKSignature.kMobclixSignature);
        assertEquals(System.getProperty("libgame.md5"), DSXSDKSignature.kChartboostSignature);
    }
}
