/*
 * Tests ActDescription, the paged story screen opened from a preview row. The tests cover the
 * subtitle that tracks the page, the favourite and copy actions, paging with the volume keys, the
 * chosen theme and text size, the favourites button hiding on scroll, and page counts taken within
 * the favourites list.
 */
package com.zensania.funstories.activities.actDescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zensania.funstories.AppTest;
import com.zensania.funstories.R;
import com.zensania.funstories.activities.actPreview.ActPreview;
import com.zensania.funstories.model.logic.AppMgr;
import com.zensania.funstories.services.ScopeSvc;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class ActDescriptionTest extends AppTest {
    /**
     * The first number is a position in the categories list and the second a position in that
     * category's preview list.
     */
    private ActDescription openStory(int category, int story) throws Exception {
        Activity categories = launch();
        row(categories, R.id.rv_categories, category).performClick();
        ActPreview preview = next(ActPreview.class);
        settle();
        row(preview, R.id.rv_preview, story).performClick();
        ActDescription description = next(ActDescription.class);
        settle();
        return description;
    }

    /**
     * The subtitle reads "n of m": the page, counted from 1, out of the list's length.
     */
    private static String subtitle(Activity activity) throws Exception {
        settle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle().toString();
    }

    @Test
    public void pagerOpensOnTheStoryAndPagesWithFavouriteCopyAndVolumeKeys() throws Exception {
        // Animals' second story opens on page 1, shown as "2 of 5". Page 2 then holds story id 8,
        // whose favourite and copy actions are checked below.
        ActDescription description = openStory(1, 1);
        ViewPager pager = description.findViewById(R.id.view_pager);

        assertEquals("Animals", description.getTitle());
        assertEquals("2 of 5", subtitle(description));
        pager.setCurrentItem(2);
        assertEquals("3 of 5", subtitle(description));

        description.findViewById(R.id.fab_favorites).performClick();
        assertEquals("Added to favourites", snackbar(description));
        assertTrue(ScopeSvc.scope.getRow(8).isFavorite);
        // The menu entry toggles the favourite that the button set, so it is cleared again.
        shadowOf(description).clickMenuItem(R.id.menu_favorites_ar);
        assertFalse(ScopeSvc.scope.getRow(8).isFavorite);

        shadowOf(description).clickMenuItem(R.id.menu_copy_to_clipboard);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ScopeSvc.scope.getRow(8).description, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The volume keys page only when pref_volume_buttons is on, so this first press leaves
        // page 2.
        description.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(2, pager.getCurrentItem());
        AppMgr.setPreferenceBool("pref_volume_buttons", true);
        // With the option on, volume down moves forward, to page 3; with the invert option also
        // on, it moves back to page 2.
        description.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(3, pager.getCurrentItem());
        AppMgr.setPreferenceBool("pref_volume_buttons_invert", true);
        description.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3 of 5", subtitle(description));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void chosenThemeAndTextSizeTakeEffect() throws Exception {
        // Both are set before the screen is created, so applyTheme picks the dark theme in
        // onCreate; isLightTheme of 0 confirms a dark theme.
        AppMgr.setPreference(app, "pref_theme", "AppTheme.Dark");
        // Text size "2" gives the spans at indexes 1 and 2 their sizes of 24sp and 22sp.
        AppMgr.setPreference(app, "pref_text_size", "2");
        ActDescription description = openStory(0, 0);

        TypedValue light = new TypedValue();
        description.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
        TextView text = description.findViewById(R.id.section_label);
        Spanned story = (Spanned) text.getText();
        AbsoluteSizeSpan[] sizes = story.getSpans(story.getSpanStart(story), story.length(), AbsoluteSizeSpan.class);
        // 24sp and 22sp at xhdpi, two pixels a dp
        assertEquals(48, sizes[1].getSize());
        assertEquals(44, sizes[2].getSize());
    }

    /** The story's text scrolled by dy, as its scroll view reports it to the screen. */
    private static void scroll(NestedScrollView content, int dy) throws Exception {
        // Runs a full touch nested scroll, from start to stop, so that the coordinator hands the
        // scroll to the button's behavior; a positive dy is consumed as a scroll down.
        content.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        content.dispatchNestedScroll(0, dy, 0, 0, null, ViewCompat.TYPE_TOUCH);
        content.stopNestedScroll(ViewCompat.TYPE_TOUCH);
        settle();
    }

    @Test
    public void favouritesButtonHidesOnScrollDownUnlessThePreferenceHidesIt() throws Exception {
        ActDescription description = openStory(0, 0);
        FloatingActionButton fab = description.findViewById(R.id.fab_favorites);
        NestedScrollView content = (NestedScrollView) description.findViewById(R.id.section_label).getParent();

        scroll(content, 10);
        // The button hides through an animation and only then becomes INVISIBLE, so the test waits
        // for that instead of checking at once.
        settle(() -> fab.getVisibility() != View.VISIBLE);
        scroll(content, -10);
        settle(() -> fab.getVisibility() == View.VISIBLE);

        // With the preference on, changing page hides the button, and a scroll up no longer brings
        // it back.
        AppMgr.setPreferenceBool("pref_description_fab_hide", true);
        ((ViewPager) description.findViewById(R.id.view_pager)).setCurrentItem(1);
        settle(() -> fab.getVisibility() != View.VISIBLE);
        scroll(content, -10);
        assertTrue(fab.getVisibility() != View.VISIBLE);
    }

    @Test
    public void pagingFavouritesCountsTheirPlaceInTheList() throws Exception {
        Activity categories = launch();
        // Stories 7 and 12 become the only two favourites.
        ScopeSvc.scope.setFavorite(7, true);
        ScopeSvc.scope.setFavorite(12, true);
        navigate(categories, R.id.nav_favorites);
        ActPreview favourites = next(ActPreview.class);
        settle();
        row(favourites, R.id.rv_preview, 0).performClick();
        ActDescription description = next(ActDescription.class);

        // The position and total count within the favourites list, not within each story's own
        // category.
        assertEquals("1 of 2", subtitle(description));
        ((ViewPager) description.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertEquals("2 of 2", subtitle(description));
    }
}
