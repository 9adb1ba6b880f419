package com.zensania.funstories.activities.actDescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zensania.common.utils.ViewUtil;
import com.zensania.funstories.AppTest;
import com.zensania.funstories.R;
import com.zensania.funstories.activities.ActPreferences;
import com.zensania.funstories.activities.actPreview.ActPreview;
import com.zensania.funstories.model.logic.AppMgr;
import com.zensania.funstories.services.ScopeSvc;

import org.junit.Test;

public class ActDescriptionTest extends AppTest {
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

    private static String subtitle(Activity activity) throws Exception {
        settle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle().toString();
    }

    @Test
    public void pagerOpensOnTheStoryAndPagesWithFavouriteCopyAndVolumeKeys() throws Exception {
        ActDescription description = openStory(1, 1);
        ViewPager pager = description.findViewById(R.id.view_pager);

        assertEquals("Animals", description.getTitle());
        assertEquals("2 of 5", subtitle(description));
        pager.setCurrentItem(2);
        assertEquals("3 of 5", subtitle(description));

        description.findViewById(R.id.fab_favorites).performClick();
        assertEquals("Added to favourites", snackbar(description));
        assertTrue(ScopeSvc.scope.getRow(8).isFavorite);
        shadowOf(description).clickMenuItem(R.id.menu_favorites_ar);
        assertFalse(ScopeSvc.scope.getRow(8).isFavorite);

        shadowOf(description).clickMenuItem(R.id.menu_copy_to_clipboard);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ScopeSvc.scope.getRow(8).description, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        description.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(2, pager.getCurrentItem());
        AppMgr.setPreferenceBool("pref_volume_buttons", true);
        description.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(3, pager.getCurrentItem());
        AppMgr.setPreferenceBool("pref_volume_buttons_invert", true);
        description.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3 of 5", subtitle(description));
    }

    @Test
    public void chosenThemeAndTextSizeTakeEffect() throws Exception {
        AppMgr.setPreference(app, "pref_theme", "AppTheme.Dark");
        AppMgr.setPreference(app, "pref_text_size", "2");
        ActDescription description = openStory(0, 0);

        TypedValue light = new TypedValue();
        description.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
        TextView text = description.findViewById(R.id.section_label);
        Spanned story = (Spanned) text.getText();
        AbsoluteSizeSpan[] sizes = story.getSpans(story.getSpanStart(story), story.length(), AbsoluteSizeSpan.class);
        assertEquals(ViewUtil.spToPx(24), sizes[1].getSize());
        assertEquals(ViewUtil.spToPx(22), sizes[2].getSize());
    }

    @Test
    public void favouritesButtonHidesOnScrollDownUnlessThePreferenceHidesIt() throws Exception {
        ActDescription description = openStory(0, 0);
        CoordinatorLayout coordinator = description.findViewById(R.id.act_description);
        FloatingActionButton fab = description.findViewById(R.id.fab_favorites);
        View text = description.findViewById(R.id.section_label);
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).getBehavior();

        behavior.onNestedScroll(coordinator, fab, text, 0, 10, 0, 0, ViewCompat.TYPE_TOUCH);
        settle(() -> fab.getVisibility() != View.VISIBLE);
        behavior.onNestedScroll(coordinator, fab, text, 0, -10, 0, 0, ViewCompat.TYPE_TOUCH);
        settle(() -> fab.getVisibility() == View.VISIBLE);

        AppMgr.setPreferenceBool("pref_description_fab_hide", true);
        ((ViewPager) description.findViewById(R.id.view_pager)).setCurrentItem(1);
        settle(() -> fab.getVisibility() != View.VISIBLE);
        behavior.onNestedScroll(coordinator, fab, text, 0, -10, 0, 0, ViewCompat.TYPE_TOUCH);
        settle();
        assertTrue(fab.getVisibility() != View.VISIBLE);
    }
}
