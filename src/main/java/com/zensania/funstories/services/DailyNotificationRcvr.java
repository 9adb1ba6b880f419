/*
 * Schedules a repeating daily alarm at the time stored in the "pref_daily_time" preference, and
 * when the alarm fires, forwards the intent's extras to ScopeSvc if the "pref_daily" preference is
 * on. The notification tap intent built by ScopeSvc also targets this receiver, so both the alarm
 * and the tap reach the service through onReceive.
 */
package com.zensania.funstories.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zensania.funstories.model.logic.AppMgr;

import java.util.Calendar;

public class DailyNotificationRcvr extends BroadcastReceiver {

    public DailyNotificationRcvr() {}

    @Override
    public void onReceive(final Context context, final Intent intent) {
            // All extras are copied, so ScopeSvc receives both the start type and any row id.
            if (AppMgr.getPreferenceBool(context, "pref_daily"))
                context.startService(new Intent(context, ScopeSvc.class).putExtras(intent));
    }

    public static void schedule(Context context) {

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar curTime = Calendar.getInstance();
        Calendar runTime = Calendar.getInstance();

        // If reading or parsing the preference fails, the fields not yet set keep the current
        // time. With the current hour and minute, the check below moves the first run to tomorrow.
        try {
            String[] time =
                    AppMgr.getPreference(context, "pref_daily_time").split(":");
            runTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
            runTime.set(Calendar.MINUTE, Integer.parseInt(time[1]));
            runTime.set(Calendar.SECOND, 0);
        } catch (final Exception e) {}

        // If today's time has already passed, start from tomorrow
        if (curTime.get(Calendar.HOUR_OF_DAY) > runTime.get(Calendar.HOUR_OF_DAY) ||
                curTime.get(Calendar.HOUR_OF_DAY) == runTime.get(Calendar.HOUR_OF_DAY) &&
                        curTime.get(Calendar.MINUTE) >= runTime.get(Calendar.MINUTE))
            runTime.add(Calendar.DAY_OF_MONTH,1);

        // For example, with "07:30" at 09:00, the first run is tomorrow at 07:30 and then every
        // day after. Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each
        // call, so rescheduling replaces the alarm instead of adding another.
        alarmMgr.setRepeating(
                AlarmManager.RTC_WAKEUP,
                runTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(context,
                        0,
                        new Intent(context, DailyNotificationRcvr.class)
                                .putExtra(ScopeSvc.START_TYPE, ScopeSvc.START_TYPE_DAILY),
                        PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
