/*
 * Drives whole screens through AppTest's launch, row, next, navigate and settle helpers to check
 * how premium and ads interact. A premium purchase added through IabHelper's test hook turns
 * premium on when the premium entry is chosen, and then hides that entry and the banner on the
 * preview and on the categories screen beneath it. A beer purchase owned at start is consumed with
 * a thanks message and does not turn premium on. Banners show while premium is off, and an
 * interstitial is recorded before the random list opens.
 */
package com.zensania.funstories.model.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.zensania.common.utils.billing.IabHelper;
import com.zensania.common.utils.billing.Purchase;
import com.zensania.funstories.AppTest;
import com.zensania.funstories.R;
import com.zensania.funstories.activities.actPreview.ActPreview;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

public class PremiumAndAdsTest extends AppTest {
    private static boolean premiumEntryShown(Activity activity) {
        // The premium entry's visibility in the navigation drawer is the sign of whether premium
        // is still for sale.
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_premium).isVisible();
    }

    @Test
    public void premiumStaysOffUnpaidAndABoughtOneHidesEntryAndAdsOnEveryScreen() throws Exception {
        Activity categories = launch();
        row(categories, R.id.rv_categories, 0).performClick();
        ActPreview preview = next(ActPreview.class);
        // The categories screen's controller is paused and stopped, as it is while the preview
        // covers it.
        launched.pause().stop();

        // With no purchase, choosing the premium entry leaves premium off and the entry in the
        // menu.
        navigate(preview, R.id.nav_premium);
        assertFalse(AppMgr.premiumEnabled());
        assertTrue(premiumEntryShown(preview));

        // Once the premium SKU is owned, choosing the entry again turns premium on, shows the
        // thanks dialog, and hides the entry and the banner at once.
        IabHelper.addPurchaseForTest(new Purchase(app.getString(R.string.app_sku_premium), ""));
        navigate(preview, R.id.nav_premium);
        assertTrue(AppMgr.premiumEnabled());
        assertEquals("Thank you! Premium is now active.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(premiumEntryShown(preview));
        assertEquals(View.GONE, preview.findViewById(R.id.ad_view).getVisibility());

        // Back to the categories below
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
        // The categories screen picks up premium only when it is restarted and resumed after the
        // preview finishes.
        launched.restart().resume();
        assertFalse(premiumEntryShown(categories));
        assertEquals(View.GONE, categories.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void beerOwnedAtStartIsConsumed() throws Exception {
        IabHelper.addPurchaseForTest(new Purchase(app.getString(R.string.app_sku_beer), ""));
        launch();
        // settle lets the purchase check that starts with the app finish before the dialog is
        // read.
        settle();

        assertEquals("Thank you for beer!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(AppMgr.premiumEnabled());
    }

    @Test
    public void bannersShowAndAnInterstitialComesBeforeNavigation() throws Exception {
        Activity categories = launch();
        assertEquals(View.VISIBLE, categories.findViewById(R.id.ad_view).getVisibility());
        // Moves the earliest interstitial time a minute into the past, so the start gate does not
        // block the ad.
        InterstitialAdHelper.showtimeAvailable = Calendar.getInstance();
        InterstitialAdHelper.showtimeAvailable.add(Calendar.MINUTE, -1);

        navigate(categories, R.id.nav_random);
        ActPreview random = next(ActPreview.class);
        // A stored last-show time means the interstitial was shown on the way to the random list.
        long shown = AppMgr.getSettingLong(app, "setting_interstitial_ad_lastshow_time", -1);
        assertTrue(shown > 0);
        assertEquals(View.VISIBLE, random.findViewById(R.id.ad_view).getVisibility());
    }
}
