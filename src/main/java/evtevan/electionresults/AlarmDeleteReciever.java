/*
 * Schedules the next reminder alarm when the reminder notification is dismissed, so reminders keep
 * coming back.
 */
package evtevan.electionresults;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmDeleteReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppRemainderHelper.ScheduleAlarm(context);
    }
}
