package com.renlalio.trident.app.frameworks.storage.preference;

import com.google.gson.Gson;

/**
 * Turns the values kept in the preferences into JSON text and back, with the given Gson.
 */
public class GsonConverter {
    private final Gson gson;

    public GsonConverter(Gson gson) {
        this.gson = gson;
    }

    /**
     * Uses the value's runtime class, so a null value throws.
     */
    public <T> String toJson(T value) {
        return gson.toJson(value, TypeToken.fromValue(value).getType());
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, TypeToken.fromClass(clazz).getType());
    }
}
