/*
 * Checks when the rating prompt appears again. DAY stores the day of the month of the last prompt;
 * press clicks a dialog button and then idles the main looper so the button's handler has run
 * before the next assertion. After "later", show refuses on the same day and on an adjacent day
 * but asks again when DAY is two days off, storing today; after cancel it never asks again and
 * starts no activity.
 */
package com.zensania.funstories.model.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.zensania.funstories.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

public class VoteMarketMgrTest extends AppTest {
    static final String DAY = "setting_votemarket_day";
    Activity activity;
    /**
     * Example: on the 1st, nextDay is 2 and twoDaysOff is 3; on the 15th they are 14 and 13.
     */
    int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    // A day next to today and one two days off, both in this month.
    int nextDay = today > 1 ? today - 1 : today + 1;
    int twoDaysOff = today > 2 ? today - 2 : today + 2;

    @Before
    public void screen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppMgr.setCurrentContext(activity);
    }

    void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void laterAsksAgainTwoDaysOnAndCancelNever() {
        // Fresh settings: the prompt has not been shown, so the first show succeeds.
        assertFalse(VoteMarketMgr.isFirstShowed(activity));
        assertTrue(VoteMarketMgr.show(activity));
        press(DialogInterface.BUTTON_NEUTRAL);
        // Right after "later", on the same day, show refuses.
        assertFalse(VoteMarketMgr.show(activity));
        AppMgr.setSettingInt(activity, DAY, nextDay);
        assertFalse(VoteMarketMgr.show(activity));
        AppMgr.setSettingInt(activity, DAY, twoDaysOff);
        assertTrue(VoteMarketMgr.show(activity));
        // Asking again stores today's day in DAY.
        assertEquals(today, AppMgr.getSettingInt(activity, DAY));

        press(DialogInterface.BUTTON_NEGATIVE);
        AppMgr.setSettingInt(activity, DAY, twoDaysOff);
        assertFalse(VoteMarketMgr.show(activity));
        // Cancel opens no store page or other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
