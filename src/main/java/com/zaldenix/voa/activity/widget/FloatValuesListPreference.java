package com.zaldenix.voa.activity.widget;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * ListPreference whose entry values are decimal numbers; the value is stored as a float, so
 * ConfigManager.loadFloat(key) reads it. The entry values must be written as
 * String.valueOf(float) writes them ("1.0", "1.25").
 */
public class FloatValuesListPreference extends ListPreference {

    public FloatValuesListPreference(Context context) {
        super(context);
    }

    public FloatValuesListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        if (value == null) {
            return false;
        }
        return persistFloat(Float.parseFloat(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        if (!shouldPersist() || !getSharedPreferences().contains(getKey())) {
            return defaultReturnValue;
        }
        return String.valueOf(getPersistedFloat(1.0f));
    }
}
