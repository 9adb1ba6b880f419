/*
 * Follows the daily story from alarm to screen. Firing the scheduled alarm's PendingIntent posts
 * nothing while pref_daily is off; with it on, it posts "Story of the day" with the description of
 * the random list's first row. Tapping the notification starts a back stack of categories, the
 * random preview and the story's description screen. A boot-completed broadcast alone schedules
 * the daily repeating alarm.
 */
package com.zensania.funstories.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zensania.funstories.AppTest;
import com.zensania.funstories.activities.actCategories.ActCategories;
import com.zensania.funstories.activities.actDescription.ActDescription;
import com.zensania.funstories.activities.actPreview.ActPreview;
import com.zensania.funstories.model.data.Row;
import com.zensania.funstories.model.logic.AppMgr;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class DailyStoryTest extends AppTest {
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void dailyAlarmPostsARandomStoryThatOpensOnTap() throws Exception {
        launch();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppMgr.setPreferenceBool(app, "pref_daily", false);
        // peek leaves the alarm in the queue, so the same alarm can be fired again below with
        // getNextScheduledAlarm.
        alarms().peekNextScheduledAlarm().operation.send();
        settle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        AppMgr.setPreferenceBool(app, "pref_daily", true);

        alarms().getNextScheduledAlarm().operation.send();
        settle(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The expected story is row 0 of the random category's session.
        Row story = ScopeSvc.scope.getCategory(-1).getRowByIndex(0);
        assertEquals("Story of the day", shadowOf(notification).getContentTitle());
        assertEquals(story.description, shadowOf(notification).getContentText());

        notification.contentIntent.send();
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        // a back stack: categories, the random list, the story; the newest comes first
        Intent description = shadowOf(app).getNextStartedActivity();
        assertEquals(ActDescription.class.getName(), description.getComponent().getClassName());
        // The story travels as a parcelable Row extra, and its id must match the notified row.
        assertEquals(story.id, ((Row) description.getParcelableExtra(ActDescription.VALUE_ROW)).id);
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(ActPreview.class.getName(), preview.getComponent().getClassName());
        assertEquals(-1, preview.getIntExtra(ActPreview.VALUE_CATEGORY, 0));
        assertEquals(ActCategories.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootSchedulesTheDailyAlarmAgain() throws Exception {
        // This test launches no screen, so no alarm exists until the boot broadcast arrives.
        assertNull(alarms().peekNextScheduledAlarm());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();

        assertEquals(AlarmManager.INTERVAL_DAY, alarms().getNextScheduledAlarm().interval);
    }
}
