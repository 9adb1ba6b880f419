/*
 * Lists the stories of one category in a RecyclerView and adds a navigation drawer for Random,
 * Favourites, categories, settings, premium purchase, feedback and about. onCreate resolves the
 * category from the VALUE_CATEGORY extra and attaches an ActPreviewItem adapter. onResume
 * refreshes the list each time the activity comes back and closes an empty Favourites list. Most
 * drawer entries show an interstitial ad first and open their target in the onPostShow callback.
 * Settings is opened with request code 1, and a premium-buy result from it starts the purchase
 * flow.
 */
package com.zensania.funstories.activities.actPreview;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.zensania.common.base.activities.ActBase;
import com.zensania.common.base.widgets.recyclerView.layout.LinearLayoutMgr;
import com.zensania.funstories.R;
import com.zensania.funstories.activities.ActAbout;
import com.zensania.funstories.activities.ActPreferences;
import com.zensania.funstories.activities.actCategories.ActCategories;
import com.zensania.funstories.model.data.Category;
import com.zensania.funstories.model.data.Scope;
import com.zensania.funstories.model.logic.AppMgr;
import com.zensania.funstories.model.logic.InterstitialAdHelper;
import com.zensania.funstories.model.logic.VoteMarketMgr;
import com.zensania.funstories.services.ScopeSvc;

/**
 * Text items view activity.
 */
public class ActPreview extends ActBase {
    //<editor-fold desc="Constants">

    public static final String VALUE_CATEGORY = "value_category";

    //</editor-fold>
    //<editor-fold desc="UI">

    private RecyclerView recyclerView;
    private ActPreviewItem recyclerViewItem;

    //</editor-fold>
    //<editor-fold desc="Fields">

    private Category category;

    //</editor-fold>
    //<editor-fold desc="Override: Activity">

    @Override
    protected int getMainLayoutResId() {
        return R.id.act_preview;
    }
    @Override
    protected int getToolbarResId() {
        return R.id.toolbar;
    }
    @Override
    protected int getDrawerLayoutResId() {
        return R.id.act_preview;
    }
    @Override
    protected int getAdViewResId() {
        return R.id.ad_view;
    }
    @Override
    protected int getNavViewResId() {
        return R.id.nav_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_preview);

        // Get view data
        final Intent intent = getIntent();
        // The category type id comes from the intent and defaults to 0 when the extra is missing.
        this.category = ScopeSvc.scope.getCategory(intent.getIntExtra(VALUE_CATEGORY, 0));

        setTitle(this.category.name);  // Set activity caption

        // Initialize RecyclerView
        this.recyclerViewItem = new ActPreviewItem(this, rootView, this.category.typeId);
        this.recyclerView = findViewById(R.id.rv_preview);
        this.recyclerView.setLayoutManager(new LinearLayoutMgr(this));
        this.recyclerView.setAdapter(this.recyclerViewItem);
        // Every category except Favourites is declared fixed-size to the RecyclerView.
        this.recyclerView.setHasFixedSize(this.category.typeId != Category.TYPEID_FAVORITES);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The list is redrawn on every resume so changes made in other screens, such as favourite
        // toggles, are shown.
        this.recyclerViewItem.notifyDataSetChanged();

