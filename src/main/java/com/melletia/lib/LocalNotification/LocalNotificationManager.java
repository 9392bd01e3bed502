package com.melletia.lib.LocalNotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Schedules local notifications as alarms whose broadcast reaches LocalNotificationReceiver, which
 * posts them. The ids scheduled are kept in SharedPreferences, so cancelling all also reaches
 * alarms set before the app was restarted.
 */
public class LocalNotificationManager {

    private static final String PREFS = "melletia.local.notification";
    private static final String KEY_IDS = "ids";

    private static LocalNotificationManager sInstance;
    private Activity mActivity;

    public static synchronized LocalNotificationManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocalNotificationManager();
        }
        return sInstance;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * fireTime is wall-clock milliseconds; repeatInterval is milliseconds, 0 for once. A second
     * notification under the same id replaces the first.
     */
    public void addLocalNotification(int id, int icon, String title, String text, long fireTime, long repeatInterval) {
        final Intent intent = receiverIntent()
                .putExtra(LocalNotificationReceiver.EXTRA_ID, id)
                .putExtra(LocalNotificationReceiver.EXTRA_ICON, icon)
                .putExtra(LocalNotificationReceiver.EXTRA_TITLE, title)
                .putExtra(LocalNotificationReceiver.EXTRA_TEXT, text);
        final PendingIntent operation = pendingIntent(id, intent);
        if (repeatInterval > 0) {
            alarmManager().setRepeating(AlarmManager.RTC_WAKEUP, fireTime, repeatInterval, operation);
        } else {
            alarmManager().set(AlarmManager.RTC_WAKEUP, fireTime, operation);
        }
        final Set<String> ids = scheduledIds();
        ids.add(Integer.toString(id));
        prefs().edit().putStringSet(KEY_IDS, ids).commit();
    }

    public void removeLocalNotification(int id) {
        alarmManager().cancel(pendingIntent(id, receiverIntent()));
        final Set<String> ids = scheduledIds();
        ids.remove(Integer.toString(id));
        prefs().edit().putStringSet(KEY_IDS, ids).commit();
    }

    public void removeAllLocalNotification() {
        for (String id : scheduledIds()) {
            alarmManager().cancel(pendingIntent(Integer.parseInt(id), receiverIntent()));
        }
        prefs().edit().remove(KEY_IDS).commit();
    }

    private Intent receiverIntent() {
        return new Intent(mActivity, LocalNotificationReceiver.class);
    }

    // The id is the request code, so each id has an alarm of its own and cancel finds it again.
    private PendingIntent pendingIntent(int id, Intent intent) {
        return PendingIntent.getBroadcast(mActivity, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
    }

    private SharedPreferences prefs() {
        return mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private Set<String> scheduledIds() {
        return new HashSet<String>(prefs().getStringSet(KEY_IDS, new HashSet<String>()));
    }
}
