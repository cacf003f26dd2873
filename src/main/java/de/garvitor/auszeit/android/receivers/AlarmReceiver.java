/*
 * onReceive starts AuszeitService; SetAlarm schedules a repeating wake-up alarm first firing one
 * hour from now and then hourly, and CancelAlarm removes it. Both build the same PendingIntent,
 * which lets the cancel match.
 */
package de.garvitor.auszeit.android.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.garvitor.auszeit.android.services.AuszeitService;

/**
 * Repeating alarm that starts the background edition check.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, AuszeitService.class));
    }

    private PendingIntent getAlarmIntent(Context context) {
        // Same request code and target in both calls, so the two PendingIntents compare equal.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
    }

    public void SetAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device; calling this again replaces the earlier alarm with the same
        // PendingIntent.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, getAlarmIntent(context));
    }

    public void CancelAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getAlarmIntent(context));
    }
}