        // A Favourites list left with no items, for example after its last story was removed, is
        // closed instead of shown empty.
        if(this.category.isFavorites() && this.recyclerViewItem.getItemCount() == 0)
            finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the settings launch in onNavigationItemSelected.
        if(requestCode == 1)
            switch (resultCode) {
                case ActPreferences.RSC_PREMIUM_BUY:
                    iab.launchPurchase(this, getString(R.string.app_sku_premium));
                    break;
            }
    }

    @Override
    public void onIabRefresh() {
        super.onIabRefresh();
        // The premium drawer entry stays visible only while premium is not enabled.
        this.navigationView.getMenu().findItem(R.id.nav_premium).setVisible(!AppMgr.premiumEnabled());
    }
    @Override
    public void onBackPressed() {
        if(!(VoteMarketMgr.isFirstShowed(this) && VoteMarketMgr.show(this)))
            super.onBackPressed();
    }
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The base handler runs first and its result is ignored; ret alone decides whether the
        // drawer shows the item as selected.
        super.onNavigationItemSelected(item);
        boolean ret = true;

        switch (item.getItemId()) {
            case R.id.nav_random:
                // Choosing Random while already in Random does nothing and returns false, so the
                // item is not marked selected.
                if (!this.category.isRandom())
                    InterstitialAdHelper.show(new InterstitialAdHelper.OnShowListener() {
                        @Override
                        public void onPostShow() {
                            // The read session is started before the new list activity opens.
                            ScopeSvc.scope.startReadSession(Category.TYPEID_RANDOM, Scope.READER_APPLICATION);
                            startActivity(new Intent(AppMgr.getCurrentContext(), ActPreview.class).putExtra(VALUE_CATEGORY, Category.TYPEID_RANDOM));
                        }
                    });
                else ret = false;
                break;
            case R.id.nav_favorites:
                if(!this.category.isFavorites()){
                    // Favourites opens only when it has at least one row; otherwise an indefinite
                    // Snackbar appears whose OK action only dismisses it, and false is returned.
                    if(ScopeSvc.scope.getCategory(Category.TYPEID_FAVORITES).rowsCount > 0)
                        InterstitialAdHelper.show(new InterstitialAdHelper.OnShowListener() {
                            @Override
                            public void onPostShow() {
                                ScopeSvc.scope.startReadSession(Category.TYPEID_FAVORITES, Scope.READER_APPLICATION);
                                startActivity(new Intent(AppMgr.getCurrentContext(), ActPreview.class).putExtra(VALUE_CATEGORY, Category.TYPEID_FAVORITES));
                            }
                        });
                    else {
                        ret = false;
                        Snackbar.make(findViewById(R.id.act_preview), R.string.favorites_empty, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {}
                                })
                                .show();
                    }
                }
                else ret = false;
                break;
            case R.id.nav_categories:
                InterstitialAdHelper.show(new InterstitialAdHelper.OnShowListener() {
                    @Override
                    public void onPostShow() {
                        // REORDER_TO_FRONT brings an existing categories activity forward instead
                        // of stacking a new one.
                        startActivity(new Intent(AppMgr.getCurrentContext(), ActCategories.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    }
                });
                break;
            case R.id.nav_settings:
                InterstitialAdHelper.show(new InterstitialAdHelper.OnShowListener() {
                    @Override
                    public void onPostShow() {
                        startActivityForResult(new Intent(AppMgr.getCurrentContext(), ActPreferences.class), 1);
                    }
                });
                break;
            case R.id.nav_premium:
                // The purchase starts directly, with no interstitial ad.
                iab.launchPurchase(this, getString(R.string.app_sku_premium));
                break;
            case R.id.nav_feedback:
                AppMgr.showMarketPage();
                break;
            case R.id.nav_about:
                InterstitialAdHelper.show(new InterstitialAdHelper.OnShowListener() {
                    @Override
                    public void onPostShow() {
                        startActivity(new Intent(AppMgr.getCurrentContext(), ActAbout.class));
                    }
                });
                break;
        }

        return ret;
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Moves this.recyclerView by volume buttons if it enabled by prefences options.
        final LinearLayoutMgr layoutManager = (LinearLayoutMgr) this.recyclerView.getLayoutManager();
        // Both keys return true for every action so the system volume does not change, but only
        // ACTION_DOWN scrolls. The target is clamped to zero or more: with first visible item 3,
        // volume up goes to 2, and with first visible 0 it goes to max(0, -1) = 0.
        // pref_volume_buttons_invert swaps the two directions.
        final boolean volumeButtonsInvert = AppMgr.getPreferenceBool("pref_volume_buttons_invert");

        if(AppMgr.getPreferenceBool("pref_volume_buttons"))
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (event.getAction() == KeyEvent.ACTION_DOWN){
                        this.recyclerView.smoothScrollToPosition(
                                Math.max(0, Math.min(
                                        volumeButtonsInvert ? layoutManager.findLastVisibleItemPosition() + 1 : layoutManager.findFirstVisibleItemPosition() - 1,
                                        this.recyclerViewItem.getItemCount()))
                        );
                    }
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (event.getAction() == KeyEvent.ACTION_DOWN){
                        this.recyclerView.smoothScrollToPosition(
                                Math.max(0, Math.min(
                                        volumeButtonsInvert ? layoutManager.findFirstVisibleItemPosition() - 1 : layoutManager.findLastVisibleItemPosition() + 1,
                                        this.recyclerViewItem.getItemCount()))
                        );
                    }
                    return true;
            }

        return super.dispatchKeyEvent(event);
    }

    //</editor-fold>
}
