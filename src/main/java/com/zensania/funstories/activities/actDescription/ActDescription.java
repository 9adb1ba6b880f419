/*
 * Shows one story at a time in a swipeable pager and lets the reader favourite, copy or share it,
 * or step between stories with the volume keys. onCreate reads the row and category type id from
 * the launching intent, builds an ActDescriptionItem adapter over that category and opens the
 * pager at row.index. After that, each page change reported by the adapter replaces the row field,
 * and the subtitle, options menu and favourites button are redrawn from it. A favourite toggle
 * updates both the Row object and ScopeSvc.scope, and removing a story while in the Favourites
 * category closes the activity.
 */
package com.zensania.funstories.activities.actDescription;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zensania.common.base.activities.ActBase;
import com.zensania.common.base.widgets.floatingActionButton.ScrollAwareFABBehavior;
import com.zensania.funstories.R;
import com.zensania.funstories.model.data.Category;
import com.zensania.funstories.model.data.Scope;
import com.zensania.funstories.model.data.Row;
import com.zensania.funstories.model.logic.AppMgr;
import com.zensania.funstories.model.logic.InterstitialAdHelper;
import com.zensania.funstories.model.logic.VoteMarketMgr;
import com.zensania.funstories.services.ScopeSvc;

/**
 * Text storage item view activity.
 */
public class ActDescription extends ActBase {
    //<editor-fold desc="Constants">

    public static final String VALUE_ROW = "value_row";
    /**
     * Intent extra holding the category type id; onCreate falls back to 0 when the extra is
     * absent.
     */
    public static final String VALUE_CATEGORY_TYPEID = "value_category_typeid";

    //</editor-fold>

    //<editor-fold desc="UI">

    private ViewPager viewPager;
    private FloatingActionButton fabFavorites;
    private ActDescriptionItem viewPagerItem;
    /**
     * Null until onCreateOptionsMenu runs, so refreshMenuFavorites checks for null before touching
     * it.
     */
    private MenuItem menuFavoritesAr;

    //</editor-fold>
    //<editor-fold desc="Fields">

    private Row row;
    /**
     * Resolved once from the intent; its rowsCount supplies both the pager's page count and the
     * total shown in the subtitle.
     */
    private Category category;

    //</editor-fold>
    //<editor-fold desc="Override: ActBase">

    @Override
    protected int getMainLayoutResId() {
        return R.id.act_description;
    }
    @Override
    protected int getToolbarResId() {
        return R.id.toolbar;
    }
    @Override
    protected int getAdViewResId() {
        return R.id.ad_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_description);

