/*
 * Checks the daily alarm. schedule writes pref_daily_time as HH:mm a given number of minutes from
 * now, reschedules, and returns the expected and actual trigger times in whole seconds; alarm
 * removes the next scheduled alarm and asserts that it repeats daily. firesADayFromNow covers the
 * cases that fall back to exactly one day from now: no preference and an unparseable time.
 */
package com.zensania.funstories.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.zensania.funstories.AppTest;
import com.zensania.funstories.model.logic.AppMgr;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

public class DailyNotificationRcvrTest extends AppTest {
    /** Schedules with the time of day minutes from now; returns {expected, scheduled}. */
    long[] schedule(int minutes) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        AppMgr.setPreference(app, "pref_daily_time",
                String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        DailyNotificationRcvr.schedule(app);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // A time of day that has passed, or the current minute, fires tomorrow: at 10:30:45 with
        // minutes 0, "10:30" gives 10:30:00 the next day.
        if (minutes <= 0) at.add(Calendar.DAY_OF_MONTH, 1);
        // In whole seconds: the code leaves the milliseconds of the clock.
        return new long[]{at.getTimeInMillis() / 1000, alarm().triggerAtTime / 1000};
    }

    ShadowAlarmManager.ScheduledAlarm alarm() {
        // getNextScheduledAlarm takes the alarm off the shadow's queue, so each call sees the
        // alarm that the latest schedule set.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
                (AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        return alarm;
    }

    void firesADayFromNow(String time) {
        if (time != null) AppMgr.setPreference(app, "pref_daily_time", time);
        Calendar dayLater = Calendar.getInstance();
        dayLater.add(Calendar.DAY_OF_MONTH, 1);
        DailyNotificationRcvr.schedule(app);
        // dayLater is read before scheduling, so the trigger can only be at or after it, and 5000
        // ms allows for the time the call takes.
        long off = alarm().triggerAtTime - dayLater.getTimeInMillis();
        assertTrue(time + ": " + off, off >= 0 && off < 5000);
    }

    @Test
    public void firesAtTheNextTimeOfDayOrADayFromNow() {
        firesADayFromNow(null);
        for (int minutes : new int[]{2, 0, -2}) {
            long[] alarm = schedule(minutes);
            assertEquals("in " + minutes + " min", alarm[0], alarm[1]);
        }
        // "x:y" does not parse, so the alarm falls back to a day from now.
        firesADayFromNow("x:y");
    }
}
