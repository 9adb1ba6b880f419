/*
 * Shows the story categories as a sorted list inside a drawer activity, and sends drawer and menu
 * choices to reading sessions, preferences, purchase and about screens. onCreate sets up shared
 * helpers and restores the saved sort order. If ScopeSvc is not initialized yet, it shows a
 * progress dialog, registers a receiver for ScopeSvc.ACTION_GET_SCOPE and starts the service, so
 * onCreateImpl builds the list only once the data exists. applySort sorts the categories from
 * ScopeSvc.scope, installs a fresh adapter and saves the sort ordinal, and the options menu
 * switches between ascending and descending orders before calling it. Reading, settings and about
 * screens open only after InterstitialAdHelper.show calls back onPostShow.
 */
package com.zensania.funstories.activities.actCategories;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zensania.common.base.activities.ActBase;
import com.zensania.common.base.widgets.recyclerView.layout.LinearLayoutMgr;
import com.zensania.common.base.widgets.recyclerView.layout.decoration.RvDivider;
import com.zensania.funstories.R;
import com.zensania.funstories.activities.ActAbout;
import com.zensania.funstories.activities.ActPreferences;
import com.zensania.funstories.activities.actPreview.ActPreview;
import com.zensania.funstories.model.data.Category;
import com.zensania.funstories.model.data.Scope;
import com.zensania.funstories.model.logic.AppMgr;
import com.zensania.funstories.model.logic.InterstitialAdHelper;
import com.zensania.funstories.model.logic.VoteMarketMgr;
import com.zensania.funstories.services.DailyNotificationRcvr;
import com.zensania.funstories.services.ScopeSvc;

import java.util.ArrayList;

public class ActCategories extends ActBase
{
    /**
     * Request code that onActivityResult matches to recognise a return from ActPreferences.
     */
    private static final int RQC_PREFERENCES = 1;
    /**
     * Key under which the sort type's ordinal is stored; onCreate maps it back by indexing
     * SortType.values(), so reordering the enum constants changes what a stored value means.
     */
    private static final String SETTING_SORT_TYPE = "setting_sorttype";
    private RecyclerView recyclerView;
    /**
     * Stays null until applySort runs, which is why onResume and onOptionsItemSelected check it
     * before use.
     */
    private ActCategoryItem recyclerViewItem;
    private Category.SortType sortType;
    private ProgressDialog progressDialog;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected int getMainLayoutResId()
    {
        return R.id.act_categories;
    }

    @Override
    protected int getToolbarResId()
    {
        return R.id.toolbar;
    }

    @Override
    protected int getDrawerLayoutResId()
    {
        return R.id.act_categories;
    }

    @Override
    protected int getAdViewResId()
    {
        return R.id.ad_view;
    }

    @Override
    protected int getNavViewResId()
    {
        return R.id.nav_view;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_categories);
		setTitle(R.string.act_categories_name);

		ActPreferences.initialize(getApplicationContext());
		ActAbout.initialize(getApplicationContext());
        DailyNotificationRcvr.schedule(getApplicationContext());
        InterstitialAdHelper.Initialize(getApplicationContext(),getString(R.string.app_ad_admob_id_interstitial));

        // Turns the stored ordinal back into a constant, e.g. a stored 2 selects the third
        // SortType constant.
        sortType = Category.SortType.values()[AppMgr.getSettingInt(SETTING_SORT_TYPE)];
        // Built before the branch below so that both onCreateImpl and onDestroy can dismiss it,
        // whichever path ran.
        progressDialog = new ProgressDialog(AppMgr.getCurrentContext());
        progressDialog.setTitle(R.string.loading_title);
        progressDialog.setMessage(AppMgr.getString(R.string.loading_message));
        progressDialog.setCanceledOnTouchOutside(false);

