/*
 * Shows the settings screen as one preference list and turns clicks and changes on its entries
 * into stored settings, a rescheduled daily notification, a background reset of read state, or
 * navigation. initialize writes the XML defaults, and the static accessors map the stored
 * text-size and feed-item choices to numbers for other code. onCreate and onResume keep a static
 * instance and AppMgr's current context pointing at this activity, because the static listeners
 * use both to open dialogs, start ActAbout or finish with RSC_PREMIUM_BUY. The fragment hides
 * whichever premium entry does not match AppMgr.premiumEnabled when it is created.
 */
package com.zensania.funstories.activities;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TimePicker;

import com.zensania.common.base.activities.ActPreferencesBase;
import com.zensania.funstories.R;
import com.zensania.funstories.model.logic.AppMgr;
import com.zensania.funstories.services.DailyNotificationRcvr;
import com.zensania.funstories.services.ScopeSvc;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Activity that presents the application settings as a single list.
 */
@SuppressWarnings("deprecation")
public class ActPreferences
        extends ActPreferencesBase
{
    /**
     * Result code set when the buy entry is tapped; an activity that started this one for a result
     * receives it as resultCode 1.
     */
    public static final int RSC_PREMIUM_BUY = 1;

    private static final int Revision = 1;
    private static final String SETTING_ACT_PREFERENCES_REVISION = "setting_act_preferences_revision";

    /**
     * Written in onCreate; the static click listener uses it to start ActAbout and to finish with
     * a result.
     */
    private static ActPreferences instance;

    //region service

    private static String pad(int n) {
        // Zero-pads to two digits for the HH:mm summary: 7 gives "07", 12 gives "12".
        return n < 10 ? "0" + n : "" + n;
    }

    public static void initialize(Context context) {
        // Same revision check as the About screen but with its own setting key, so each screen's
        // defaults are forced independently.
        if (Revision > AppMgr.getSettingInt(context, SETTING_ACT_PREFERENCES_REVISION, -1)) {
            PreferenceManager.setDefaultValues(context, R.xml.act_preferences, true);
            AppMgr.setSettingInt(context, SETTING_ACT_PREFERENCES_REVISION, Revision);
        }
        else
            PreferenceManager.setDefaultValues(context, R.xml.act_preferences, false);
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
            addPreferencesFromResource(R.xml.act_preferences);
            setHasOptionsMenu(true);

            // The category is needed because removing one of the two premium entries below goes
            // through it.
            PreferenceCategory prefCategoryCommon = (PreferenceCategory)findPreference("pref_common");
            Preference prefPremiumBuy = findPreference("pref_premium_buy");
            Preference prefPremiumGot = findPreference("pref_premium_got");

            // show the app version and revision in the summary
            findPreference("pref_about").setSummary(
                    String.format(
                            getString(R.string.pref_about_sum),
                            "1.2.8",
                            Integer.valueOf(9)
                    )
            );

            // pref_daily_time gets both listeners: a change sets its summary from the stored
            // setting, and a click opens a time picker.
            listenOnChange(findPreference("pref_daily_time"), onPreferenceChangeListener);
            listenOnChange(findPreference("pref_feed_item_size"), onPreferenceChangeListener);
            listenOnChange(findPreference("pref_theme"), onPreferenceChangeListener);
            listenOnChange(findPreference("pref_text_size"), onPreferenceChangeListener);

            listenOnClick(findPreference("pref_about"), onPreferenceClickListener);
            listenOnClick(findPreference("pref_readed_reset"), onPreferenceClickListener);
            listenOnClick(findPreference("pref_daily_time"), onPreferenceClickListener);
            listenOnClick(prefPremiumBuy, onPreferenceClickListener);
            listenOnClick(prefPremiumGot, onPreferenceClickListener);

            // Exactly one premium entry stays: without premium the buy entry remains, with premium
            // the got entry remains. The check runs once per fragment creation, so the list does
            // not update while shown.
            if (!AppMgr.premiumEnabled())
                prefCategoryCommon.removePreference(prefPremiumGot);
            else
                prefCategoryCommon.removePreference(prefPremiumBuy);
         }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Reached only because onCreate called setHasOptionsMenu(true); the Up arrow
                    // closes the whole activity.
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

        instance = this;
        // Dialogs opened by the listeners are built with AppMgr's current context, so it must
        // point at this activity before the user can tap.
        AppMgr.setCurrentContext(this);

        // Display the fragment as the main content.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new GeneralPreferencesFragment()).commit();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // ActAbout makes itself the current context in its onCreate; resetting it here on return
        // keeps the time picker and progress dialog attached to this screen instead of the closed
        // About screen.
        AppMgr.setCurrentContext(this);
    }

    //endregion

    //region accessors

    public static float getTextSizeSp() {
        // Maps the stored choice to sp: "0" is 14, "1" is 18, "2" is 22, and any other value falls
        // back to 14.
        switch (AppMgr.getPreference("pref_text_size")) {
            case "0":
                return 14;
            case "1":
                return 18;
            case "2":
                return 22;
        }
        return 14;
    }

    public static float getTextHeaderSizeSp() {
        // Always 2 sp larger than getTextSizeSp for the same choice, e.g. "1" gives 20 against 18.
        switch (AppMgr.getPreference("pref_text_size")) {
            case "0":
                return 16;
            case "1":
                return 20;
            case "2":
                return 24;
        }
        return 16;
    }

    public static int getFeedItemSize() {
        // Choice "1" gives 1, "2" gives 3, "3" gives 5; "0" and any unmatched value give
        // Integer.MAX_VALUE, the largest int.
        switch (AppMgr.getPreference("pref_feed_item_size")) {
            case "0":
                return Integer.MAX_VALUE;
            case "1":
                return 1;
            case "2":
                return 3;
            case "3":
                return 5;
        }
        return Integer.MAX_VALUE;
    }

    //endregion

    public static void resetReadedAll() {
        // A new task is created per call because an AsyncTask instance can be executed only once.
        new ResetReadedAllTask().execute();
    }

    private static class ResetReadedAllTask
            extends AsyncTask<Object, Void, String>
    {
        /**
         * Created in onPreExecute on the UI thread and dismissed in onPostExecute, so both steps
         * work on the same dialog.
         */
        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog needs an activity context to show its window; AppMgr's current context is
            // kept on this screen by onCreate and onResume.
            progressDialog = new ProgressDialog(AppMgr.getCurrentContext());
            progressDialog.setTitle(R.string.readedreset_title);
            progressDialog.setMessage(AppMgr.getString(AppMgr.getCurrentContext(), R.string.readedreset_message));
            // Taps outside the dialog do not close it, so it normally stays until the reset
            // finishes.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            // Runs off the UI thread so the reset does not block the screen; the returned empty
            // string carries no data to onPostExecute.
            ScopeSvc.scope.resetReadedAll();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
        }
    }

    //region Listeners

    private static Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            switch (preference.getKey()) {
                case "pref_daily_time": {
                    // Defaults to the current time, which the picker uses when the summary cannot
                    // be parsed.
                    final Calendar mcurrentTime = Calendar.getInstance();
                    try {
                        // Seeds the picker from the summary: "07:30" parses to 7 and 30 in the
                        // default time zone, which the Calendar reads back the same way. A missing
                        // or non-HH:mm summary throws, the exception is swallowed, and the current
                        // time stays.
                        mcurrentTime.setTime(new SimpleDateFormat("HH:mm").parse(preference.getSummary().toString()));
                    } catch (Exception e) {

                    }

                    // The final true argument asks for a 24-hour picker, matching the HH:mm form
                    // used in the summary.
                    TimePickerDialog mTimePicker = new TimePickerDialog(AppMgr.getCurrentContext(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Builds the HH:mm form the parse above expects, e.g. 9 and 5 give
                            // "09:05", so reopening the picker shows the chosen time.
                            String summary = ActPreferences.pad(selectedHour) + ":" + ActPreferences.pad(selectedMinute);
                            preference.setSummary(summary);

                            // The time is stored before schedule is called, so anything schedule
                            // reads from settings already sees the new value.
                            AppMgr.setPreference("pref_daily_time", summary);

                            DailyNotificationRcvr.schedule(AppMgr.getCurrentContext());
                        }
                    }, mcurrentTime.get(Calendar.HOUR_OF_DAY), mcurrentTime.get(Calendar.MINUTE), true);
                    mTimePicker.show();
                    break;
                }
                case "pref_readed_reset": {
                    // Starts the background reset, which shows a progress dialog until it
                    // completes.
                    resetReadedAll();
                    break;
                }
                case "pref_about": {
                    // ActAbout takes over AppMgr's current context in its onCreate; onResume here
                    // takes it back on return.
                    instance.startActivity(new Intent(AppMgr.getCurrentContext(), ActAbout.class));
                    break;
                }
                case "pref_premium_buy": {
                    // Closes the settings screen with result code 1 so the caller can act on the
                    // buy request; the got entry has no case here, so its taps only return true.
                    instance.setResult(RSC_PREMIUM_BUY);
                    instance.finish();
                    break;
                }
            }
            // Returning true marks the click as handled for every key, including ones with no
            // case.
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
            switch (preference.getKey()) {
                case "pref_daily_time" : {
                    // Uses the stored setting rather than the incoming value, so the summary shows
                    // what the time picker saved.
                    preference.setSummary(AppMgr.getPreference("pref_daily_time"));
                    break;
                }
                default: {
                    // A null value becomes an empty string, so the summary is cleared instead of
                    // toString being called on null.
                    String stringValue = (value == null ? "" : value.toString());
                    if (preference instanceof ListPreference) {
                        // For list preferences, look up the correct display value in
                        // the preference's 'entries' list.
                        ListPreference listPreference = (ListPreference) preference;
                        // Example: with entry values "0", "1", "2", a new value "1" shows the
                        // entry label at index 1; a value not in the list gives -1 and a null
                        // summary.
                        final int idxEntry = listPreference.findIndexOfValue(stringValue);
                        preference.setSummary(idxEntry >= 0 ? listPreference.getEntries()[idxEntry] : null);
                    } else {
                        // Set the summary to reflect the new value.
                        preference.setSummary(stringValue);
                    }
                    break;
                }
            }
            // Returning true lets every change be saved, whichever branch set the summary.
            return true;
        }
    };

    //endregion
}
