/*
 * Base activity for the toolbar screens. In onCreate it applies the chosen theme, registers the
 * screen with AppMgr and opens billing through an Iab instance. The overridden setContentView then
 * binds the views, builds the optional drawer toggle, sets the banner and runs the subclass hook
 * onCreateBase. Each resume re-registers the screen and refreshes the banner. Activity results
 * pass through Iab first, and Iab is released when the screen is destroyed.
 */
package com.zensania.common.base.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zensania.funstories.R;
import com.zensania.funstories.model.logic.AppMgr;
import com.zensania.funstories.model.logic.Iab;

/**
 * Base of the toolbar screens. Subclasses call setContentView after super.onCreate; it then binds
 * the toolbar, the drawer, the navigation view and the banner ad named by the resource ids below
 * and calls onCreateBase. A screen without a drawer keeps the ids of the drawer and the
 * navigation view at 0.
 */
public abstract class ActBase extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Iab.OnIabRefreshListener
{
    /**
     * The view found by getMainLayoutResId; like the other bound views it stays null until
     * setContentView runs.
     */
    protected View rootView;
    protected Toolbar toolbar;
    protected NavigationView navigationView;
    protected Iab iab;
    /**
     * Null whenever getDrawerLayoutResId returns 0; onBackPressed and onOptionsItemSelected test
     * this to tell a drawer screen from one with an Up arrow.
     */
    private DrawerLayout drawerLayout;
    /**
     * refreshBanner uses this without a null check, so getAdViewResId must name a view present in
     * every layout a subclass sets.
     */
    private AdView adView;

    protected abstract int getMainLayoutResId();
    protected abstract int getToolbarResId();
    protected abstract int getAdViewResId();

    protected int getDrawerLayoutResId()
    {
        // 0 means the screen has no drawer; a subclass that returns a real id gets a drawer toggle
        // wired to the toolbar.
        return 0;
    }

    protected int getNavViewResId()
    {
        return 0;
    }

    /**
     * Sets the style named by pref_theme plus the suffix; an unset or unknown name keeps the
     * manifest's theme.
     */
    static void applyTheme(Activity activity, String suffix)
    {
        // The name is the theme preference plus the suffix, so a stored "AppTheme.Dark" with
        // ".NoActionBar" looks up the style AppTheme.Dark.NoActionBar; getIdentifier returns 0
        // when no such style exists.
        int theme = activity.getResources().getIdentifier(
                AppMgr.getPreference(activity, "pref_theme") + suffix, "style", activity.getPackageName());
        if (theme != 0) activity.setTheme(theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme must be set before super.onCreate, because the window and its decor are built
        // from the theme in force at that point.
        applyTheme(this, ".NoActionBar");
        super.onCreate(savedInstanceState);
        AppMgr.setCurrentContext(this);
        // Created here, before any layout is set, because onActivityResult and onDestroy both
        // dereference it.
        iab = new Iab(this);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        rootView = findViewById(getMainLayoutResId());
        toolbar = findViewById(getToolbarResId());
        setSupportActionBar(toolbar);
        if (getDrawerLayoutResId() != 0)
        {
            drawerLayout = findViewById(getDrawerLayoutResId());
            // The toggle puts the drawer button on the toolbar and opens or closes the drawer;
            // syncState makes the icon match whether the drawer is open right now.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();
        }
        if (getNavViewResId() != 0)
        {
            navigationView = findViewById(getNavViewResId());
            navigationView.setNavigationItemSelectedListener(this);
        }
        adView = findViewById(getAdViewResId());
        // Decides on the banner before onCreateBase, so a subclass's setup already sees the ad
        // shown or gone.
        refreshBanner();
        // Runs after every view above is bound, so subclasses can use toolbar and navigationView
        // here.
        onCreateBase();
    }

    protected void onCreateBase() {}

    @Override
    protected void onResume()
    {
        super.onResume();
        // Repeated on each resume so AppMgr points at whichever screen is in front after the user
        // returns from another one.
        AppMgr.setCurrentContext(this);
        // A change in AppMgr.admobEnabled made while this screen was hidden takes effect when it
        // comes back.
        onIabRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Iab takes the result first; only a result it does not claim reaches super.
        if (!iab.handleResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        iab.release();
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Closes the drawer after any entry; returning true shows the entry as selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer; only a closed or absent drawer lets back leave the
        // screen.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // With a drawer the toggle takes the toolbar's button; without one it is the Up arrow.
        if (item.getItemId() == android.R.id.home && drawerLayout == null)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onIabRefresh()
    {
        refreshBanner();
    }

    private void refreshBanner()
    {
        // When ads are enabled, every call starts a new ad request. When they are off, GONE frees
        // the banner's space in the layout.
        if (AppMgr.admobEnabled())
        {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        }
        else
            adView.setVisibility(View.GONE);
    }
}