        // With the scope already loaded the list is built at once; otherwise building waits for
        // the service's broadcast.
        if(ScopeSvc.isInitialized()){
            onCreateImpl();
        }
        else{
            progressDialog.show();
            // Calls onCreateImpl on each ACTION_GET_SCOPE broadcast received while it is
            // registered; it stays registered until onDestroy.
            broadcastReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    onCreateImpl();
                }
            };
            // Registered before the service starts, so a broadcast sent quickly after the start is
            // not missed.
            registerReceiver(broadcastReceiver, new IntentFilter(ScopeSvc.ACTION_GET_SCOPE));
            startService(new Intent(this,ScopeSvc.class)
                    .putExtra(ScopeSvc.START_TYPE, ScopeSvc.START_TYPE_SCOPE));
        }
	}

    private void onCreateImpl()
    {
        // Hides the dialog shown while waiting for the service; on the direct path it was never
        // shown.
        progressDialog.dismiss();
        recyclerView = findViewById(R.id.rv_categories);
        recyclerView.setLayoutManager(new LinearLayoutMgr(AppMgr.getCurrentContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RvDivider(AppMgr.getCurrentContext()));
        // Must run after the RecyclerView is set up above, because applySort installs its adapter
        // there.
        applySort(sortType);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        progressDialog.dismiss();
        // A receiver exists only when onCreate had to wait for the service, hence the null check.
        if(broadcastReceiver != null) unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if(recyclerViewItem != null)
        {
            // Rebinds the rows from the same category objects when the screen returns, so changed
            // counts show without resorting.
            recyclerViewItem.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from preferences with RSC_PREMIUM_BUY starts the premium purchase; every
        // other result is ignored.
        switch(requestCode)
        {
            case RQC_PREFERENCES: {
                switch(resultCode) {
                    case ActPreferences.RSC_PREMIUM_BUY: {
                        iab.launchPurchase(this,getString(R.string.app_sku_premium));
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onIabRefresh()
    {
        super.onIabRefresh();
        // The premium entry is hidden once premium is enabled.
        navigationView.getMenu().findItem(R.id.nav_premium).setVisible(!AppMgr.premiumEnabled());
    }

    @Override
    public void onBackPressed()
    {
        // A true result from VoteMarketMgr.show consumes the back press; false falls through to
        // normal back handling.
        if(!VoteMarketMgr.show(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mu_categories, menu);
		return true;
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Both directions of a sort share one menu item, so the check mark shows the sort field
        // but not its direction.
        switch(sortType)
        {
            case DEFAULT:
            case DEFAULT_DESC: {
                menu.findItem(R.id.menu_sort_default).setChecked(true);
                break;
            }
            case NAME:
            case NAME_DESC: {
                menu.findItem(R.id.menu_sort_name).setChecked(true);
                break;
            }
            case COUNT_TOTAL:
            case COUNT_TOTAL_DESC: {
                menu.findItem(R.id.menu_sort_count_total).setChecked(true);
                break;
            }
            case COUNT_UNREAD:
            case COUNT_UNREAD_DESC: {
                menu.findItem(R.id.menu_sort_count_unread).setChecked(true);
                break;
            }
            case PERC_UNREAD:
            case PERC_UNREAD_DESC: {
                menu.findItem(R.id.menu_sort_perc_unread).setChecked(true);
                break;
            }
        }


        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        // result is what the method returns; ret records whether a sort item was chosen.
        boolean result = true;
        boolean ret = false;
        switch(item.getItemId())
        {
            case R.id.menu_sort_default: {
                // Default and name start ascending on the first tap, while the count and
                // percentage sorts start descending; e.g. from NAME, tapping total count gives
                // COUNT_TOTAL_DESC and tapping it again gives COUNT_TOTAL.
                sortType = (sortType == Category.SortType.DEFAULT ? Category.SortType.DEFAULT_DESC : Category.SortType.DEFAULT);
                ret = true;
                break;
            }
            case R.id.menu_sort_name: {
                sortType = (sortType == Category.SortType.NAME ? Category.SortType.NAME_DESC : Category.SortType.NAME);
                ret = true;
                break;
            }
            case R.id.menu_sort_count_total: {
                sortType = (sortType == Category.SortType.COUNT_TOTAL_DESC ? Category.SortType.COUNT_TOTAL : Category.SortType.COUNT_TOTAL_DESC);
                ret = true;
                break;
            }
            case R.id.menu_sort_count_unread: {
                sortType = (sortType == Category.SortType.COUNT_UNREAD_DESC ? Category.SortType.COUNT_UNREAD : Category.SortType.COUNT_UNREAD_DESC);
                ret = true;
                break;
            }
            case R.id.menu_sort_perc_unread: {
                sortType = (sortType == Category.SortType.PERC_UNREAD_DESC ? Category.SortType.PERC_UNREAD : Category.SortType.PERC_UNREAD_DESC);
                ret = true;
                break;
            }
        }
        // Before the list exists, a sort choice still updates sortType but goes to super; the new
        // order takes effect when onCreateImpl calls applySort.
        if(ret && recyclerViewItem != null)
        {
          item.setChecked(!item.isChecked());
          applySort(sortType);
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void applySort(Category.SortType sort)
    {
        // Category.sort reorders the list returned by getCategories, which then backs the new
        // adapter.
        ArrayList<Category> categories = ScopeSvc.scope.getCategories();
        Category.sort(categories,sort);
        // Builds a new adapter on every sort instead of notifying the old one.
        recyclerViewItem = new ActCategoryItem(this,categories,R.layout.act_categories_item);
        recyclerView.setAdapter(recyclerViewItem);
        // Saves the ordinal so the next onCreate restores this order.
        AppMgr.setSettingInt(SETTING_SORT_TYPE,sortType.ordinal());
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        super.onNavigationItemSelected(item);
        // The return value tells the navigation view whether to show the item as selected; the
        // categories item returns false because this screen is already the categories list.
        boolean ret = true;
        switch (item.getItemId())
        {
            case R.id.nav_categories: {
                ret = false;
                break;
            }
            case R.id.nav_random: {
                InterstitialAdHelper.show(new InterstitialAdHelper.OnShowListener() {
                    @Override
                    public void onPostShow() {
                        ScopeSvc.scope.startReadSession(Category.TYPEID_RANDOM,Scope.READER_APPLICATION);
                        startActivity(new Intent(AppMgr.getCurrentContext(),ActPreview.class)
                                .putExtra(ActPreview.VALUE_CATEGORY,Category.TYPEID_RANDOM));
                    }
                });
                break;
            }
            case R.id.nav_favorites: {
                // Favorites open only when that category has at least one row; otherwise a
                // snackbar stays up until its OK action dismisses it.
                if(ScopeSvc.scope.getCategory(Category.TYPEID_FAVORITES).rowsCount.intValue() > 0) {
                    InterstitialAdHelper.show(new InterstitialAdHelper.OnShowListener() {
                        @Override
                        public void onPostShow()
                        {
                            ScopeSvc.scope.startReadSession(Category.TYPEID_FAVORITES, Scope.READER_APPLICATION);
                            startActivity(new Intent(AppMgr.getCurrentContext(),ActPreview.class)
                                    .putExtra(ActPreview.VALUE_CATEGORY,Category.TYPEID_FAVORITES));
                        }
                    });
                }
                else {
                    ret = false;
                    Snackbar.make(rootView, R.string.favorites_empty, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {}
                    }).show();
                }
                break;
            }
            case R.id.nav_settings: {
                InterstitialAdHelper.show(new InterstitialAdHelper.OnShowListener() {
                    @Override
                    public void onPostShow() {
                        // Started for a result so onActivityResult can launch the premium purchase
                        // that preferences asks for.
                        startActivityForResult(new Intent(AppMgr.getCurrentContext(),ActPreferences.class),RQC_PREFERENCES);
                    }
                });
                break;
            }
            case R.id.nav_premium: {
                // The purchase starts directly, with no interstitial first.
                iab.launchPurchase(this, getString(R.string.app_sku_premium));
                break;
            }
            case R.id.nav_feedback: {
                AppMgr.showMarketPage();
                break;
            }
            case R.id.nav_about: {
                InterstitialAdHelper.show(new InterstitialAdHelper.OnShowListener() {
                    @Override
                    public void onPostShow() {
                        startActivity(new Intent(AppMgr.getCurrentContext(),ActAbout.class));
                    }
                });
                break;
            }
        }
        return ret;
    }
}
