/*
 * Makes a ListPreference store its value as an int instead of a string. persistString parses the
 * chosen entry value and saves it with persistInt, and getPersistedString turns the stored int
 * back into text so the list can mark the matching entry.
 */
package com.zaldenix.voa.activity.widget;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * ListPreference whose entry values are whole numbers; the value is stored as an int, so
 * ConfigManager.loadInt(key) reads it.
 */
public class IntValuesListPreferance extends ListPreference {

    public IntValuesListPreferance(Context context) {
        super(context);
    }

    public IntValuesListPreferance(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        if (value == null) {
            return false;
        }
        // Integer.parseInt throws NumberFormatException if an entry value is not a whole number,
        // for example "1.5".
        return persistInt(Integer.parseInt(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // When nothing is stored yet, the caller's default is returned rather than "0", so the
        // list's default value still applies.
        if (!shouldPersist() || !getSharedPreferences().contains(getKey())) {
            return defaultReturnValue;
        }
        return String.valueOf(getPersistedInt(0));
    }
}
