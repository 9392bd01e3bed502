/*
 * Checks that DSXNotificationHelper schedules each local notification as an alarm, posts it when
 * the alarm fires, and cancels by id or all at once, including alarms set before a restart. Also
 * checks that the push token stays the same across a new start.
 */
package com.melletia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.melletia.CookieRunForKakao.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationTest extends GameTestBase {

    @Test
    public void scheduledNotificationsFireAndCancel() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        DSXNotificationHelper.scheduleNotification("Hearts", "Your hearts are full", 1, now + 60000, 0);
        DSXNotificationHelper.scheduleNotification("Daily", "Come back", 2, now + 120000, AlarmManager.INTERVAL_DAY);
        // One one-shot notification (interval 0) at one minute and one daily notification at two
        // minutes give one alarm each.
        assertEquals(2, alarms.getScheduledAlarms().size());

        // The next scheduled alarm is the earliest, id 1 at one minute. Firing it and idling lets
        // the notification be posted under that id.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals("Hearts", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your hearts are full", posted.extras.getString(Notification.EXTRA_TEXT));
        // The small icon is the app's own icon resource.
        assertEquals(R.drawable.icon, posted.getSmallIcon().getResId());
        // The daily alarm has not fired, so nothing has been posted under id 2.
        assertNull(shadowOf(notifications).getNotification(2));

        DSXNotificationHelper.cancelScheduledLocalNotification(1);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Cancelling id 1 leaves only the daily alarm.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
        DSXNotificationHelper.scheduleNotification("Hearts", "Your hearts are full", 1, now + 60000, 0);
        // A new start has forgotten nothing: cancel-all reaches alarms set before it.
        startGame();
        DSXNotificationHelper.cancelAllScheduledLocalNotification();
        // Both the re-scheduled id 1 and the daily id 2 are cleared.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void pushTokenIsTheIdRegisteredAtStart() throws Exception {
        String token = DSXNotificationHelper.getPushToken();
        assertFalse(token.isEmpty());
        startGame();
        // The token is the same after a new start, so starting again does not replace the saved
        // id.
        assertEquals(token, DSXNotificationHelper.getPushToken());
    }
}
