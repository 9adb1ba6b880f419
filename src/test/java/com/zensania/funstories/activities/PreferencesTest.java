/*
 * Tests the settings and About screens opened from the drawer. The tests cover summaries, the
 * daily-time picker and its repeating alarm, the premium purchase handed back to the categories
 * screen, About's outgoing links, and premium granted by tapping the version ten times.
 */
package com.zensania.funstories.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zensania.common.utils.billing.IabHelper;
import com.zensania.common.utils.billing.Purchase;
import com.zensania.funstories.AppTest;
import com.zensania.funstories.R;
import com.zensania.funstories.model.logic.AppMgr;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

public class PreferencesTest extends AppTest {
    @Test
    public void settingsShowSummariesSetTheDailyTimeAndStartThePurchase() throws Exception {
        Activity categories = launch();
        navigate(categories, R.id.nav_settings);
        ActPreferences settings = next(ActPreferences.class);

        // The summaries already show the names of the default values when the screen opens,
        // because listenOnChange calls each listener once at bind time.
        assertEquals("Three lines", preference(settings, "pref_feed_item_size").getSummary());
        assertEquals("Medium", preference(settings, "pref_text_size").getSummary());
        assertEquals("Light", preference(settings, "pref_theme").getSummary());

        click(settings, "pref_daily_time");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        while (alarms.getNextScheduledAlarm() != null) ;
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time is stored and shown zero-padded as HH:mm, and the alarm repeats once a day.
        assertEquals("07:05", preference(settings, "pref_daily_time").getSummary());
        assertEquals("07:05", AppMgr.getPreference(app, "pref_daily_time"));
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().interval);

        click(settings, "pref_about");
        next(ActAbout.class);

        // Settings does not buy anything itself: it finishes with RSC_PREMIUM_BUY, and the screen
        // below it starts the purchase.
        click(settings, "pref_premium_buy");
        assertTrue(settings.isFinishing());
        assertEquals(ActPreferences.RSC_PREMIUM_BUY, shadowOf(settings).getResultCode());
        // the billing stand-in sells only what a test put into it
        IabHelper.addPurchaseForTest(new Purchase(app.getString(R.string.app_sku_premium), ""));
        // Delivers the settings result to the categories screen, as if settings had just returned
        // to it.
        shadowOf(categories).receiveResult(settings.getIntent(), ActPreferences.RSC_PREMIUM_BUY, null);
        settle();
        assertTrue(AppMgr.premiumEnabled());
    }

    @Test
    public void aboutLinksOutAndTenTapsOnVersionGivePremium() throws Exception {
        navigate(launch(), R.id.nav_about);
        ActAbout about = next(ActAbout.class);

        assertEquals("Version 1.2.8 (build 9)", preference(about, "pref_version").getSummary());
        // Feedback, the app list and share each start an intent: the store page, a store search
        // for the publisher, and a chooser around a text that ends with the app's name and link.
        click(about, "pref_feedback");
        assertEquals("market://details?id=com.zensania.funstories", shadowOf(app).getNextStartedActivity().getDataString());
        click(about, "pref_appslist");
        assertEquals("market://search?q=pub:Example Publisher", shadowOf(app).getNextStartedActivity().getDataString());
        click(about, "pref_share");
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("'Stories' https://example.com/stories"));
        // Contact wraps a mailto intent in a chooser.
        click(about, "pref_contact");
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:stories@example.com", mail.getDataString());

        // Taps 1 to 9 leave premium off; the tenth turns it on and closes About.
        for (int tap = 1; tap < 10; tap++) click(about, "pref_version");
        assertFalse(AppMgr.premiumEnabled());
        click(about, "pref_version");
        assertTrue(AppMgr.premiumEnabled());
        assertTrue(about.isFinishing());
    }
}
