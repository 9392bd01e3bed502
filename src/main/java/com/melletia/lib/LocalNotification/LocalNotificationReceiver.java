/*
 * Builds and posts one notification for each alarm broadcast, taking its id, icon, title and text
 * from the extras that LocalNotificationManager put on the Intent.
 */
package com.melletia.lib.LocalNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts the notification that LocalNotificationManager scheduled when its alarm fires. A tap opens
 * the app.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    /**
     * Extra keys shared with LocalNotificationManager, which writes them with these same
     * constants.
     */
    static final String EXTRA_ID = "id";
    static final String EXTRA_ICON = "icon";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_TEXT = "text";
    static final String CHANNEL_ID = "local_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification.Builder builder;
        // From Android O a notification needs a channel, so the channel is created before the
        // builder names it. Creating it again on later alarms leaves the existing channel as it
        // is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch Intent for the package, the notification is posted with no tap action.
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // A missing icon extra falls back to 0.
        builder.setSmallIcon(intent.getIntExtra(EXTRA_ICON, 0))
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_TEXT))
                .setAutoCancel(true);
        // The scheduled id is also the notification id, so one fired again under the same id
        // replaces the one still shown.
        nm.notify(intent.getIntExtra(EXTRA_ID, 0), builder.build());
    }
}
