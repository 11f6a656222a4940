/*
 * Turns a fired reminder alarm into a notification. Tapping the notification opens HomeActivity.
 * Dismissing it broadcasts to AlarmDeleteReciever, which schedules the next alarm through
 * AppRemainderHelper. Together these make a cycle: schedule the alarm, show the notification, the
 * user dismisses it, then schedule again.
 */
package evtevan.electionresults;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A fixed id of 0 means each new reminder replaces any reminder notification still showing
        // instead of stacking.
        int notificationId = 0;
        Intent notificationDeleteIntent = new Intent(context, AlarmDeleteReciever.class);
        // Broadcast when the user clears the notification; that is what reschedules the reminder.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                0, notificationDeleteIntent, 0);
        Intent mainIntent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity and drops activities above it,
        // instead of stacking a new copy.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "App Remainders")
                        .setSmallIcon(R.drawable.ic_dashboard_black_24dp)
                        .setContentTitle(context.getString(R.string.appremainder_title))
                        .setContentText(context.getString(R.string.appremainder_text))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setDeleteIntent(deleteIntent)
                        .setContentIntent(pendingIntent);

        Notification notification = mBuilder.build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, notification);

    }


}
