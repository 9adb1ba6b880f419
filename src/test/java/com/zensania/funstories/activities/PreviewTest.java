/*
 * Tests the story lists in ActPreview, reached from a category row or from the drawer's Random and
 * Favourites entries. The tests cover the action panel's copy, share and favourite buttons, the
 * unread-first order of Random, Favourites opening only when there are favourites, and stories
 * counted as read once viewed until the reset in settings.
 */
package com.zensania.funstories.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zensania.funstories.AppTest;
import com.zensania.funstories.R;
import com.zensania.funstories.activities.actPreview.ActPreview;
import com.zensania.funstories.model.data.Category;
import com.zensania.funstories.services.ScopeSvc;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PreviewTest extends AppTest {
    /**
     * Taps the row, builds ActPreview from the intent it started and settles so the list is laid
     * out.
     */
    private ActPreview openCategory(Activity categories, int position) throws Exception {
        row(categories, R.id.rv_categories, position).performClick();
        ActPreview preview = next(ActPreview.class);
        settle();
        return preview;
    }

    @Test
    public void actionPanelCopiesSharesAndTogglesFavourite() throws Exception {
        ActPreview preview = openCategory(launch(), 0);
        // Position 0 is category 1, and index 0 is its first story, the one the first preview row
        // shows.
        String story = ScopeSvc.scope.getCategory(1).getRowByIndex(0).description;

        row(preview, R.id.rv_preview, 0).findViewById(R.id.btn_clipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(story, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Share goes through a chooser, and the story's text is in the intent the chooser wraps.
        row(preview, R.id.rv_preview, 0).findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(story, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        row(preview, R.id.rv_preview, 0).findViewById(R.id.btn_favorites).performClick();
        assertEquals("Added to favourites", snackbar(preview));
        // The favourite lands in the scope's Favourites category right away.
        assertEquals(1, (int) ScopeSvc.scope.getCategory(Category.TYPEID_FAVORITES).rowsCount);

        // in Favourites, removing the last one closes the list
        navigate(preview, R.id.nav_favorites);
        ActPreview favourites = next(ActPreview.class);
        settle();
        assertEquals("Favourites", favourites.getTitle());
        row(favourites, R.id.rv_preview, 0).findViewById(R.id.btn_favorites).performClick();
        assertEquals("Removed from favourites", snackbar(favourites));
        // Removing the last favourite finishes Favourites, since an empty list has nothing to
        // show.
        assertTrue(favourites.isFinishing());
        // Reads the stored file itself, so the removal was written to the database and not kept
        // only in memory.
        assertEquals(0, (int) stored("SELECT count(*) FROM data WHERE favorite = 1"));
    }

    @Test
    public void randomListsEveryStoryUnreadFirst() throws Exception {
        Activity categories = launch();
        // Marks all five stories of category 1 (ids 1 to 5) read before Random is built.
        ScopeSvc.scope.setReaded(Collections.singletonMap(1, Arrays.asList(1, 2, 3, 4, 5)), true);

        navigate(categories, R.id.nav_random);
        ActPreview random = next(ActPreview.class);
        settle();

        assertEquals("Random", random.getTitle());
        Set<Integer> ids = new HashSet<>();
        Category category = ScopeSvc.scope.getCategory(Category.TYPEID_RANDOM);
        // The 18 stories are 5 + 5 + 4 + 4. The 13 unread ones fill indexes 0 to 12, and the five
        // read ones from category 1 fill 13 to 17. A set of 18 distinct ids shows there are no
        // repeats.
        for (int i = 0; i < 18; i++) {
            ids.add(category.getRowByIndex(i).id);
            assertEquals(i >= 13, category.getRowByIndex(i).typeId == 1);
        }
        assertEquals(18, ids.size());
    }

    @Test
    public void favouritesOpenOnlyWithFavourites() throws Exception {
        Activity categories = launch();

        // With no favourites, the drawer entry only shows a snackbar and starts no screen.
        navigate(categories, R.id.nav_favorites);
        assertEquals("You have no favourites yet", snackbar(categories));
        assertTrue(shadowOf(app).getNextStartedActivity() == null);

        // Story 7 is the second story of Animals, so its row reads "#2 | Animals | …".
        ScopeSvc.scope.setFavorite(7, true);
        navigate(categories, R.id.nav_favorites);
        ActPreview favourites = next(ActPreview.class);
        settle();
        assertEquals("Favourites", favourites.getTitle());
        // The regex drops the last " | …" part, the description, so "#2 | Animals | text" becomes
        // "#2 | Animals".
        assertEquals("#2 | Animals", rows(favourites, R.id.rv_preview).split(" \\| [^|]*$")[0]);
    }

    @Test
    public void viewedStoriesCountAsReadUntilReset() throws Exception {
        Activity categories = launch();

        ActPreview preview = openCategory(categories, 2);
        // Only the rows laid out on screen count as viewed; they are marked read in the
        // background, so settle waits until category 3's count matches.
        int shown = ((RecyclerView) preview.findViewById(R.id.rv_preview)).getChildCount();
        settle(() -> ScopeSvc.scope.getCategory(3).readedRowsCount == shown);
        // Pausing and resuming the categories screen makes it reload its counts.
        launched.pause().resume();
        assertTrue(rows(categories, R.id.rv_categories).contains("Category - At work | Read " + shown + " of 4"));
        // Both the category's counter and the per-story readed flags are stored.
        assertEquals(shown, stored("SELECT count_readed FROM data_type WHERE id = ?", "3"));
        assertEquals(shown, stored("SELECT count(*) FROM data WHERE readed = 1"));

        navigate(categories, R.id.nav_settings);
        ActPreferences settings = next(ActPreferences.class);
        // The reset zeroes the counter and the flags alike.
        click(settings, "pref_readed_reset");
        settle(() -> ScopeSvc.scope.getCategory(3).readedRowsCount == 0);
        assertEquals(0, stored("SELECT count_readed FROM data_type WHERE id = ?", "3"));
        assertEquals(0, stored("SELECT count(*) FROM data WHERE readed = 1"));
    }
}
