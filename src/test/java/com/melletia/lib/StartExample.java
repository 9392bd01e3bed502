package com.melletia.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.melletia.CookieRunForKakao.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start (see README): Robolectric, Android's stand-in here, launches the game's
 * Activity with the stand-in store bound as a device's store would be, and this prints what the
 * start set up. Not a test: `mvn -B -q test -Dtest=StartExample` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "BillingStore"), new BillingStore(app, "gem", "coin"));
        Robolectric.buildActivity(GameActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("billing available: " + DSXInAppStoreGooglePlayV3Helper.isInAppStoreGooglePlayV3Available());
        System.out.println("push token: " + DSXNotificationHelper.getPushToken());
        System.out.println("Kakao signed in: " + DSXKakaoHelper.authnticated());
    }
}
