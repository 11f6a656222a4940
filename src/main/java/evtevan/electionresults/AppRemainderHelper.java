/*
 * Keeps a single reminder alarm pending. ScheduleAlarm cancels any earlier alarm for the same
 * intent and sets a new one MinutesBetweenRemainder minutes ahead. It skips this step when the
 * remembered alarm time is older than MinutesBetweenRemainderChecks minutes ago.
 */
package evtevan.electionresults;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;

public class AppRemainderHelper {
    /**
     * Stores the time the last alarm was set to fire, not when it was scheduled; it lives only in
     * memory, so it is null again in a new process.
     */
    private static Date remainderLastScheduledAt;

    public static void ScheduleAlarm(Context context) {
        AppStateTracker.Initialize(context);
        boolean needsScheduling = true;

        // Example: stored time 12:00 and checks of 60 minutes. A call at 13:30 gives a cutoff of
        // 12:30, which is not before 12:00, so nothing is rescheduled; a call at 12:30 gives
        // 11:30, so the alarm is reset.
        if(remainderLastScheduledAt != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, -1 * AppStateTracker.GetCurrentAppSettings(context).MinutesBetweenRemainderChecks);
            Date checkTime = calendar.getTime();
            needsScheduling = checkTime.before(remainderLastScheduledAt);
        }

        if(needsScheduling) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, AppStateTracker.GetCurrentAppSettings(context).MinutesBetweenRemainder);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            // Request code 1 with FLAG_UPDATE_CURRENT always targets the same PendingIntent, so
            // the cancel that follows removes the earlier alarm before the new one is set.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(alarmIntent);
            // RTC_WAKEUP uses wall-clock time and wakes the device; set() may be delivered
            // inexactly on newer Android versions.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
            remainderLastScheduledAt = calendar.getTime();
        }
    }
}
