/*
 * Renders the preview feed adapter position by position into one comma-separated string and
 * compares it with a string built from the category's read-session rows, where "ad," marks an ad
 * slot. feed asks the adapter for each position's view type, skips ad slots and otherwise creates
 * and binds a holder, then reads its index and name labels; expected walks the session rows in
 * order and puts "ad," at the listed positions. Each test must set the current context, load the
 * scope and start the read session before building the adapter, and must assign parent before
 * calling feed.
 */
package com.zensania.funstories.activities.actPreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zensania.funstories.AppTest;
import com.zensania.funstories.R;
import com.zensania.funstories.model.data.Category;
import com.zensania.funstories.model.data.Row;
import com.zensania.funstories.model.logic.AppMgr;
import com.zensania.funstories.services.ScopeSvc;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class ActPreviewItemTest extends AppTest {
    /**
     * Parent for every holder that feed creates; each test builds it with the app theme so the
     * item layouts can inflate.
     */
    FrameLayout parent;

    /** What each position of the feed shows: "ad", or the row's number and category. */
    String feed(ActPreviewItem adapter) {
        StringBuilder ret = new StringBuilder();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            int type = adapter.getItemViewType(p);
            if (type == ActPreviewItem.VIEW_TYPE_ADMOB) {
                ret.append("ad,");
                continue;
            }
            // A fresh holder per position, so a bound label never carries text over from an
            // earlier row.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, type);
            adapter.bindViewHolder(holder, p);
            ret.append(((TextView) holder.itemView.findViewById(R.id.lbl_index)).getText()).append(' ')
                    .append(((TextView) holder.itemView.findViewById(R.id.lbl_name)).getText()).append(',');
        }
        return ret.toString();
    }

    /** The category's session rows in order, with ads at the given positions. */
    static String expected(int type, int count, Integer... ads) {
        Category category = ScopeSvc.scope.getCategory(type);
        StringBuilder ret = new StringBuilder();
        // p counts feed positions and i counts rows, so i falls behind p by one for each ad
        // passed: expected(-1, 19, 13) gives rows 0 to 12 at positions 0 to 12, an ad at 13, then
        // rows 13 to 17 at positions 14 to 18, which is 18 rows.
        for (int p = 0, i = 0; p < count; p++) {
            if (Arrays.asList(ads).contains(p)) {
                ret.append("ad,");
                continue;
            }
            Row row = category.getRowByIndex(i++);
            // The index label is the zero-based num plus one with a '#', and the name is the row's
            // own category looked up by typeId, which in the random list (-1) differs from the
            // list's category.
            ret.append('#').append(row.num + 1).append(' ')
                    .append(ScopeSvc.scope.getCategory(row.typeId).name).append(',');
        }
        return ret.toString();
    }

    @Test
    public void adSlotsEveryNthPositionAndNoneWithPremium() throws Exception {
        AppMgr.setCurrentContext(app);
        loadScope();
        ScopeSvc.scope.startReadSession(-1, 1);
        parent = new FrameLayout(new ContextThemeWrapper(app, R.style.AppTheme));
        ActPreviewItem adapter = new ActPreviewItem(app, parent, -1);

        // The same adapter is reused, so its count follows the preference at each call: size "1"
        // gives the 18 rows plus one ad at 13, size "0" gives two ads at 7 and 15, and premium
        // gives the bare 18 rows.
        AppMgr.setPreference(app, "pref_feed_item_size", "1");
        assertEquals(19, adapter.getItemCount());
        assertEquals(expected(-1, 19, 13), feed(adapter));

        AppMgr.setPreference(app, "pref_feed_item_size", "0");
        assertEquals(20, adapter.getItemCount());
        assertEquals(expected(-1, 20, 7, 15), feed(adapter));

        AppMgr.activatePremium();
        assertEquals(18, adapter.getItemCount());
        assertEquals(expected(-1, 18), feed(adapter));
    }

    @Test
    public void fifteenFavouritesAtFullTextListEveryStory() throws Exception {
        AppMgr.setCurrentContext(app);
        loadScope();
        // Fifteen favourites at size "0" come out as 17 positions: the 15 rows plus ads at 7 and
        // 15, the same slots as the random list.
        ScopeSvc.scope.setFavorite(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15), true);
        ScopeSvc.scope.startReadSession(-2, 1);
        parent = new FrameLayout(new ContextThemeWrapper(app, R.style.AppTheme));
        AppMgr.setPreference(app, "pref_feed_item_size", "0");

        assertEquals(expected(-2, 17, 7, 15), feed(new ActPreviewItem(app, parent, -2)));
    }

    @Test
    public void everyFortiethStoryAsksForRating() throws Exception {
        // A real activity is the current context and the adapter's context, so the rating prompt
        // has a window to show in.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AppMgr.setCurrentContext(screen);
        loadScope();
        ScopeSvc.scope.startReadSession(1, 1);
        parent = new FrameLayout(new ContextThemeWrapper(app, R.style.AppTheme));
        ActPreviewItem adapter = new ActPreviewItem(screen, parent, 1);

        // Binding the session's own rows shows no dialog; once the row at index 2 has num 40,
        // binding it again opens one.
        feed(adapter);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ScopeSvc.scope.getCategory(1).getRowByIndex(2).num = 40;
        feed(adapter);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