        this.fabFavorites = findViewById(R.id.fab_favorites);
        this.fabFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFavorites();
            }
        });

        // Get view data
        final Intent intent = getIntent();
        this.row = intent.getParcelableExtra(VALUE_ROW);
        // The category must be known before setTitle, refreshSubtitle and the adapter below, which
        // all read it.
        this.category = ScopeSvc.scope.getCategory(intent.getIntExtra(VALUE_CATEGORY_TYPEID, 0));

        setTitle(this.category.name);   // Set activity caption
        refreshSubtitle();  // Set activity subtitle

        this.viewPagerItem = new ActDescriptionItem(getSupportFragmentManager(), this.category);
        this.viewPagerItem.setOnPrimaryItemChangedListener(new ActDescriptionItem.OnPrimaryItemChangedListener() {
            @Override
            public void OnPrimaryItemChanged(ActDescriptionItem.RowHolder item) {
                // Set current row object
                ActDescription.this.row = item.getRow();

                // Refresh UI
                refreshSubtitle();
                // The menu may be rebuilt later, so refreshMenuFavorites is also called directly
                // to update the item that already exists.
                invalidateOptionsMenu();
                refreshFabFavorites();
                refreshMenuFavorites();

                // Show ad
                InterstitialAdHelper.show(null);
            }
        });

        this.viewPager = findViewById(R.id.view_pager);
        this.viewPager.setAdapter(this.viewPagerItem);
        // The adapter must be attached before this call; row.index is the story's position in the
        // category, so the pager opens on the story that was tapped.
        this.viewPager.setCurrentItem(this.row.index);

        // Page changes redraw the button through the listener; this covers the first draw.
        refreshFabFavorites();
    }
    @Override
    protected void onCreateBase() {
        super.onCreateBase();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mu_description, menu);
        this.menuFavoritesAr = menu.findItem(R.id.menu_favorites_ar);
        refreshMenuFavorites();
        return true;
    }
    @Override
    public void onBackPressed() {
        // Short-circuit order matters: VoteMarketMgr.show is only called when isFirstShowed is
        // true, and back navigation is skipped only if both return true.
        if(!(VoteMarketMgr.isFirstShowed(this) && VoteMarketMgr.show(this)))
            super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.menu_copy_to_clipboard:
                // Copy takes only the description, while share below sends the full text.
                AppMgr.copyToClipboard(this.row.description);
                break;
            case R.id.menu_share:
                AppMgr.shareText(this.row.getFullText());
                break;
            case R.id.menu_favorites_ar:
                onClickFavorites();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Slide this.viewPager by volume buttons if it enabled in application settings.
        final boolean volumeButtonsInvert = AppMgr.getPreferenceBool("pref_volume_buttons_invert");

        // Both volume keys return true for every action so the system volume does not change, but
        // only ACTION_DOWN moves the pager. From page 4, volume down goes to 5, or to 3 when
        // pref_volume_buttons_invert is set.
        if(AppMgr.getPreferenceBool("pref_volume_buttons"))
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                        this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() + (volumeButtonsInvert ? -1 : 1), true);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                        this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() + (volumeButtonsInvert ? 1 : -1), true);
                    return true;
            }

        return super.dispatchKeyEvent(event);
    }

    //</editor-fold>
    //<editor-fold desc="Private">

    private void onClickFavorites() {
        // Toggles the current story's favourite flag in the Row object and in the scope.
        if(this.row.isFavorite){
            this.row.setFavorite(false);
            ScopeSvc.scope.setFavorite(this.row.id, false);
            Snackbar.make(this.rootView, R.string.favorites_removed, Snackbar.LENGTH_SHORT).show();
            // In the Favourites category the removed story must leave the list, so the adapter is
            // notified, a new Favourites read session is started and the activity finishes.
            if(this.category.isFavorites()) {
                viewPagerItem.notifyDataSetChanged();
                ScopeSvc.scope.startReadSession(Category.TYPEID_FAVORITES, Scope.READER_APPLICATION);
                finish();
            }
        } else {
            this.row.setFavorite(true);
            ScopeSvc.scope.setFavorite(this.row.id, true);
            Snackbar.make(this.rootView, R.string.favorites_added, Snackbar.LENGTH_SHORT).show();
        }

        // Blink a FAB button
        fabFavorites.hide();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshFabFavorites();
            }
        }, 1800);

        // Unlike the button, the menu item changes immediately.
        refreshMenuFavorites();
    }
    private void refreshFabFavorites() {
        // When pref_description_fab_hide is set, the button and its scroll behaviour are turned
        // off and refreshMenuFavorites pins the menu item to the toolbar instead.
        final boolean isEnabled = !AppMgr.getPreferenceBool("pref_description_fab_hide");

        // Enable/disable FAB
        final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) this.fabFavorites.getLayoutParams();
        // Assumes the button's layout params carry a ScrollAwareFABBehavior; any other behaviour
        // would fail this cast.
        final ScrollAwareFABBehavior behavior = (ScrollAwareFABBehavior) layoutParams.getBehavior();
        behavior.setEnabled(isEnabled);

        // Show/hide FAB
        if(isEnabled) this.fabFavorites.show();
        else this.fabFavorites.hide();

        // Change FAB icon
        this.fabFavorites.setImageResource(this.row.isFavorite ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_favorite_outline_white_24dp);
    }
    private void refreshMenuFavorites() {
        if(this.menuFavoritesAr != null){
            // Title and icon both follow row.isFavorite, matching the button icon chosen in
            // refreshFabFavorites.
            this.menuFavoritesAr.setTitle(this.row.isFavorite ? R.string.menu_favorites_remove : R.string.menu_favorites_add);
            this.menuFavoritesAr.setIcon(this.row.isFavorite ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_favorite_outline_white_24dp);
            this.menuFavoritesAr.setShowAsAction(AppMgr.getPreferenceBool("pref_description_fab_hide") ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }
    private void refreshSubtitle() {
        // row.num is zero-based. With num 0 and rowsCount 25, the subtitle gets 1 and 25.
        // Random and Favourites count the story's place in their own list, row.index.
        toolbar.setSubtitle(String.format(
                AppMgr.getString(this, R.string.act_description_subtitle),
                (this.category.isNormal() ? this.row.num : this.row.index) + 1,
                this.category.rowsCount
        ));
    }

    //</editor-fold>
}
