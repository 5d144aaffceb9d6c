/*
 * Holds allowlists of event and trait names and a session timeout, all parsed from a JSON config
 * saved in shared preferences under braze_json_config. updateList parses the JSON and saves it.
 * init and both getters replay the saved string, and clearWhiteList blanks the lists and the
 * stored string.
 */
package com.renlalio.trident.app.services.labeling

import com.renlalio.trident.app.startup.Bootstrapper

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

object BrazeConfigList {
    /**
     * The getters return these lists by reference, so callers see later refills and clears.
     */
    private val brazeAllowedEventsList = ArrayList<String>()
    private val brazeAllowedTraitsList = ArrayList<String>()

    internal var sessionTimeoutMinutes: Int = 0

    /**
     * Both the events and traits lists are emptied here, and the stored JSON is blanked.
     */
    fun clearWhiteList() {
        // The key is blanked rather than removed; the loaders default to the empty string, so they
        // treat this the same as a missing key.
        Bootstrapper.sharedPreferences.edit().putString("braze_json_config", "").commit()
        brazeAllowedEventsList.clear()
        brazeAllowedTraitsList.clear()
    }

    fun getAllowedEventsList(): ArrayList<String> {
        // An empty list triggers a reload, so a config with no allowed events reparses the stored
        // JSON on every call.
        if (!brazeAllowedEventsList.isEmpty()) {
            return brazeAllowedEventsList
        }
        val pref = Bootstrapper.sharedPreferences
        val json = pref.getString("braze_json_config", "")
        json?.let { js ->
            {
                "[Braze] getAllowedEventsList Loaded shared pref json [$js]"
            }
            // An empty string means nothing was saved or the config was cleared. updateList also
            // refills the traits list here.
            if (js.isNotEmpty()) {
                updateList(js)
            }
        }

        return brazeAllowedEventsList
    }

    fun getAllowedTraitsList(): ArrayList<String> {
        if (!brazeAllowedTraitsList.isEmpty()) {
            return brazeAllowedTraitsList
        }
        val pref = Bootstrapper.sharedPreferences
        val json = pref.getString("braze_json_config", "")
        json?.let { js ->
            {
                "[Braze] getAllowedTraitsList Loaded shared pref json [$js]"
            }
            if (js.isNotEmpty()) {
                updateList(js)
            }
        }

        return brazeAllowedTraitsList
    }

    /**
     * Reads the persisted value, defaulting to 0, not the in-memory sessionTimeoutMinutes.
     */
    fun getSessionTimeout(): Int {
        val pref = Bootstrapper.sharedPreferences
        return pref.getInt("braze_timeout", 0)
    }

    fun init() {
        val pref = Bootstrapper.sharedPreferences
        val json = pref.getString("braze_json_config", "")
        json?.let { js ->
            {
                "[Braze] Loaded shared pref json [$js]"
            }
            if (js.isNotEmpty()) {
                updateList(js)
            }
        }
    }

    /**
     * Parses the Braze config json and stores it in the shared preferences.
     * @param jsonString json with sessionTimeoutMinutes, allowedEvents and allowedTraits
     */
    fun updateList(jsonString: String) {
        // Any parse or type error is caught, and the stored preferences are left unchanged.
        try {
            val json = JSONObject(jsonString)

            // Every update is gated on this key. For example, {"allowedEvents":["a"]} on its own
            // changes nothing and is not saved.
            if (json.has("sessionTimeoutMinutes")) {
                BrazeConfigList.sessionTimeoutMinutes =
                    json
                        .getInt("sessionTimeoutMinutes")
                if (json.has("allowedEvents")) {
                    val allowedEvents = json.getJSONArray("allowedEvents")
                    // The list is cleared only when its key is present, so a config without
                    // allowedEvents keeps the previous events.
                    brazeAllowedEventsList.clear()
                    for (i in 0..<allowedEvents.length()) {
                        brazeAllowedEventsList.add(allowedEvents.getString(i))
                    }
                }

                if (json.has("allowedTraits")) {
                    val allowedTraits = json.getJSONArray("allowedTraits")
                    brazeAllowedTraitsList.clear()
                    for (i in 0..<allowedTraits.length()) {
                        brazeAllowedTraitsList.add(allowedTraits.getString(i))
                    }
                }

                val pref =
                    Bootstrapper.sharedPreferences
                // This runs only after both lists are rebuilt. commit writes synchronously, and
                // the raw input is stored so init can replay it later.
                pref
                    .edit()
                    .putString("braze_json_config", jsonString)
                    .putInt("braze_timeout", sessionTimeoutMinutes)
                    .commit();

                { "[Braze] sessionTimeoutMinutes $sessionTimeoutMinutes" };
                { "[Braze] We saved json $jsonString" }
            } else {
                { "[Braze] We don't have the label lengths in the json" }
            }
        } catch (e: Throwable) {
            { "[Braze] Json parsing error: ${e.message}" }
        }
    }
}
