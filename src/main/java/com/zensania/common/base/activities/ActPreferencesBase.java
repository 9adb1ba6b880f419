package com.zensania.common.base.activities;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the preference screens: applies the theme chosen in pref_theme and binds the listeners
 * of their fragments.
 */
@SuppressWarnings("deprecation")
public abstract class ActPreferencesBase extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ActBase.applyTheme(this, "");
        super.onCreate(savedInstanceState);
    }

    protected static void listenOnClick(Preference preference, Preference.OnPreferenceClickListener listener)
    {
        preference.setOnPreferenceClickListener(listener);
    }

    /**
     * Also calls the listener once with the stored value, so the summary shows from the start.
     */
    protected static void listenOnChange(Preference preference, Preference.OnPreferenceChangeListener listener)
    {
        preference.setOnPreferenceChangeListener(listener);
        listener.onPreferenceChange(preference, PreferenceManager
                .getDefaultSharedPreferences(preference.getContext())
                .getString(preference.getKey(), ""));
    }
}
