/*
 * Drives the categories screen through launch. The tests cover the database copied on first start,
 * the listed rows, sorting that flips on a second tap and is kept across launches, opening a
 * category's stories, and the rating question asked on the first back press.
 */
package com.zensania.funstories.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.zensania.funstories.AppTest;
import com.zensania.funstories.R;
import com.zensania.funstories.activities.actPreview.ActPreview;
import com.zensania.funstories.model.logic.AppDb;
import com.zensania.funstories.services.ScopeSvc;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class CategoriesTest extends AppTest {
    @Test
    public void firstStartCopiesTheDatabaseAndListsCategories() throws Exception {
        // A first launch copies the database file out of the app and shows a progress dialog,
        // which is dismissed by the time launch returns.
        Activity activity = launch();

        assertTrue(new File(new AppDb().getSdPath(app)).exists());
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());
        assertEquals("Categories", activity.getTitle());
        // Each row is the category name plus how many of its stories are read out of its total,
        // and all four start at 0.
        assertEquals("Category - At school | Read 0 of 5\n"
                + "Category - Animals | Read 0 of 5\n"
                + "Category - At work | Read 0 of 4\n"
                + "Category - Family | Read 0 of 4\n", rows(activity, R.id.rv_categories));
    }

    @Test
    public void sortChoiceReversesOnSecondTapAndIsKept() throws Exception {
        Activity activity = launch();

        // The first tap on the name sort puts Animals first; a second tap on the same entry
        // reverses the order, putting Family first.
        shadowOf(activity).clickMenuItem(R.id.menu_sort_name);
        assertEquals("Animals", firstName(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_sort_name);
        assertEquals("Family", firstName(activity));
        // At school and Animals both have 5 stories, so either may lead the count sort; reversed,
        // At work or Family (4 each) leads.
        shadowOf(activity).clickMenuItem(R.id.menu_sort_count_total);
        assertTrue(firstName(activity), firstName(activity).matches("At school|Animals"));
        shadowOf(activity).clickMenuItem(R.id.menu_sort_count_total);
        assertTrue(firstName(activity).matches("At work|Family"));
        // The last choice, the name sort ascending, is stored, so the fresh launch below opens
        // with Animals first.
        shadowOf(activity).clickMenuItem(R.id.menu_sort_name);

        Activity again = launch();
        assertEquals("Animals", firstName(again));
    }

    private static String firstName(Activity activity) throws Exception {
        settle();
        // Cuts the first row at " | " and strips the prefix: "Category - Animals | Read 0 of 5"
        // gives "Animals".
        return rows(activity, R.id.rv_categories).split("\n")[0].split(" \\| ")[0].substring("Category - ".length());
    }

    @Test
    public void tapOnCategoryListsItsStories() throws Exception {
        Activity categories = launch();

        // Position 1 is Animals in the default order.
        row(categories, R.id.rv_categories, 1).performClick();
        ActPreview preview = next(ActPreview.class);
        settle();

        assertEquals("Animals", preview.getTitle());
        View first = row(preview, R.id.rv_preview, 0);
        assertEquals("#1", ((TextView) first.findViewById(R.id.lbl_index)).getText().toString());
        assertEquals("Animals", ((TextView) first.findViewById(R.id.lbl_name)).getText().toString());
        // the default feed item size shows three lines: 150 characters at most
        String full = ScopeSvc.scope.getRow(2, 0).getFullText();
        assertTrue(full.length() > 150);
        assertEquals(full.substring(0, 150),
                ((TextView) first.findViewById(R.id.lbl_description)).getText().toString());
    }

    @Test
    public void backFromCategoriesAsksForRatingOnce() throws Exception {
        Activity activity = launch();

        // The first back shows the rating dialog and keeps the screen; the positive button opens
        // the app's store page.
        activity.onBackPressed();
        AlertDialog vote = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(vote.isShowing());
        assertFalse(activity.isFinishing());
        vote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("market://details?id=com.zensania.funstories",
                shadowOf(app).getNextStartedActivity().getDataString());

        // The question is asked only once, so the second back finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
