/*
 * Checks the interstitial gate: show always runs its callback exactly once, and its result says
 * whether an ad was shown. An ad is refused before showtimeAvailable, within a minute of the time
 * stored under LAST_SHOW, and with premium on; each show that does happen stores the current time
 * under LAST_SHOW.
 */
package com.zensania.funstories.model.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zensania.funstories.AppTest;
import com.zensania.funstories.R;

import org.junit.Test;

import java.util.Calendar;

public class InterstitialAdHelperTest extends AppTest {
    static final String LAST_SHOW = "setting_interstitial_ad_lastshow_time";
    /**
     * Counts callback runs, so show can check that each call ran the callback once, whatever it
     * returned.
     */
    int after;

    boolean show() {
        int before = after;
        boolean shown = InterstitialAdHelper.show(() -> after++);
        assertEquals(before + 1, after);
        return shown;
    }

    @Test
    public void atMostOneShowAMinuteAndNoneInTheFirstMinuteOrWithPremium() {
        AppMgr.setCurrentContext(app);
        InterstitialAdHelper.Initialize(app, app.getString(R.string.app_ad_admob_id_interstitial));
        // Initialize sets the earliest show to the last run time plus 60000 ms.
        assertEquals(AppMgr.getTimeLastRun().getTime() + 60000,
                InterstitialAdHelper.showtimeAvailable.getTimeInMillis());
        // As if the app had started 30 seconds ago.
        InterstitialAdHelper.showtimeAvailable = Calendar.getInstance();
        InterstitialAdHelper.showtimeAvailable.add(Calendar.SECOND, 30);
        assertFalse(show());

        // The earliest time moves from 30 seconds ahead to 30 seconds ago, so the start gate
        // opens.
        InterstitialAdHelper.showtimeAvailable.add(Calendar.MINUTE, -1);
        assertTrue(show());
        long shownAt = AppMgr.getSettingLong(app, LAST_SHOW, -1);
        assertTrue(Math.abs(System.currentTimeMillis() - shownAt) < 5000);
        // A second show right away is refused and leaves the stored time unchanged.
        assertFalse(show());
        assertEquals(shownAt, AppMgr.getSettingLong(app, LAST_SHOW, -1));

        // A last show 61 s ago clears the one-minute gap.
        AppMgr.setSettingLong(app, LAST_SHOW, System.currentTimeMillis() - 61000);
        assertTrue(show());

        AppMgr.setSettingLong(app, LAST_SHOW, System.currentTimeMillis() - 61000);
        // With the gap cleared, premium alone refuses the ad.
        AppMgr.activatePremium();
        assertFalse(show());
    }
}
