/*
 * Shows the About screen as a preference list and sends taps on its entries to AppMgr actions such
 * as sharing, store pages and contact. initialize writes the XML defaults into shared preferences
 * and forces a re-read once per Revision bump. onCreate keeps the activity in a static field,
 * makes it AppMgr's current context, then hosts GeneralPreferencesFragment, whose entries all use
 * one static click listener. That listener counts taps on the version entry across every opening
 * of the screen in the process; once the count reaches ten without premium, it turns premium on
 * and closes the screen.
 */
package com.zensania.funstories.activities;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Toast;

import com.zensania.common.base.activities.ActPreferencesBase;
import com.zensania.funstories.R;
import com.zensania.funstories.model.logic.AppMgr;

@SuppressWarnings("deprecation")
public class ActAbout
        extends ActPreferencesBase
{
    /**
     * Raising this above the stored value makes initialize call setDefaultValues with readAgain
     * true once more, so defaults for newly added keys are applied even though defaults were
     * already set before.
     */
    private static final int Revision = 1;
    private static final String SETTING_ACT_ABOUT_REVISION = "setting_act_about_revision";

    /**
     * Set in onCreate so the static click listener can finish the screen after activating premium;
     * it always holds the most recently created instance.
     */
    private static ActAbout instance;

    //region service

    public static void initialize(Context context) {
        // Trace: on first run the revision key is missing and -1 is read, 1 > -1 forces the
        // defaults, then 1 is saved; later runs read 1, 1 > 1 fails, and the non-forced call
        // applies defaults only if Android has not recorded doing so already.
        if (Revision > AppMgr.getSettingInt(context, SETTING_ACT_ABOUT_REVISION, -1)) {
            PreferenceManager.setDefaultValues(context, R.xml.act_about, true);
            AppMgr.setSettingInt(context, SETTING_ACT_ABOUT_REVISION, Revision);
        }
        else
            PreferenceManager.setDefaultValues(context, R.xml.act_about, false);
    }

    /**
     * General & only fragment for All Settings
     */
    public static class GeneralPreferencesFragment
            extends PreferenceFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.act_about);
            // Without this the fragment receives no onOptionsItemSelected calls, so the Up arrow
            // would not close the screen.
            setHasOptionsMenu(true);

            // show the app version and revision in the summary
            findPreference("pref_version").setSummary(
                    String.format(
                            getString(R.string.pref_about_sum_short),
                            "1.2.8",
                            Integer.valueOf(9)
                    )
            );

            // All five keys share one listener, which dispatches on the preference key; only the
            // version entry keeps extra state.
            listenOnClick(findPreference("pref_version"), onPreferenceClickListener);
            listenOnClick(findPreference("pref_feedback"), onPreferenceClickListener);
            listenOnClick(findPreference("pref_share"), onPreferenceClickListener);
            listenOnClick(findPreference("pref_appslist"), onPreferenceClickListener);
            listenOnClick(findPreference("pref_contact"), onPreferenceClickListener);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            // The Up arrow, enabled in the activity's onCreate, closes the whole activity rather
            // than popping the fragment.
            if (id == android.R.id.home) {
                getActivity().finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    //endregion

    //region override

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static click listener reads this field to call finish, so it must be set before the
        // fragment can receive taps.
        instance = this;
        // The toast in the click listener is shown through AppMgr's current context, which this
        // makes the About screen.
        AppMgr.setCurrentContext(this);

        // Display the fragment as the main content.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new GeneralPreferencesFragment()).commit();

        ActionBar actionBar = getSupportActionBar();
        // The action bar can be absent depending on the theme, so the Up arrow is only enabled
        // when one exists.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    //endregion

    //region Listeners

    private static Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        // Lives on the static listener, so taps add up across every opening of the screen until
        // the process ends; nothing resets it.
        int easterClicksCount;

        @Override
        public boolean onPreferenceClick(Preference preference) {
            switch (preference.getKey()) {
                case "pref_share":
                    AppMgr.shareApp();
                    break;
                case "pref_feedback":
                    AppMgr.showMarketPage();
                    break;
                case "pref_appslist":
                    AppMgr.showMarketListPage();
                    break;
                case "pref_contact":
                    AppMgr.contactUs();
                    break;
                case "pref_version":
                    easterClicksCount++;
                    // Example: the tenth tap on the version entry without premium activates
                    // premium, shows a toast and closes the screen; if premium is already on, taps
                    // only raise the count.
                    if (!AppMgr.premiumEnabled()) {
                        if (easterClicksCount >= 10) {
                            AppMgr.activatePremium();
                            Toast.makeText(AppMgr.getCurrentContext(), "Премиум для текущей сессии активирован", Toast.LENGTH_SHORT).show();
                            ActAbout.instance.finish();
                        }
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // Turns any new value into text before choosing how to show it as the summary.
            String stringValue = value.toString();
            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 when the value is not among the entry values, and
                // the check below then sets a null summary instead of indexing out of range.
                final int idxEntry = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(idxEntry >= 0 ? listPreference.getEntries()[idxEntry] : null);
            } else {
                // Set the summary to reflect the new value.
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    //endregion
}
