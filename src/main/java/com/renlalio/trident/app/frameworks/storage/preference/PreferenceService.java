package com.renlalio.trident.app.frameworks.storage.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value preferences of the app. Each value is kept as JSON text made by the converter, so any
 * type Gson can write (numbers, strings, booleans, enums, objects) can be stored and read back as
 * the class that is asked for.
 */
public class PreferenceService {
    private static final String PREFERENCES_NAME = "app_preferences";

    private final SharedPreferences sharedPreferences;
    private final GsonConverter converter;

    public PreferenceService(Context context, GsonConverter converter) {
        this.sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.converter = converter;
    }

    /**
     * A null value removes the key, so a later read gives the default.
     */
    public <T> void put(String key, T value) {
        if (value == null) {
            remove(key);
        } else {
            sharedPreferences.edit().putString(key, converter.toJson(value)).apply();
        }
    }

    /**
     * Returns defaultValue when the key has never been written.
     */
    public <T> T read(String key, Class<T> clazz, T defaultValue) {
        String json = sharedPreferences.getString(key, null);
        return json == null ? defaultValue : converter.fromJson(json, clazz);
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
